/*
 * Prepares level 13 boards with the dwarf background. configureBoard tries the dragon and enemy
 * talk sequences, removes star tiles once the level's star is captured, and selects the Classic
 * callback handler.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_13 extends SceneSpecifics
{
  protected SceneSpecifics_13(SceneBoardBasic board)
  {
    super(board);
  }

  @Override protected final void setDefaultBackground() {
    board.switchScene("BoardBgDwarf");
  }

  @Override
  public final void configureBoard()
  {
    SequenceCharacterDragonTalk.tryTrigger(board);
    SequenceCharacterEnemyTalk.tryTrigger(board);

    // Runs for every stage, because no stage here places a hidden star.
    resetCapturedTiles();

    // callbacks and goals
    board.setCallbackHandler(BoardCallbackHandler.Kind.Classic);
  }
}

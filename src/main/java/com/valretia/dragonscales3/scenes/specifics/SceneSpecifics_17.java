/*
 * Level 17 boards get the deep background. configureBoard tries both talk sequences, removes star
 * tiles once the level's star is captured, and selects Classic callbacks; no stage places a hidden
 * star.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_17 extends SceneSpecifics
{
  protected SceneSpecifics_17(SceneBoardBasic board)
  {
    super(board);
  }

  @Override protected final void setDefaultBackground() {
    board.switchScene("BoardBgDeep");
  }

  @Override
  public final void configureBoard()
  {
    SequenceCharacterDragonTalk.tryTrigger(board);
    SequenceCharacterEnemyTalk.tryTrigger(board);

    resetCapturedTiles();

    // callbacks and goals
    board.setCallbackHandler(BoardCallbackHandler.Kind.Classic);
  }
}

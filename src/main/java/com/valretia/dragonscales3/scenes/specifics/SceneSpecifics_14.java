/*
 * Configures level 14 boards with the dwarf background and Classic callbacks. Stages 2, 5 and 8
 * each place a hidden star on one fixed tile until its star is captured and remove star tiles
 * after that. Every other stage always removes them.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_14 extends SceneSpecifics
{
  protected SceneSpecifics_14(SceneBoardBasic board)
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

    // For example, stage 8 without the captured star marks row 0, column 4, and markTile's asserts
    // expect that tile to still hold the default program.
    switch (level.stage) {
    case 2:
      if (!isStarCaptured()) {
        markTile(13, 7);
      } else {
        resetCapturedTiles();
      }
      break;
    case 5:
      if (!isStarCaptured()) {
        markTile(12, 0);
      } else {
        resetCapturedTiles();
      }
      break;
    case 8:
      if (!isStarCaptured()) {
        markTile(0, 4);
      } else {
        resetCapturedTiles();
      }
      break;
    default:
      resetCapturedTiles();
      break;
    }

    // callbacks and goals
    board.setCallbackHandler(BoardCallbackHandler.Kind.Classic);
  }
}

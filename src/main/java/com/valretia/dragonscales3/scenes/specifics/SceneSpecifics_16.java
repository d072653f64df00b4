/*
 * Configures level 16 boards with the deep background, a falling refresh when the scene starts,
 * and Falling callbacks. Stages 1, 3 and 5 place a hidden star on one fixed tile until its star is
 * captured. After capture, and in every other stage, star tiles are removed.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_16 extends SceneSpecifics
{
  protected SceneSpecifics_16(SceneBoardBasic board)
  {
    super(board);
  }

  @Override
  public final void onStart()
  {
    // Refresh falling
    board.refreshFallingAndBoard();
  }

  @Override protected final void setDefaultBackground() {
    board.switchScene("BoardBgDeep");
  }

  @Override
  public final void configureBoard()
  {
    SequenceCharacterDragonTalk.tryTrigger(board);
    SequenceCharacterEnemyTalk.tryTrigger(board);

    // For example, stage 5 without the captured star marks row 4, column 4.
    switch (level.stage) {
    case 1:
      if (!isStarCaptured()) {
        markTile(9, 1);
      } else {
        resetCapturedTiles();
      }
      break;
    case 3:
      if (!isStarCaptured()) {
        markTile(10, 6);
      } else {
        resetCapturedTiles();
      }
      break;
    case 5:
      if (!isStarCaptured()) {
        markTile(4, 4);
      } else {
        resetCapturedTiles();
      }
      break;
    default:
      resetCapturedTiles();
      break;
    }

    // callbacks and goals
    board.setCallbackHandler(BoardCallbackHandler.Kind.Falling);
  }
}

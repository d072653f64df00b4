/*
 * Sets up level 11 boards with the dwarf background, a falling refresh when the scene starts, and
 * Falling callbacks. In stages 1, 2 and 6, configureBoard places a hidden star on one fixed tile
 * until the active user has captured that stage's star. After capture, and in every other stage,
 * star tiles are removed instead.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_11 extends SceneSpecifics
{
  protected SceneSpecifics_11(SceneBoardBasic board)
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
    board.switchScene("BoardBgDwarf");
  }

  @Override
  public final void configureBoard()
  {
    SequenceCharacterDragonTalk.tryTrigger(board);
    SequenceCharacterEnemyTalk.tryTrigger(board);

    // For example, stage 2 without the captured star marks row 13, column 13.
    switch (level.stage) {
    case 1:
      if (!isStarCaptured()) {
        markTile(13, 1);
      } else {
        resetCapturedTiles();
      }
      break;
    case 2:
      if (!isStarCaptured()) {
        markTile(13, 13);
      } else {
        resetCapturedTiles();
      }
      break;
    case 6:
      if (!isStarCaptured()) {
        markTile(12, 6);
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

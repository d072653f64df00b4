/*
 * Configures level 15 boards with the deep background, a falling refresh on start, and Falling
 * callbacks. Stages 2, 4 and 6 place a hidden star on a fixed tile until its star is captured.
 * Other stages, and those stages after capture, remove star tiles. configureBoard also unpauses
 * the board's chain-lightbringer generator.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.Generator;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_15 extends SceneSpecifics
{
  protected SceneSpecifics_15(SceneBoardBasic board)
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

    switch (level.stage) {
    case 2:
      if (!isStarCaptured()) {
        markTile(10, 4);
      } else {
        resetCapturedTiles();
      }
      break;
    case 4:
      if (!isStarCaptured()) {
        markTile(10, 10);
      } else {
        resetCapturedTiles();
      }
      break;
    case 6:
      if (!isStarCaptured()) {
        markTile(11, 5);
      } else {
        resetCapturedTiles();
      }
      break;
    default:
      resetCapturedTiles();
      break;
    }

    // callbacks and goals
    Generator gen = board.board.findGenerator(Generator.Kind.PlayChainLightbringer);
    // The board must contain a PlayChainLightbringer generator, and the assert checks this only
    // when assertions are enabled. The unpause happens before the callback handler is set.
    assert gen != null;
    gen.paused = false;
    board.setCallbackHandler(BoardCallbackHandler.Kind.Falling);
  }
}

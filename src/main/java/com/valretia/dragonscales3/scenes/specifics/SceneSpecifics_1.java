/*
 * Sets up level 1 boards. configureBoard removes star tiles once the star is captured, selects the
 * Classic callback handler, and then lets the dragon and enemy talk sequences try to start, in
 * that order.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.CurrentLevel;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_1 extends SceneSpecifics
{
  /**
   * The same object as the inherited board, kept under the scene type.
   */
  final SceneBoardBasic sceneBoard;
  final CurrentLevel currentLevel;

  protected SceneSpecifics_1(SceneBoardBasic board)
  {
    super(board);
    this.sceneBoard = board;
    currentLevel = board.currentLevel;
  }

  @Override
  public final void configureBoard()
  {
    resetCapturedTiles();
    sceneBoard.setCallbackHandler(BoardCallbackHandler.Kind.Classic);
    SequenceCharacterDragonTalk.tryTrigger(sceneBoard);
    SequenceCharacterEnemyTalk.tryTrigger(sceneBoard);
  }
}

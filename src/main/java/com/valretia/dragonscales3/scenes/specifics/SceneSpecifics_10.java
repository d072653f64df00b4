/*
 * Sets up level 10 boards with the dwarf background and custom goals. configureBoard tries both
 * talk sequences, removes star tiles once the star is captured, selects Classic callbacks and
 * makes sure the target holds a clear-board goal.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.GoalClearBoard;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_10 extends SceneSpecifics
{
  protected SceneSpecifics_10(SceneBoardBasic board)
  {
    super(board);
  }

  @Override protected final void setDefaultBackground() {
    board.switchScene("BoardBgDwarf");
  }

  @Override
  public final boolean usesCustomGoals()
  {
    return true;
  }

  @Override
  public final void configureBoard()
  {
    SequenceCharacterDragonTalk.tryTrigger(board);
    SequenceCharacterEnemyTalk.tryTrigger(board);

    // reset stars
    resetCapturedTiles();

    // callbacks and goals
    board.setCallbackHandler(BoardCallbackHandler.Kind.Classic);

    boolean found = false;
    // Stops at the first CLEAR_BOARD goal. For goals [X, CLEAR_BOARD], found becomes true and
    // nothing is added, so a board that already lists one gets no duplicate.
    for (Goal goal : board.board.getTarget().getGoals())
    {
      if (goal.getKind() == Goal.GoalKind.CLEAR_BOARD) {
        found = true;
        break;
      }
    }
    if (!found) {
      // add the clear-board goal when the board does not have one yet
      board.board.getTarget().addGoal(new GoalClearBoard(board.board));

    }

  }
}

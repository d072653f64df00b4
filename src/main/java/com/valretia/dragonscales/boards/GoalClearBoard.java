/*
 * Clear-board goal with no per-hexagon bookkeeping. play, hexagonConquered and targetChanged do
 * nothing, and progress stays 0 or empty, so the result comes only from reached(), which inspects
 * the board given to the constructor.
 */
package com.valretia.dragonscales.boards;

import com.badlogic.gdx.Gdx;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.dragonscales3.boards.TileList;

/**
 * Goal reached when no unblocked hexagon is occupied and the board's play chain spec
 * reports exhausted.
 */
public class GoalClearBoard implements Goal {
    BasicBoard board = null;

    public GoalClearBoard(GoalClearBoard other) {

    }

    public GoalClearBoard(BasicBoard board) {
        this.board = board;
    }

    private boolean allHexagonsCleared(TileList hexagonList) {
        for (Hexagon hexagon : hexagonList) {
            // Blocked hexagons are skipped, so they may stay occupied without stopping the goal.
            if (!hexagon.isBlocked() && hexagon.isOccupied()) {
                return false;
            }
        }

        return true;
    }

    private boolean exhaustedPlayChain(BoardModel model) {
    	return model.getSpec().isExhausted();
    }

    @Override
    public Goal cloneFrom(Goal other) {
        return new GoalClearBoard((GoalClearBoard) other);
    }

    @Override
    public void copy(Goal other) {
        // There is no state to copy; only the kind is checked.
        if (this.getKind() != other.getKind()) {
            Gdx.app.log("BoardGoalClearBoard", "copy/1 failed: goal kind mismatch.");
            return;
        }
    }

    @Override
    public int getCollectedScales() {
        return 0;
    }

    @Override
    public String getFormatedProgress() {
        return "";
    }

    @Override
    public GoalKind getKind() {
        return GoalKind.CLEAR_BOARD;
    }

    @Override
    public float getProgress() {
        return 0;
    }

    @Override
    public void hexagonConquered(Hexagon hex) {
    }

    @Override
    public boolean isCompatibleTarget(Hexagon hexagon) {
        return false;
    }

    @Override
    public void play(BoardChainState gameChain) {
    }

    @Override
    public void play(Hexagon hexagon) {
    }

    @Override
    public boolean reached() {
        if (this.board == null) {
            Gdx.app.log(GoalClearBoard.class.getSimpleName(), "WARNING: Board unset for goal ClearBoard!");
            return false;
        }

        // && short-circuits, so the play chain spec is consulted only once every unblocked hexagon
        // is clear.
        return allHexagonsCleared(board.getHexagonList())
        		&& exhaustedPlayChain(board.getPlayChain());
    }

    @Override
    public void targetChanged(int oldCol, int oldRow, int newCol, int newRow) {
    }
}

package com.valretia.dragonscales.boards;

import com.badlogic.gdx.Gdx;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.dragonscales3.boards.TileList;

/**
 * Goal met when every playable hexagon is taken and the play chain is exhausted; it tracks no
 * progress of its own.
 */
public class GoalCoverBoard implements Goal {

    /**
     * Checks whether every playable hexagon in the list has been taken.
     *
     * @return False if some playable hexagon is not taken yet, true otherwise.
     */
    private boolean allHexagonsTaken(TileList tList) {
        for (Hexagon hexagon : tList) {
            if (hexagon.isEnabled() && !hexagon.marked && !hexagon.isOccupied()) {
                return false;
            }
        }
        return true;
    }

    private boolean exhaustedPlayChain(BoardModel board) {
        return board.getSpec().isExhausted();
    }

    /**
     * Leaves board null, so a clone reports reached() as false until a board is assigned.
     */
    public GoalCoverBoard(GoalCoverBoard that) {

    }

    public GoalCoverBoard(BasicBoard board) {
        this.board = board;
    }

    /**
     * Builds the clone from this instance; the argument is ignored.
     */
    @Override
    public Goal cloneFrom(Goal other) {
        return new GoalCoverBoard((GoalCoverBoard) other);
    }

    @Override
    public void copy(Goal other) {
        if (getKind() != other.getKind()) {
            Gdx.app.log("BoardGoalClearBoard", "copy/1 failed: goal kind mismatch.");
        } else {
            /* Nothing to do here. */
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
        return GoalKind.COVER_BOARD;
    }

    @Override
    public float getProgress() {
        return 0;
    }

    @Override
    public void hexagonConquered(Hexagon hexagon) {
        /* Do nothing */
    }

    @Override
    public boolean isCompatibleTarget(Hexagon hexagon) {
        return false; // Cover board cannot apply to any individual scale.
    }

    @Override
    public void play(BoardChainState chain) {
        /* Do nothing */
    }

    @Override
    public void play(Hexagon hexagon) {
        /* Do nothing -- goal accounted for when the whole play chain has been exhausted. */
    }

    @Override
    public boolean reached() {
        if (board == null) {
            Gdx.app.log(GoalCoverBoard.class.getSimpleName(), "WARNING: Board unset for goal ClearBoard!");
            return false;
        }
        Gdx.app.log(GoalCoverBoard.class.getSimpleName(), "All taken? " + allHexagonsTaken(board.getHexagonList()));
        Gdx.app.log(GoalCoverBoard.class.getSimpleName(), "Exhausted? " + exhaustedPlayChain(board.getPlayChain()));
        // Both conditions are needed: a full board with moves still left in the chain does not
        // count as reached.
        return allHexagonsTaken(board.getHexagonList()) && exhaustedPlayChain(board.getPlayChain());
    }

    @Override
    public void targetChanged(int col1, int row1, int col2, int row2) {

    }

    BasicBoard board = null;
}

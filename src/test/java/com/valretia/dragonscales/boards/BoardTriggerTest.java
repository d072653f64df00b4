package com.valretia.dragonscales.boards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The board operation the older engine's COLUMN_UP trigger program runs: COLUMN_MOVE with its
 * parameters -1 = the owner's column and 1 = up. The bomb is run through TriggerRunnerTest.
 */
class BoardTriggerTest {

    /**
     * Gdx.app is needed before any board is built, and startHeadless starts it only once for all
     * the test classes.
     */
    @BeforeAll
    static void startGdx() {
        OldBoards.startHeadless();
    }

    @Test
    void columnUpShiftsTheOwnersColumnTwoRowsAndTheGoalsFollow() {
        // 7 rows x 5 cols: column 2 holds cells at rows 0, 2, 4 and 6.
        BoardTarget target = new BoardTarget();
        GoalCapture capture = new GoalCapture(ScaleKind.RED).at(4, 2);
        target.addGoal(capture);
        // Building the board runs the goals, which is what puts the RED goal scale on (4,2).
        BasicBoard board = new BasicBoard(new CellGrid(7, 5), target, Combination._3, new ScaleList(), OldBoards.queueOf3From4());

        Hexagon atRow0 = board.getHexagon(0, 2);
        Hexagon atRow2 = board.getHexagon(2, 2);
        Hexagon atRow4 = board.getHexagon(4, 2);
        Hexagon atRow6 = board.getHexagon(6, 2);
        // Each cell of the column gets an actor, so the shift can notify all of them; actor0 and
        // actor6 are kept to check what they received.
        OldBoards.CellActor actor0 = OldBoards.attachActor(atRow0);
        OldBoards.CellActor actor6 = OldBoards.attachActor(atRow6);
        OldBoards.attachActor(atRow2);
        OldBoards.attachActor(atRow4);
        // The capture goal put its scale on (4,2) when the board was built.
        assertEquals(ScaleKind.RED, atRow4.getScaleKind());
        assertTrue(atRow4.hasGoalScale());

        // COLUMN_MOVE with the owner at (2,2): column -1 means the owner's column, shift 1 is up.
        Hexagon owner = atRow2;
        // A shift of 1 moves each cell of the column one cell up, which is two rows, because a
        // column's cells sit on every other row. Row 0 is left empty.
        board.shiftHexagons(owner.getCol(), 1);

        assertNull(board.getHexagon(0, 2));
        assertSame(atRow0, board.getHexagon(2, 2));
        assertSame(atRow2, board.getHexagon(4, 2));
        assertSame(atRow4, board.getHexagon(6, 2));
        assertEquals(2, atRow0.getRow());
        assertEquals(6, atRow4.getRow());
        assertTrue(actor0.events.contains(Hexagon.HexagonEvent.MOVED, true));
        // The top cell is pushed off the board: hidden with its actor, and no longer in the grid.
        assertFalse(atRow6.isVisible());
        assertFalse(actor6.isVisible());
        assertFalse(board.getHexagons().contains(atRow6, true));
        // 7x5 grid: 4 even rows of 3 cells plus 3 odd rows of 2 cells make 18 cells. Less the one
        // pushed off the top, that leaves 17.
        assertEquals(4 * 3 + 3 * 2 - 1, board.getHexagons().size);
        // The capture goal moved with its scale, in (row, col) order.
        assertTrue(capture.isCaptureCoordinate(6, 2));
        assertFalse(capture.isCaptureCoordinate(4, 2));
        assertTrue(capture.isCompatibleTarget(board.getHexagon(6, 2)));
    }
}

package com.valretia.dragonscales3.boards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription.Feed;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules of placing a play queue on a ds3 board (7 rows by 5 columns, so rows and columns cannot be
 * mixed up). A cell exists where row and column share parity; the neighbours of (r,c) are (r±2,c) and
 * (r±1,c±1). The FCL_1 feed gives the queue RED, GREEN, BLUE.
 */
class BoardPlayTest {

    @BeforeAll
    static void startGdx() {
        TestBoards.startHeadless();
    }

    /**
     * redCells holds row, column pairs, read two at a time, so its length must be even.
     */
    private static BasicBoard boardWithReds(Combination combination, int... redCells) {
        BoardDescription description = TestBoards.describe(7, 5, Feed.FCL_1, combination);
        for (int i = 0; i < redCells.length; i += 2) {
            description.initialScaleSet.add(redCells[i], redCells[i + 1], ScaleKind.RED);
        }
        return TestBoards.build(description);
    }

    /** Places the queue RED at (4,2), GREEN at (6,2), BLUE at (5,3): each next to the one before. */
    private static void playQueue(BasicBoard board) {
        TestBoards.play(board, 4, 2);
        TestBoards.play(board, 6, 2);
        TestBoards.play(board, 5, 3);
    }

    /**
     * Compares coordinates, not identity.
     */
    private static boolean holds(Array<Hexagon> chain, int row, int col) {
        for (Hexagon hexagon : chain) {
            if (hexagon.getRow() == row && hexagon.getCol() == col) return true;
        }
        return false;
    }

    @Test
    void cellsSitWhereTheirCoordinatesSay() {
        BasicBoard board = boardWithReds(Combination._3);
        int cells = 0;
        // 18 cells: even rows 0,2,4,6 with even columns 0,2,4 give 12, and odd rows 1,3,5 with odd
        // columns 1,3 give 6.
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 5; col++) {
                Hexagon hexagon = board.getHexagon(row, col);
                if (row % 2 == col % 2) {
                    assertEquals(row, hexagon.getRow());
                    assertEquals(col, hexagon.getCol());
                    cells++;
                }
            }
        }
        assertEquals(cells, board.getHexagonList().tiles.size);
        // Row 7 and column 5 are one past the board and give null.
        assertEquals(null, board.getHexagon(7, 0));
        assertEquals(null, board.getHexagon(0, 5));
    }

    @Test
    void queueOnNeighbouringCellsFormsAChainOfTheCombinationLength() {
        // THREE: two reds on the board plus the queue's red at (4,2).
        BasicBoard board = boardWithReds(Combination._3, 1, 1, 3, 1);
        TestBoards.Recorder recorder = new TestBoards.Recorder(board, false);
        // Before any placement the queue offers its first scale, RED.
        assertEquals(ScaleKind.RED, board.getPlayChain().getCurrentSet());
        playQueue(board);

        assertEquals(1, recorder.closedPlays);
        assertEquals(1, recorder.closedChains.size);
        Array<Hexagon> chain = recorder.closedChains.first();
        assertEquals(3, chain.size);
        assertTrue(holds(chain, 1, 1) && holds(chain, 3, 1) && holds(chain, 4, 2));
        for (Hexagon hexagon : chain) assertEquals(ScaleKind.RED, hexagon.getScaleKind());
        // Green and blue are not in the chain and stay where they were placed.
        assertEquals(ScaleKind.GREEN, board.getHexagon(6, 2).getScaleKind());
        assertEquals(ScaleKind.BLUE, board.getHexagon(5, 3).getScaleKind());
        assertEquals(1, board.getStatistics().first);

        // FOUR: three reds on the board are needed.
        board = boardWithReds(Combination._4, 1, 1, 3, 1, 5, 1);
        recorder = new TestBoards.Recorder(board, false);
        playQueue(board);
        assertEquals(1, recorder.closedChains.size);
        assertEquals(4, recorder.closedChains.first().size);
    }

    @Test
    void groupShorterThanTheCombinationIsNoChain() {
        // One red on the board plus the queue's red make 2, short of 3.
        BasicBoard board = boardWithReds(Combination._3, 3, 1);
        TestBoards.Recorder recorder = new TestBoards.Recorder(board, false);
        playQueue(board);
        assertEquals(1, recorder.closedPlays);
        assertEquals(0, recorder.closedChains.size);

        // Two reds plus the queue's red make 3, short of 4.
        board = boardWithReds(Combination._4, 1, 1, 3, 1);
        recorder = new TestBoards.Recorder(board, false);
        playQueue(board);
        assertEquals(1, recorder.closedPlays);
        assertEquals(0, recorder.closedChains.size);
    }

    @Test
    void eachNextScaleGoesNextToTheLastAndTappingAPlacedScaleUndoesBackToIt() {
        BasicBoard board = boardWithReds(Combination._3);
        TestBoards.Recorder recorder = new TestBoards.Recorder(board, false);
        Hexagon first = board.getHexagon(4, 2);
        Hexagon second = board.getHexagon(6, 2);

        // The first scale goes anywhere playable; the next only next to it.
        assertTrue(board.canPlayHere(board.getHexagon(0, 4)));
        TestBoards.play(board, 4, 2);
        assertFalse(board.canPlayHere(board.getHexagon(0, 4)));
        assertFalse(board.canPlayHere(first));
        assertTrue(board.canPlayHere(second));
        TestBoards.play(board, 6, 2);
        assertEquals(ScaleKind.BLUE, board.getPlayChain().getCurrentSet());

        // Tapping the second undoes only it.
        assertTrue(board.isInPlayChain(second));
        board.undoPlayTo(second);
        assertFalse(second.isOccupied());
        assertEquals(ScaleKind.RED, first.getScaleKind());
        // Cursor 1 means one scale is placed and the queue offers GREEN again.
        assertEquals(1, board.getPlayChain().cursor);
        assertEquals(ScaleKind.GREEN, board.getPlayChain().getCurrentSet());
        // With the second scale undone, any neighbour of the first is playable again; (2,2) is two
        // rows above it.
        assertTrue(board.canPlayHere(board.getHexagon(2, 2)));

        // Tapping the first undoes it and everything after it.
        TestBoards.play(board, 6, 2);
        board.undoPlayTo(first);
        assertFalse(first.isOccupied());
        assertFalse(second.isOccupied());
        assertTrue(board.getPlayChain().isAtStart());
        assertFalse(board.isInPlayChain(first));
        assertTrue(board.canPlayHere(board.getHexagon(0, 4)));
        // Undoing closes no play.
        assertEquals(0, recorder.closedPlays);
    }

    @Test
    void boardWithNoRoomForTheQueueIsStalled() {
        // 3 by 3: cells (0,0), (0,2), (1,1), (2,0), (2,2).
        BoardDescription description = TestBoards.describe(3, 3, Feed.FCL_1, Combination._3);
        // Ten reds cannot be collected on five cells, so this board never wins.
        description.target.addGoal(new GoalCollect(ScaleKind.RED, 10));
        description.initialScaleSet.add(0, 2, ScaleKind.GREEN);
        description.initialScaleSet.add(2, 2, ScaleKind.PINK);
        BasicBoard board = TestBoards.build(description);
        TestBoards.Recorder recorder = new TestBoards.Recorder(board, true);

        // Three empty cells in a row: room for the queue.
        assertFalse(board.isStalled());
        // (0,0)-(2,0) are two rows apart and (2,0)-(1,1) are diagonal: the three empty cells hold
        // the queue.
        TestBoards.play(board, 0, 0);
        TestBoards.play(board, 2, 0);
        TestBoards.play(board, 1, 1);

        // No chain, the goal is open, and no empty cell is left.
        assertEquals(1, recorder.closedPlays);
        assertEquals(0, recorder.closedChains.size);
        assertTrue(board.isStalled());
        // The stall is reported once.
        assertEquals(1, recorder.stalls);
        assertEquals(0, recorder.victories);

        // Two empty cells are not enough for a queue of three.
        description = TestBoards.describe(3, 3, Feed.FCL_1, Combination._3);
        // Blue at (1,1) leaves only (0,0) and (2,0) empty, so the board is stalled as soon as it
        // is built.
        description.initialScaleSet.add(1, 1, ScaleKind.BLUE);
        description.initialScaleSet.add(0, 2, ScaleKind.GREEN);
        description.initialScaleSet.add(2, 2, ScaleKind.PINK);
        assertTrue(TestBoards.build(description).isStalled());
        // A marked (non-playable) cell counts as no room either.
        description = TestBoards.describe(3, 3, Feed.FCL_1, Combination._3);
        // (1,1) is marked non-playable and so gives no room, like an occupied cell.
        description.nonPlayable.add(1, 1);
        description.initialScaleSet.add(0, 2, ScaleKind.GREEN);
        description.initialScaleSet.add(2, 2, ScaleKind.PINK);
        BasicBoard marked = TestBoards.build(description);
        assertTrue(marked.getHexagon(1, 1).marked);
        assertTrue(marked.isStalled());
    }
}

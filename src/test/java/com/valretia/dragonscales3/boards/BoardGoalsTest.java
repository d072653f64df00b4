package com.valretia.dragonscales3.boards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.GoalCapture;
import com.valretia.dragonscales.boards.GoalCaptureMovable;
import com.valretia.dragonscales.boards.GoalClearBoard;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales.boards.GoalCover;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription.Feed;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Goal progress and victory on a 7 by 5 board, driven as the normal callback handler does: the cells of
 * each chain run their trigger programs, then the board steps (victory, more chains, stall or the next
 * queue). The FCL_1 queue is RED, GREEN, BLUE, placed at (4,2), (6,2), (5,3).
 */
class BoardGoalsTest {

    @BeforeAll
    static void startGdx() {
        TestBoards.startHeadless();
    }

    private static BoardDescription description() {
        return TestBoards.describe(7, 5, Feed.FCL_1, Combination._3);
    }

    private static void playQueue(BasicBoard board) {
        TestBoards.play(board, 4, 2);
        TestBoards.play(board, 6, 2);
        TestBoards.play(board, 5, 3);
    }

    @Test
    void collectGoalCountsChainedScalesOfItsColour() {
        BoardDescription description = description();
        description.initialScaleSet.add(1, 1, ScaleKind.RED);
        description.initialScaleSet.add(3, 1, ScaleKind.RED);
        GoalCollect reds = new GoalCollect(ScaleKind.RED, 3);
        GoalCollect blues = new GoalCollect(ScaleKind.BLUE, 3);
        description.target.addGoal(reds);
        BasicBoard board = TestBoards.build(description);
        TestBoards.Recorder recorder = new TestBoards.Recorder(board, true);

        assertEquals(0, reds.getCollectedScales());
        assertFalse(board.isTargetReached());
        playQueue(board);

        assertEquals(3, reds.getCollectedScales());
        assertEquals(1f, reds.getProgress());
        assertTrue(board.isTargetReached());
        assertEquals(1, recorder.victories);
        // The chained scales are released, the others stay.
        assertFalse(board.getHexagon(1, 1).isOccupied());
        assertFalse(board.getHexagon(4, 2).isOccupied());
        assertEquals(ScaleKind.GREEN, board.getHexagon(6, 2).getScaleKind());

        // A goal for another colour gets nothing from a red chain: no victory.
        description = description();
        description.initialScaleSet.add(1, 1, ScaleKind.RED);
        description.initialScaleSet.add(3, 1, ScaleKind.RED);
        description.target.addGoal(blues);
        board = TestBoards.build(description);
        recorder = new TestBoards.Recorder(board, true);
        playQueue(board);
        assertEquals(1, recorder.closedChains.size);
        assertEquals(0, blues.getCollectedScales());
        assertEquals(0, recorder.victories);
    }

    @Test
    void clearBoardGoalIsNotReachedWhileScalesStayOnTheBoard() {
        BoardDescription description = description();
        description.initialScaleSet.add(1, 1, ScaleKind.RED);
        description.initialScaleSet.add(3, 1, ScaleKind.RED);
        BasicBoard board = TestBoards.build(description);
        // Added after loading, as world 10's specifics do.
        board.getTarget().addGoal(new GoalClearBoard(board));
        TestBoards.Recorder recorder = new TestBoards.Recorder(board, true);
        playQueue(board);

        // The red chain is gone, green and blue stay: the queue is used up, the board is not clear.
        assertEquals(1, recorder.closedChains.size);
        assertTrue(board.getHexagon(6, 2).isOccupied());
        assertFalse(board.isTargetReached());
        assertEquals(0, recorder.victories);
    }

    @Test
    void captureGoalIsReachedWhenItsPrePlacedScaleIsChained() {
        BoardDescription description = description();
        description.initialScaleSet.add(1, 1, ScaleKind.RED);
        GoalCapture capture = new GoalCapture(ScaleKind.RED).at(3, 1);
        description.target.addGoal(capture);
        BasicBoard board = TestBoards.build(description);
        TestBoards.Recorder recorder = new TestBoards.Recorder(board, true);

        // The capture scale stands at row 3, column 1.
        assertEquals(ScaleKind.RED, board.getHexagon(3, 1).getScaleKind());
        assertTrue(board.getHexagon(3, 1).hasGoalScale());
        assertFalse(board.getHexagon(1, 3).hasGoalScale());
        assertFalse(capture.reached());
        assertEquals(0f, capture.getProgress());

        playQueue(board);

        assertEquals(1, recorder.closedChains.size);
        assertTrue(capture.reached());
        assertEquals(1f, capture.getProgress());
        assertEquals(1, recorder.victories);
        assertFalse(board.getHexagon(3, 1).hasGoalScale());
    }

    @Test
    void coverGoalIsReachedWhenAChainRunsOverItsCell() {
        BoardDescription description = description();
        description.initialScaleSet.add(1, 1, ScaleKind.RED);
        description.initialScaleSet.add(3, 1, ScaleKind.RED);
        GoalCover cover = new GoalCover().at(4, 2);
        GoalCover farCover = new GoalCover().at(0, 4);
        description.target.addGoal(cover);
        BasicBoard board = TestBoards.build(description);
        TestBoards.Recorder recorder = new TestBoards.Recorder(board, true);

        // The cover piece lies on the empty cell at row 4, column 2, which stays playable.
        assertTrue(board.getHexagon(4, 2).isCover());
        assertFalse(board.getHexagon(2, 4).isCover());
        assertFalse(cover.reached());

        playQueue(board);

        assertTrue(cover.reached());
        assertFalse(board.getHexagon(4, 2).isCover());
        assertEquals(1, recorder.victories);

        // Victory needs every goal: a second cover far from the chain keeps the board going.
        description = description();
        description.initialScaleSet.add(1, 1, ScaleKind.RED);
        description.initialScaleSet.add(3, 1, ScaleKind.RED);
        cover = new GoalCover().at(4, 2);
        description.target.addGoal(cover);
        description.target.addGoal(farCover);
        board = TestBoards.build(description);
        recorder = new TestBoards.Recorder(board, true);
        playQueue(board);
        assertTrue(cover.reached());
        assertFalse(farCover.reached());
        assertTrue(board.getHexagon(0, 4).isCover());
        assertEquals(0, recorder.victories);
        for (Goal goal : board.getTarget().getGoals()) assertEquals(GoalCover.class, goal.getClass());
    }

    @Test
    void copiedMovableCaptureGoalKeepsCountingACellListedTwice() {
        // A collected scale falls onto the goal's other cell, so that cell is listed twice and collected once.
        GoalCaptureMovable movable = new GoalCaptureMovable(ScaleKind.RED);
        movable.at(3, 1).at(5, 1);
        movable.play(new Hexagon(0, 3, 1));
        movable.targetChanged(3, 1, 5, 1);
        Goal copy = BoardTarget.createCopy(new BoardTarget().addGoal(movable)).getGoals().first();
        assertFalse(copy.reached());

        copy.play(new Hexagon(0, 5, 1));
        assertTrue(copy.reached());
    }
}

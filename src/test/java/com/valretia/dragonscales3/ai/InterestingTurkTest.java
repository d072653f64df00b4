/*
 * Checks that a seeded run of the board generator's steps gives a board with goals, scales and
 * described hidden cells, and that InterestingTurk finds plays on it. generate builds each board,
 * and snapshot turns every cell into a state string, so the same list before and after choosePlan
 * shows the AI's weighing changed no cell. A CellView is attached to every cell so that the count
 * of views is part of each state string. applyPlan must then close exactly one play.
 */
package com.valretia.dragonscales3.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.views.View;
import com.valretia.dragonscales.views.ViewHost;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.TestBoards;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.boards.builder.BoardFactory;
import com.valretia.dragonscales3.boards.generator.BoardGenerator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.EnumSet;

/**
 * The random board generator (run in the steps the "turklab" analyzer uses) makes a playable board,
 * and the AI finds a play on it and applies it, without touching the board while it weighs its plans.
 */
class InterestingTurkTest {

    /**
     * Runs once for the class; startHeadless only creates an application when Gdx.app is still
     * null, so test classes share one.
     */
    @BeforeAll
    static void startGdx() {
        TestBoards.startHeadless();
    }

    /** A view that only counts as attached, so a cell losing its views shows. */
    private static final class CellView implements View<Hexagon.HexagonEvent> {
        public void onDetached() { }
        public void onAttached(ViewHost<Hexagon.HexagonEvent> viewHost) { }
        public void onNotify(Hexagon.HexagonEvent action, Object... arguments) { }
    }

    /**
     * Joins row, column, scale kind, program name, enabled flag, mark, layout scale and view
     * count, so a change in any one of them gives a different string.
     */
    private static String state(Hexagon h) {
        return h.getRow() + "," + h.getCol() + " " + h.getScaleKind() + " " + h.getProgramKind().getProgram().getName()
                + " " + h.isEnabled() + " " + h.marked + " " + h.getLayoutScale() + " " + h.getViews().size;
    }

    /**
     * Follows the board's hexagon list order, so comparing two snapshots compares each cell with
     * itself.
     */
    private static Array<String> snapshot(BasicBoard board) {
        Array<String> states = new Array<>();
        for (Hexagon hexagon : board.getHexagonList()) states.add(state(hexagon));
        return states;
    }

    private static BasicBoard generate(long seed) {
        // Seeds the shared MathUtils generator first, so runs with the same seed start from the
        // same random sequence.
        MathUtils.random.setSeed(seed);
        BasicBoard board = BoardFactory.createDefaultBoard();
        BoardGenerator generator = new BoardGenerator(board);
        generator.level = 5;
        generator.randomizeSize();
        // randomizeSize has just set description.rows and description.cols, which the resize
        // reads; the cells are then reset and placed cleared before the adding steps run.
        generator.board.resize(generator.description.rows, generator.description.cols);
        generator.board.resetHexagons();
        generator.placed.clear();
        generator.addHiddenCells();
        generator.addRestrictions();
        generator.setCombination();
        generator.setPlayChain();
        generator.setTriggers();
        generator.addGoals(EnumSet.allOf(BoardGenerator.FillMode.class));
        generator.addInitialScales();
        // Loading the finished description is what gives the board its size, checked against the
        // description just after.
        generator.board.load(generator.description);
        assertEquals(generator.description.rows, board.getRows());
        assertEquals(generator.description.cols, board.getCols());
        assertTrue(board.getTarget().getGoals().size > 0);
        return board;
    }

    @Test
    void generatedBoardHasItsDescribedContent() {
        BasicBoard board = generate(7);
        BoardDescription description = BoardDescription.create(board);
        int scales = 0, hidden = 0;
        for (Hexagon hexagon : board.getHexagonList()) {
            if (hexagon.isOccupied()) scales++;
            if (!hexagon.isEnabled()) hidden++;
        }
        assertTrue(scales > 0, "initial scales or capture pieces on the board");
        assertTrue(!description.initialScaleSet.isEmpty(), "initial scales described");
        int described = 0;
        // Counts the described hidden cells by iterating, to compare with the disabled cells found
        // above.
        for (Object ignored : description.hidden) described++;
        assertEquals(hidden, described);
    }

    @Test
    void aiFindsAndAppliesAPlayOnAGeneratedBoard() {
        // Five seeds give five different generated boards for the same checks.
        for (long seed = 1; seed <= 5; seed++) {
            BasicBoard board = generate(seed);
            board.getPlayChain().tryGenerate();
            // With evaluateChains false the Recorder only counts closed plays and chains; no
            // trigger programs run and the phase is not advanced.
            TestBoards.Recorder recorder = new TestBoards.Recorder(board, false);
            for (Hexagon hexagon : board.getHexagonList()) hexagon.attachView(new CellView());
            Array<String> before = snapshot(board);

            InterestingTurk turk = new InterestingTurk(board);
            turk.indexPlans();
            assertTrue(turk.plansByHex.size > 0, "the AI finds plays");
            turk.choosePlan();
            assertNotSame(SimpleTurk.Plan.NONE, turk.bestPlan);
            // Weighing the plans leaves the board as it was.
            assertEquals(before, snapshot(board));
            assertTrue(board.getPlayChain().isAtStart());

            // Applying the chosen plan must close exactly one play, which the board statistics
            // also record as 1.
            turk.applyPlan();
            assertEquals(1, recorder.closedPlays);
            assertEquals(1, board.getStatistics().first);
        }
    }
}

/*
 * Writes a 6 by 9 level description to a temporary JSON file and reads it back, requiring an equal
 * description. It also requires equal boards, whether built with BoardFactory or loaded into a
 * BasicBoard. The level has hidden, marked, scale, restriction and trigger cells and three goals.
 * A second test saves a loaded board with BoardFactory.saveBoard, then checks the saved sets and
 * that the reloaded board matches. assertLevelLayout checks each level setting cell by cell, and
 * assertSameBoard compares every coordinate of two boards.
 */
package com.valretia.dragonscales3.boards.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.GoalCapture;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales.boards.GoalCover;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.PairSet;
import com.valretia.dragonscales3.boards.TestBoards;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription.Feed;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

/**
 * A level file of the ds3 engine is a BoardDescription in JSON. Written and read back it must give
 * the same board, on a board that is not square (6 rows by 9 columns), and a board saved from play
 * must load as the same board again.
 */
class BoardDescriptionTest {

    /**
     * Rows and columns differ, so a swap shows: (5,7) is on the board, but (7,5) is past the last
     * row.
     */
    private static final int ROWS = 6, COLS = 9;

    @BeforeAll
    static void startGdx() {
        TestBoards.startHeadless();
    }

    /**
     * Builds a new description on each call, so later comparisons with level() use an equal but
     * separate object; every chosen cell has row and column of the same parity.
     */
    private static BoardDescription level() {
        BoardDescription description = TestBoards.describe(ROWS, COLS, Feed.FCL_3, Combination._4);
        description.hidden.add(0, 0);
        description.nonPlayable.add(2, 4);
        description.initialScaleSet.add(1, 3, ScaleKind.RED);
        description.initialScaleSet.add(5, 7, ScaleKind.GREEN);
        description.restriction.add(4, 6, ScaleKind.BLUE);
        description.triggers.add(TriggerProgram.bomb, 2, 2);
        description.target.addGoal(new GoalCollect(ScaleKind.PINK, 12));
        description.target.addGoal(new GoalCapture(ScaleKind.GREEN).at(3, 5));
        description.target.addGoal(new GoalCover().at(0, 8));
        return description;
    }

    /**
     * Takes flat row, column pairs: cells(0, 0) gives a set holding the one pair (0,0).
     */
    private static PairSet cells(int... rowCols) {
        PairSet set = new PairSet();
        for (int i = 0; i < rowCols.length; i += 2) set.add(rowCols[i], rowCols[i + 1]);
        return set;
    }

    /**
     * The file is written into the temporary folder under the given name and must exist before it
     * is read back.
     */
    private static BoardDescription writeAndRead(BoardDescription description, File dir, String name) {
        FileHandle file = new FileHandle(new File(dir, name));
        BoardDescription.write(description, file);
        assertTrue(file.exists());
        return BoardDescription.read(file);
    }

    /**
     * Walks every coordinate of the 6 by 9 grid using ROWS and COLS, so it only fits boards of the
     * level's size.
     */
    private static void assertSameBoard(BasicBoard expected, BasicBoard actual) {
        assertEquals(expected.getRows(), actual.getRows());
        assertEquals(expected.getCols(), actual.getCols());
        assertEquals(expected.getHexagonList().tiles.size, actual.getHexagonList().tiles.size);
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                Hexagon a = expected.getHexagon(row, col), b = actual.getHexagon(row, col);
                // Where parities differ, as at (0,1), there is no cell, and the actual board must
                // return null.
                if (row % 2 != col % 2) {
                    assertNull(b);
                    continue;
                }
                String at = row + "," + col;
                assertEquals(row, b.getRow(), at);
                assertEquals(col, b.getCol(), at);
                assertEquals(a.isEnabled(), b.isEnabled(), at);
                assertEquals(a.marked, b.marked, at);
                assertEquals(a.getScaleKind(), b.getScaleKind(), at);
                assertEquals(a.getLayoutScale(), b.getLayoutScale(), at);
                assertEquals(a.getProgramKind().getProgram(), b.getProgramKind().getProgram(), at);
            }
        }
        assertEquals(expected.getTarget(), actual.getTarget());
        assertEquals(expected.getCombination(), actual.getCombination());
        assertEquals(PlayChainDescription.create(expected.getPlayChain()), PlayChainDescription.create(actual.getPlayChain()));
    }

    /**
     * Several checks pair a cell with its swapped coordinates, (2,4) marked against (4,2) not
     * marked and (1,3) red against (3,1) empty, so a row and column mix-up fails.
     */
    private static void assertLevelLayout(BasicBoard board) {
        assertEquals(ROWS, board.getRows());
        assertEquals(COLS, board.getCols());
        assertFalse(board.getHexagon(0, 0).isEnabled());
        assertTrue(board.getHexagon(2, 2).isEnabled());
        assertTrue(board.getHexagon(2, 4).marked);
        assertFalse(board.getHexagon(4, 2).marked);
        assertEquals(ScaleKind.RED, board.getHexagon(1, 3).getScaleKind());
        assertEquals(ScaleKind.NONE, board.getHexagon(3, 1).getScaleKind());
        assertEquals(ScaleKind.GREEN, board.getHexagon(5, 7).getScaleKind());
        // The blue restriction appears as the layout scale of (4,6), not as a placed scale.
        assertEquals(ScaleKind.BLUE, board.getHexagon(4, 6).getLayoutScale());
        assertEquals(TriggerProgram.bomb, board.getHexagon(2, 2).getProgramKind().getProgram());
        // The capture goal itself puts its green scale at (3,5) and marks it as a goal scale.
        assertEquals(ScaleKind.GREEN, board.getHexagon(3, 5).getScaleKind());
        assertTrue(board.getHexagon(3, 5).hasGoalScale());
        assertTrue(board.getHexagon(0, 8).isCover());
        assertEquals(4, board.getCombination().length);
        assertEquals(Feed.FCL_3, board.getPlayChain().getSpec().getKind());
        assertEquals(3, board.getTarget().getGoals().size);
    }

    @Test
    void levelWrittenAndReadBackGivesTheSameBoard(@TempDir File dir) {
        BoardDescription level = level();
        BoardDescription read = writeAndRead(level, dir, "3-2");

        // The whole description must match, and nonPlayable is also compared on its own.
        assertEquals(level, read);
        assertEquals(level.nonPlayable, read.nonPlayable);

        // The scenes build a level with BoardFactory or load it into their board.
        BasicBoard built = BoardFactory.buildBoard(level);
        // A 1 by 1 board is used only as a start; load must resize it to 6 by 9, which
        // assertLevelLayout checks.
        BasicBoard loaded = new BasicBoard(1, 1);
        loaded.load(read);
        assertLevelLayout(built);
        assertLevelLayout(loaded);
        assertSameBoard(built, loaded);
    }

    @Test
    void boardSavedFromPlayLoadsAsTheSameBoard(@TempDir File dir) {
        BasicBoard board = new BasicBoard(1, 1);
        board.load(level());

        FileHandle file = new FileHandle(new File(dir, "saved"));
        BoardFactory.saveBoard(board, file);
        BoardDescription saved = BoardDescription.read(file);

        // Only the hidden cell is saved as hidden, and only the marked one as not playable.
        assertEquals(cells(0, 0), saved.hidden);
        assertEquals(cells(2, 4), saved.nonPlayable);
        assertEquals(level().initialScaleSet, saved.initialScaleSet);
        assertEquals(level().restriction, saved.restriction);
        assertEquals(level().target, saved.target);
        // Trigger contents are checked only through the reloaded board, whose (2,2) cell must run
        // the bomb program.
        assertNotNull(saved.triggers);

        BasicBoard reloaded = new BasicBoard(1, 1);
        reloaded.load(saved);
        assertLevelLayout(reloaded);
        assertSameBoard(board, reloaded);
        // Describing both boards again must give equal descriptions.
        assertEquals(BoardDescription.create(board), BoardDescription.create(reloaded));
    }
}

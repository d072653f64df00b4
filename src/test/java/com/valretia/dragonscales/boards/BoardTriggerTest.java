package com.valretia.dragonscales.boards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.TriggerList;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The board operations the older engine's trigger programs run: COLUMN_MOVE (COLUMN_UP with its
 * parameters -1 = the owner's column and 1 = up) and EXPLODE_BOMB, followed as the scene does it
 * (SceneBoard's item callback applies the pending bomb on the bomb's cell).
 */
class BoardTriggerTest {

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
        BasicBoard board = new BasicBoard(new CellGrid(7, 5), target, Combination._3, new ScaleList(), OldBoards.queueOf3From4());

        Hexagon atRow0 = board.getHexagon(0, 2);
        Hexagon atRow2 = board.getHexagon(2, 2);
        Hexagon atRow4 = board.getHexagon(4, 2);
        Hexagon atRow6 = board.getHexagon(6, 2);
        OldBoards.CellActor actor0 = OldBoards.attachActor(atRow0);
        OldBoards.CellActor actor6 = OldBoards.attachActor(atRow6);
        OldBoards.attachActor(atRow2);
        OldBoards.attachActor(atRow4);
        // The capture goal put its scale on (4,2) when the board was built.
        assertEquals(ScaleKind.RED, atRow4.getScaleKind());
        assertTrue(atRow4.hasGoalScale());

        // COLUMN_MOVE with the owner at (2,2): column -1 means the owner's column, shift 1 is up.
        Hexagon owner = atRow2;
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
        assertEquals(4 * 3 + 3 * 2 - 1, board.getHexagons().size);
        // The capture goal moved with its scale, in (row, col) order.
        assertTrue(capture.isCaptureCoordinate(6, 2));
        assertFalse(capture.isCaptureCoordinate(4, 2));
        assertTrue(capture.isCompatibleTarget(board.getHexagon(6, 2)));
    }

    @Test
    void bombBreaksTheBlocksOfItsRowAndColumnOnly() {
        BasicBoard board = new BasicBoard(new CellGrid(5, 7), new BoardTarget(), Combination._3, new ScaleList(), OldBoards.queueOf3From4());
        TriggerList triggers = new TriggerList();
        triggers.add(TriggerProgram.bomb, 2, 2);
        triggers.add(TriggerProgram.block, 2, 6);
        triggers.add(TriggerProgram.block, 4, 2);
        triggers.add(TriggerProgram.block, 3, 5);
        board.placeTriggers(triggers);
        assertTrue(board.getHexagon(2, 6).isBlocked());
        // As SceneBoard does: the item callback applies the pending ability on the bomb's cell.
        board.setItemUsedCallback(cell -> board.applyAbility((Hexagon) cell, board.pendingAbility));

        // EXPLODE_BOMB on the bomb's cell.
        board.activateItem(board.getHexagon(2, 2), Ability.BOMB);

        assertSame(ProgramKind.defaultProgram, board.getHexagon(2, 6).getProgramKind());
        assertSame(ProgramKind.defaultProgram, board.getHexagon(4, 2).getProgramKind());
        assertFalse(board.getHexagon(2, 6).isBlocked());
        assertSame(TriggerProgram.block, board.getHexagon(3, 5).getProgramKind().getProgram());
        assertTrue(board.getHexagon(3, 5).isBlocked());
        assertEquals(Ability.NONE, board.pendingAbility);
    }
}

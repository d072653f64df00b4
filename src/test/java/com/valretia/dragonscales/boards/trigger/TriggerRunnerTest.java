package com.valretia.dragonscales.boards.trigger;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.CellGrid;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.OldBoards;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.ScaleList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A chained bomb piece runs its program in the TriggerRunner as the scenes pump it (start, one entry
 * per chained cell, runEntries every frame): UPDATE_TARGET, RELEASE_HEXAGON, SELF_REMOVE, then
 * EXPLODE_BOMB, which SceneBoard's item callback turns into the bomb ability on the bomb's cell.
 */
class TriggerRunnerTest {

    @BeforeAll
    static void startGdx() {
        OldBoards.startHeadless();
    }

    @Test
    void aChainedBombReleasesItsCellAndBreaksTheBlocksOfItsRowAndColumn() {
        // 5 rows x 7 cols. The bomb sits at (2,2); the blocks are placed to test which ones it
        // reaches.
        BasicBoard board = new BasicBoard(new CellGrid(5, 7), new BoardTarget(), Combination._3, new ScaleList(), OldBoards.queueOf3From4());
        TriggerList triggers = new TriggerList();
        triggers.add(TriggerProgram.bomb, 2, 2);
        triggers.add(TriggerProgram.block, 2, 6);
        triggers.add(TriggerProgram.block, 4, 2);
        triggers.add(TriggerProgram.block, 3, 5);
        board.placeTriggers(triggers);
        // As in SceneBoard, the item callback applies the board's pending ability to the cell it
        // is given.
        board.setItemUsedCallback(cell -> board.applyAbility((Hexagon) cell, board.pendingAbility));
        Hexagon bomb = board.getHexagon(2, 2);
        // A bomb runs its program only once a chain has put a scale on it.
        bomb.setScaleKind(ScaleKind.RED); // the chain that reached the bomb

        TriggerRunner runner = new TriggerRunner(board, null);
        runner.start();
        runner.addEntry(bomb);
        // Three frames are enough for the bomb's program to reach EXPLODE_BOMB.
        for (int frame = 0; frame < 3; frame++) {
            runner.runEntries();
        }

        assertFalse(bomb.isOccupied());
        assertSame(ProgramKind.defaultProgram, bomb.getProgramKind());
        // (2,6) shares the bomb's row and (4,2) its column, so both blocks are broken.
        assertSame(ProgramKind.defaultProgram, board.getHexagon(2, 6).getProgramKind());
        assertSame(ProgramKind.defaultProgram, board.getHexagon(4, 2).getProgramKind());
        // (3,5) is in neither row 2 nor column 2, so that block stays.
        assertTrue(board.getHexagon(3, 5).isBlocked());
    }
}

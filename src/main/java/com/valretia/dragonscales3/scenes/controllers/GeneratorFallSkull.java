package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales3.boards.BasicBoard;

/**
 * Skull generator: maxCount 2, probability 0.01, forced after 4 idle turns; only columns with a
 * solid or blocked cell above the landing cell qualify.
 */
public class GeneratorFallSkull extends GeneratorFall {

    public GeneratorFallSkull(Kind kind, BasicBoard board) {
        super(kind, board, 2, 0.01f, 4);
    }

    @Override
    protected final Hexagon pickRandomCell() {
        candidates.clear();
        Hexagon candidateCell;
        for (int i = 0; i < board.getCols(); i++) {
            candidateCell = findLandingCell(i);

            // Assumes every column has a landing cell; with assertions off, an EMPTY result is
            // still filtered out below.
            assert candidateCell != Hexagon.EMPTY;

            assert candidateCell != null;

            final int landRow = candidateCell.getRow();

            final int landCol = candidateCell.getCol();

            // look for a solid or blocked cell in the rows above the landing cell
            boolean canFall = false;
            // Walks upward from just above the landing row.
            for (int iRow = landRow - 1; iRow >= 0; iRow--) {
                Hexagon cell = board.getHexagon(iRow, landCol);
                if (cell != Hexagon.EMPTY && cell != null && (cell.isEnabled() || cell.isBlocked())) {
                    canFall = true;
                    break;
                }
            }

            if (canFall && candidateCell != Hexagon.EMPTY) {
                candidates.add(candidateCell);
            }
        }
        // if no possible generation position found in the table that can be fired
        if (candidates.size == 0) {
            return Hexagon.EMPTY;
        }

        //-*- Shuffle and take first
        candidates.shuffle();
        return candidates.get(0);
    }
}

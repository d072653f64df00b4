/*
 * Places the generator's program on one cell chosen among the board's columns, at most once per
 * call. generate first checks paused, then shouldGenerate, which weighs the count of matching
 * programs on the board, the idle turns and a random draw. pickRandomCell asks findLandingCell for
 * one target per column and picks one of them at random. Subclasses change which cell in a column
 * is a target by overriding findLandingCell.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales3.boards.BasicBoard;

public class GeneratorFall extends Generator {
    /**
     * Holds at most one cell per column and is cleared at each pick.
     */
    final Array<Hexagon> candidates;

    public GeneratorFall(Kind kind, BasicBoard board) {
        this(kind, board, 1, 1f, -1);
    }

    public GeneratorFall(Kind kind, BasicBoard board, int maxCount, float probability, int maxIdleTurns) {
        super(kind, board, maxCount, probability, maxIdleTurns);
        this.candidates = new Array<>(board.getCols());
    }

    /**
     * Returns Hexagon.EMPTY when no column has a target; otherwise the shuffle gives a uniform
     * choice among columns that have one, so targets in columns 1 and 4 each win half the time.
     */
    protected Hexagon pickRandomCell() {

        candidates.clear();
        Hexagon candidateCell;
        for (int i = 0; i < board.getCols(); i++) {
            candidateCell = findLandingCell(i);
            if (candidateCell != Hexagon.EMPTY) {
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

    /**
     * Scans from row rows-1 down to 0 and stops at the first occupied cell, passing over null and
     * EMPTY, so the result is the occupied cell with the largest row index. That cell being
     * blocked or frozen yields EMPTY; the scan does not go on to smaller rows.
     */
    protected Hexagon findLandingCell(int randomCol) {
        Hexagon candidateCell;
        int candidateRow;

        // scan the column from the last row up to find the first occupied cell
        for (candidateRow = board.getRows() - 1; candidateRow >= 0; candidateRow--) {
            candidateCell = board.getHexagon(candidateRow, randomCol);

            if (candidateCell != null && candidateCell != Hexagon.EMPTY && candidateCell.isOccupied()) {
                break;
            }
        }

        if (candidateRow < 0) {
            return Hexagon.EMPTY;
        }

        candidateCell = board.getHexagon(candidateRow, randomCol);
        // don't target blocked or inaccessible cells
        if (!candidateCell.isBlocked() && !candidateCell.isFrozen()) {
            return candidateCell;
        }

        return Hexagon.EMPTY;
    }


    /**
     * Zero matching cells always generate. Example with maxCount 3, probability 0.7 and two
     * matches: a draw of 0.8 skips and adds an idle turn, 0.5 generates. With maxIdleTurns 4 and
     * four turns counted, generation is forced before any draw.
     */
    @Override
    protected final boolean shouldGenerate() {
        boolean should = false;

        //-*-Always generate if none with that type is present on board
        int counted = 0;
        for (Hexagon cell : board.getHexagonList()) {
            // Matches compare the program of each cell's ProgramKind, not the ProgramKind itself.
            counted += cell.getProgramKind().getProgram() == triggerType.getProgram() ? 1 : 0;
        }

        if (counted == 0) {
            Gdx.app.log(GeneratorFall.class.getSimpleName(), "  Generate: at least one trigger");
            should = true;
        } else if (counted >= maxCount) {
            // While at the maximum, idle turns still accumulate, so once the count drops below it
            // a reached idle limit forces generation at once.
            turnsSinceGenerated++;
            Gdx.app.log(GeneratorFall.class.getSimpleName(), "  Don't generate: max count reached");
        } else if (maxIdleTurns > 0 && this.turnsSinceGenerated >= maxIdleTurns) {
            Gdx.app.log(GeneratorFall.class.getSimpleName(), "  Generate: too much turns without generating. Turns:" + this.turnsSinceGenerated);
            should = true;
        } else if (MathUtils.random() > probability) {
            Gdx.app.log(GeneratorFall.class.getSimpleName(), "  Don't generate: probability test failed");
            this.turnsSinceGenerated ++;
        } else {
            should = true;
        }

        return should;
    }

    /**
     * A paused generator returns false without calling shouldGenerate, so idle turns do not grow
     * while paused. A true shouldGenerate still yields false when no column has a target, leaving
     * turnsSinceGenerated as it was.
     */
    @Override
    public boolean generate() {
        boolean generated = false;
        Gdx.app.log(GeneratorFall.class.getSimpleName(), "Generating...");

        if (this.paused) {
            Gdx.app.log(GeneratorFall.class.getSimpleName(), "  Paused. Do nothing.");
        } else if (!this.shouldGenerate()) {
            Gdx.app.log(GeneratorFall.class.getSimpleName(), "  Shouldn't generate");
        } else {
            final Hexagon candidate = this.pickRandomCell();
            if (candidate != Hexagon.EMPTY) {
                Gdx.app.log(GeneratorFall.class.getSimpleName(), "  OK Generation!");
                generated = true;
                this.turnsSinceGenerated = 0;
                candidate.setProgram(triggerType);
                // Runs after the program is set, turning a pending pause request into a pause.
                activatePause();
            }
        }

        return generated;
    }

}

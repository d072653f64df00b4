/*
 * Falling generator with fixed max count 3, probability 0.7 and no idle limit. Its target rule
 * ignores frozen cells but skips enabled cells that already hold a program, and generate releases
 * the target before placing the program.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales3.boards.BasicBoard;

public class GeneratorFallAggressive extends GeneratorFall {

    final Array<Hexagon> candidateCells;

    public GeneratorFallAggressive(Kind kind, BasicBoard board) {
        this(kind, board, 3, .7f);
    }

    /**
     * super always receives 3, 0.7 and -1, whatever values are passed here.
     */
    private GeneratorFallAggressive(Kind kind, BasicBoard board, int maxCount, float probability) {
        super(kind, board, 3, .7f, -1);
        candidateCells = new Array<>(board.getCols());
    }

    @Override
    protected final Hexagon findLandingCell(int startCol) {
        Hexagon candidate;
        int y;

        // scan the column from the last row up to find the first occupied cell
        for (y = board.getRows() - 1; y >= 0; y--) {
            candidate = board.getHexagon(y, startCol);

            if (candidate != null && candidate != Hexagon.EMPTY && candidate.isOccupied()) {
                break;
            }
        }

        if (y < 0) {
            return Hexagon.EMPTY;
        }

        candidate = board.getHexagon(y, startCol);
        // don't target blocked cells
        if (!candidate.isBlocked()) {

            // a solid cell that already has a program is not a target
            if (candidate.isEnabled() && candidate.getProgramKind() != ProgramKind.defaultProgram) {
                return Hexagon.EMPTY;
            }
            return candidate;
        }

        return Hexagon.EMPTY;
    }

    @Override
    public final boolean generate() {
        boolean generated = false;
        Gdx.app.log(GeneratorFallAggressive.class.getSimpleName(), "Generating...");

        if (this.paused) {
            Gdx.app.log(GeneratorFallAggressive.class.getSimpleName(), "  Paused. Do nothing.");
        } else if (!this.shouldGenerate()) {
            Gdx.app.log(GeneratorFallAggressive.class.getSimpleName(), "  Shouldn't generate");
        } else {
            final Hexagon candidate = this.pickRandomCell();
            if (candidate != Hexagon.EMPTY) {
                Gdx.app.log(GeneratorFallAggressive.class.getSimpleName(), "  OK Generation!");
                generated = true;
                this.turnsSinceGenerated = 0;
                // The target is released before the program is set; the base generate sets the
                // program without this step.
                candidate.release();
                candidate.setProgram(triggerType);
                activatePause();
            }
        }

        return generated;
    }


}

/*
 * Falling generator with fixed max count 7, probability 0.7 and no idle limit. findLandingCell
 * walks each column up from the last row, past occupied non-enabled cells, to the first occupied
 * enabled cell, which acts as the obstacle. generate places the program on the chosen cell, hides
 * its view and starts the fall visuals: a particle effect, an image moving in and a sound.
 * SceneBoardFX.isBusy stays set until the image's callback runs.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.effects.BoardParticleEffects;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.dragonscales3.boards.effects.ImageEffect;

public class GeneratorFallAggressiveUntilObstacle extends GeneratorFall {

    final Array<Hexagon> candidateCells;

    public GeneratorFallAggressiveUntilObstacle(Kind kind, BasicBoard board) {
        this(kind, board, 7, .7f);
    }

    private GeneratorFallAggressiveUntilObstacle(Kind kind, BasicBoard board, int maxCount, float probability) {
        // super always receives 7, 0.7 and -1, whatever values are passed here.
        super(kind, board, 7, .7f, -1);
        candidateCells = new Array<>(board.getCols());
    }

    @Override
    protected final Hexagon findLandingCell(int startCol) {
        Hexagon landing = Hexagon.EMPTY;
        int y;

        // scan the column from the last row up until an occupied solid cell,
        // remembering the last occupied non-solid cell on the way
        for (y = board.getRows() - 1; y >= 0; y--) {
            Hexagon candidate = board.getHexagon(y, startCol);

            if (candidate != null && candidate != Hexagon.EMPTY && candidate.isOccupied()) {
                if(candidate.isEnabled()) {
                    break;
                }
                landing = candidate;
            }
        }

        // y >= 0 only when the loop stopped at an enabled cell.
        if (y >= 0) {
            Hexagon candidate = board.getHexagon(y, startCol);
            // the solid cell itself is the target if it is free of blocks and programs
            if (!candidate.isBlocked() && candidate.isEnabled() && candidate.getProgramKind() == ProgramKind.defaultProgram) {
                landing = candidate;
            }
        }

        return landing;
    }

    @Override
    public final boolean generate() {
        boolean generated = false;
        Gdx.app.log(GeneratorFallAggressiveUntilObstacle.class.getSimpleName(), "Generating...");

        if (this.paused) {
            Gdx.app.log(GeneratorFallAggressiveUntilObstacle.class.getSimpleName(), "  Paused. Do nothing.");
        } else if (!this.shouldGenerate()) {
            Gdx.app.log(GeneratorFallAggressiveUntilObstacle.class.getSimpleName(), "  Shouldn't generate");
        } else {
            final Hexagon candidate = this.pickRandomCell();
            if (candidate != Hexagon.EMPTY) {
                Gdx.app.log(GeneratorFallAggressiveUntilObstacle.class.getSimpleName(), "  OK Generation!");
                generated = true;
                this.turnsSinceGenerated = 0;

                // Save the cell's ScaleKind.
                final ScaleKind cellScaleKind = candidate.getScaleKind();
                //-*- generation
                candidate.release();
                candidate.setProgram(triggerType);
                ((HexCellView)candidate.getViews().first()).hidden = true;
                SceneBoardFX fx = BoardRegistry.getBoardFx();
                // This static flag stays true until the moveInThenRun callback clears it, and that
                // callback also writes back the saved scale kind.
                SceneBoardFX.isBusy = true;

                if(cellScaleKind != ScaleKind.NONE){
                    candidate.setScaleKind(cellScaleKind);
                }

                ((BoardParticleEffects) fx.effects.effectsByType.get(EffectType.RockFall)).playWithDelay(candidate, 0.0f);

                // Show the rock falling.
                ImageEffect imgEffect = candidate.getProgramKind().getProgram() == TriggerProgram.rock ?
                        (ImageEffect) fx.effects.effectsByType.get(EffectType.Rock1)
                        : (ImageEffect) fx.effects.effectsByType.get(EffectType.Rock2);
                imgEffect.moveInThenRun(candidate, 0.70f, 0.0f, () -> {
                    candidate.setScaleKind(cellScaleKind);
                    SceneBoardFX.isBusy = false;

                });
                fx.playSfx("fallingRocks3");

                // Runs after all effects have started, turning a pending pause request into a
                // pause.
                activatePause();
            }
        }

        return generated;
    }

}

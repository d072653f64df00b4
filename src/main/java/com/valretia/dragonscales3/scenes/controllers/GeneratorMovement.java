/*
 * Picks a cell running the trigger program and moves its piece to a random cell on the board, then
 * plays a capture effect toward that cell. shouldGenerate decides by idle turns, count and chance
 * whether to act at all. generate collects source cells that are near a piece, tries them in
 * random order, and takes the first one for which findDestination finds a cell away from matching
 * pieces. After the move, goals are told of it, the destination cell is cleared, and an image of
 * the piece flies from the source to the destination. Input stays disabled until that animation
 * ends, and the generator then pauses.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.dragonscales3.boards.effects.BoardParticleEffects;
import com.valretia.dragonscales3.boards.effects.EffectType;

public class GeneratorMovement extends Generator {

    /**
     * Reused by findDestination; sized to the board's tile count, since every cell can be a
     * candidate at most once.
     */
    final Array<Hexagon> candidates;

    public GeneratorMovement(Kind kind, BasicBoard board) {
        this(kind, board, 0.8F);
    }

    private GeneratorMovement(Kind kind, BasicBoard board, float ignored) {
        super(kind, board, 1, 0.8F, -1);

        candidates = new Array<Hexagon>(board.getHexagonList().tiles.size);
    }

    /**
     * Returns a random cell where src's piece can land without sitting near a match. A candidate
     * must be enabled, have a visible first view, be movable, and be neither frozen nor blocked.
     * None of its neighbours may hold an occupied piece in src's press state, and no neighbour may
     * itself touch a piece of src's kind. Returns EMPTY when nothing qualifies.
     */
    private Hexagon findDestination(Hexagon src) {
        candidates.clear();
        for (Hexagon next : board.getHexagonList()) {
            if (!next.isEnabled() || next.getViews().size == 0) continue;
            if (!((HexCellView)next.getViews().first()).isVisible()) continue;
            if (!next.isMovable() || next.isFrozen() || next.isBlocked()) continue;

            final int [] rows = new int[6];
            final int [] cols = new int[6];

            boolean match = false;

            BasicBoard.fillNeighbors(next, rows, cols);
            outer:
            for (int i = 0; i < 6; ++i) {
                final int row = rows[i];
                final int col = cols[i];
                Hexagon adjacent = board.getHexagon(row, col);
                if (adjacent == null) continue;
                if (adjacent.isOccupied() && adjacent.samePressState(src)) {
                    match = true;
                    break outer;
                }

                // Also rejects a candidate that is two steps from a piece of src's kind, found
                // through the neighbours of each neighbour.
                if (hasAdjacentMatch(adjacent, src)) {
                    match = true;
                    break outer;
                }
            }

            if (!match) candidates.add(next);
        }

        // EMPTY tells generate to try the next source.
        if (candidates.size == 0) return Hexagon.EMPTY;
        candidates.shuffle();
        return candidates.get(0);
    }

    /**
     * True when a neighbour of hex, other than hex and generator, is occupied by the scale kind
     * that generator holds.
     */
    private boolean hasAdjacentMatch(Hexagon hex, Hexagon generator) {
        boolean result = false;
        final int [] rows = new int[6];
        final int [] cols = new int[6];
        final ScaleKind item_kind = generator.getScaleKind();

        BasicBoard.fillNeighbors(hex, rows, cols);

        for (int j = 0; j < 6; j++) {
            final int row = rows[j];
            final int col = cols[j];

            Hexagon adjacent = board.getHexagon(row, col);
            if (adjacent == null) continue;
            // Skips the generator cell so that the source piece does not count as its own match.
            if (adjacent == hex || adjacent == generator) continue;

            if (adjacent.isOccupied() && adjacent.getScaleKind() == item_kind) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Forced to true once maxIdleTurns is positive and reached. Otherwise it counts cells running
     * the trigger program. With two or fewer, it has a flat 20% chance, and the idle counter is
     * not raised on a miss. With more, it succeeds when a random value in [0, 1) does not exceed
     * probability. For example, with 0.8 a roll of 0.85 fails and raises turnsSinceGenerated.
     */
    @Override
    protected final boolean shouldGenerate() {
        boolean result = false;
        if (maxIdleTurns > 0 && turnsSinceGenerated >= maxIdleTurns) {
            Gdx.app.log(GeneratorMovement.class.getSimpleName(), "  Generate: too much turns without generating. Turns:" + turnsSinceGenerated);
            result = true;
        } else {
            int count = 0;
            for (Hexagon next : board.getHexagonList()) {
                count = next.getProgramKind().getProgram() == triggerType.getProgram() ? count + 1 : count;
            }

            if (count <= 2) {
                if (MathUtils.random() < .2f) result = true;
            } else if (MathUtils.random() > probability) {
                Gdx.app.log(GeneratorMovement.class.getSimpleName(), "  Don't generate: probability test failed");
                turnsSinceGenerated++;
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final boolean generate() {
        Gdx.app.log(GeneratorMovement.class.getSimpleName(), "Generating...");
        if (paused) {
            Gdx.app.log(GeneratorFall.class.getSimpleName(), "  Paused. Do nothing.");
            return false;
        } else if (shouldGenerate()) {
            // Source candidates are trigger-program cells with an occupied neighbour, or a
            // neighbour that touches a piece of the candidate's own kind.
            Array<Hexagon> ortho = new Array<Hexagon>();
            for (Hexagon next : board.getHexagonList()) {
                if (next.getProgramKind().getProgram() == triggerType.getProgram()) {
                    final int [] rows = new int[6];
                    final int [] cols = new int[6];

                    boolean match = false;
                    BasicBoard.fillNeighbors(next, rows, cols);
                    outer:
                    for (int i = 0; i < 6; ++i) {
                        final int row = rows[i];
                        final int col = cols[i];
                        Hexagon generator = board.getHexagon(row, col);
                        if (generator == null) continue;
                        if (generator.isOccupied()) {
                            match = true;
                            break outer;
                        }

                        if (hasAdjacentMatch(generator, next)) {
                            match = true;
                            break outer;
                        }
                    }

                    if (match) ortho.add(next);
                }
            }
            // Shuffling makes the loop below try the sources in random order.
            if (ortho.size != 0) ortho.shuffle();

            Hexagon src = Hexagon.EMPTY;
            Hexagon dst = Hexagon.EMPTY;

            // Stops at the first source that has a destination. If none has one, src is left on
            // the last source tried and dst stays EMPTY.
            for (int i = 0, size=ortho.size; i < size; i++) {
                src = ortho.get(i);
                assert(src != Hexagon.EMPTY);
                dst = findDestination(src);
                if (dst != Hexagon.EMPTY) break;
            }

            // src is still EMPTY only when no source candidate was found.
            if (src == Hexagon.EMPTY) {
                Gdx.app.log(GeneratorMovement.class.getSimpleName(), "  No source");
                return false;
            } else if (dst == Hexagon.EMPTY) {
                Gdx.app.log(GeneratorMovement.class.getSimpleName(), "  No destination");
                return false;
            } else {
                Gdx.app.log(GeneratorMovement.class.getSimpleName(), "  OK Generation! From "
                        + src.getRow() + "," + src.getCol() + " to " + dst.getRow()+ "," + dst.getCol());
            }

            // Only a successful move resets the idle counter. The early returns above leave it
            // unchanged.
            turnsSinceGenerated = 0;

            assert (src.getScaleKind() != ScaleKind.NONE);
            assert (dst.getScaleKind() == ScaleKind.NONE);

            // The asserts around the move expect the piece to go from src to an empty dst, leaving
            // src empty.
            src.moveTo(dst);

            assert (src.getScaleKind() == ScaleKind.NONE);
            assert (dst.getScaleKind() != ScaleKind.NONE);

            for (Goal goal : board.getTarget().getGoals()) {
                goal.targetChanged(src.getRow(), src.getCol(), dst.getRow(), dst.getCol());
            }
            ((HexCellView)dst.getViews().first()).hidden = true;
            //animation
            SceneBoardFX fx = BoardRegistry.getBoardFx();
            // Read before the destination is cleared below, so the flying image can show the piece
            // that was just moved.
            ScaleKind captured_item = dst.getScaleKind();
            assert(captured_item != ScaleKind.NONE);
            // Stays disabled until the last step of the image's action sequence turns it back on.
            SceneBoardFX.inputEnabled = false;
            BoardParticleEffects particles = (BoardParticleEffects) fx.effects.effectsByType.get(EffectType.RivalAttack);
            particles.playBetweenViews(src, dst, .7f);
            assert(HexCellView.captureTextures.containsKey(captured_item));
            // Final scale of the flying image: the current cell width divided by 39.68.
            final float scale = HexMetrics.cellWidth / 39.68f;
            final float src_x = ((HexCellView)src.getViews().first()).getX();
            final float src_y = ((HexCellView)src.getViews().first()).getY();
            final float dst_x = ((HexCellView)dst.getViews().first()).getX();
            final float dst_y = ((HexCellView)dst.getViews().first()).getY();
            TextureRegion tr = HexCellView.captureTextures.get(captured_item);
            Image scale_foe = new Image(tr);
            fx.effectGroup.addActor(scale_foe);
            fx.spawnedActors.add(scale_foe);
            // The moved piece is removed from the destination right away; only the flying image
            // still shows it.
            dst.setScaleKind(ScaleKind.NONE);
            dst.setProgram(ProgramKind.defaultProgram);
            scale_foe.setVisible(false);
            scale_foe.toFront();
            // Hides the image, shrinks it to half size and places it on the source. Then it shows
            // the image, moves and scales it to the destination over 0.7 s (matching the particle
            // duration), hides it again and re-enables input.
            scale_foe.addAction(Actions.sequence(
                            Actions.hide(),
                            ScaleTo.scaleTo(.5f, .5f),
                            Actions.moveTo(src_x, src_y),
                            Actions.show(),
                            Actions.parallel(
                                    Actions.moveTo(dst_x, dst_y, .7f),
                                    ScaleTo.scaleTo(scale, scale, .7f)
                            ),
                            Actions.hide(),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    SceneBoardFX.inputEnabled = true;
                                }
                            }))
            );
            fx.playSfx("slide");
            // Pauses after a successful move. The paused check at the top then makes later calls
            // return false until the pause is lifted.
            activatePause();
        } else {
            Gdx.app.log(GeneratorMovement.class.getSimpleName(), "  Shouldn't generate");
            return false;
        }
        return true;
    }
}

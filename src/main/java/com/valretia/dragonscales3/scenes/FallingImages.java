/*
 * Animates pieces falling onto a hex board cell and plays the particle effects for each fall.
 * startFall builds one or two Image actors from the tile's owner and program textures. It slides
 * them down to the landing height, spawns smoke that follows them and a burst where they land, and
 * for a skull-goal program piece shatters the skull into pieces. The static pendingFalls counter
 * and onComplete callback are shared by every instance: each started fall adds one, each
 * FallAnimation takes one off, and reaching zero fires onComplete. Finished images stay on the
 * stage until removePending detaches them.
 */
package com.valretia.dragonscales3.scenes;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;
import static com.valretia.dragonscales.scenes.extra.SceneScaling.scaleX;
import static com.valretia.dragonscales.scenes.extra.SceneScaling.scaleY;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.scenetree.TreeContext;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.ParticlesPool;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.dragonscales3.boards.effects.BoardParticleEffects;
import com.valretia.dragonscales3.boards.effects.EffectManager;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.dragonscales3.scenes.controllers.SceneBoardFX;
import com.valretia.osiki.extra.Callback;
import lombok.RequiredArgsConstructor;

public class FallingImages {

    /**
     * Widgets that must stay drawn above the falling images and particles, which are added to the
     * same root after them.
     */
    public static class StayOnTopWidgets {
        public Actor frame;
        public Actor scoreLabel;
        public Actor turnLabel;
        public Actor banner;
        public Actor hud;

        public StayOnTopWidgets(Actor frame,
                                Actor scoreLabel,
                                Actor turnLabel,
                                Actor banner,
                                Actor hud) {
            this.frame = frame;
            this.scoreLabel = scoreLabel;
            this.turnLabel = turnLabel;
            this.banner = banner;
            this.hud = hud;
        }

        /**
         * Each toFront lifts an actor above its siblings, so the call order sets the final stack:
         * frame lowest, then score, turn, banner, with the hud on top. Only frame may be null; the
         * other four are asserted, which only checks when assertions are enabled. Invisible
         * widgets keep their place.
         */
        private void bringToFront() {
            if (frame != null) {
                frame.toFront();
            }

            assert scoreLabel != null;
            assert turnLabel != null;
            assert banner != null;
            assert hud != null;

            if (scoreLabel.isVisible()) {
                scoreLabel.toFront();
            }

            if (turnLabel.isVisible()) {
                turnLabel.toFront();
            }

            if (banner.isVisible()) {
                banner.toFront();
            }

            if (hud.isVisible()) {
                hud.toFront();
            }
        }
    }

    /**
     * Runs from an image's action sequence once its moveTo ends; it closes one fall and lowers the
     * shared pending count by exactly one.
     */
    static class FallAnimation implements Runnable {
        final Image image;
        final Image secondImage;
        final Hexagon tile;

        public FallAnimation(Image image, Image secondaryImage, Hexagon tile) {
            this.image = image;
            this.secondImage = secondaryImage;
            this.tile = tile;
        }

        public FallAnimation(Image image, Hexagon tile) {
            this.image = image;
            this.secondImage = null;
            this.tile = tile;
        }

        @Override
        public void run() {
            // Images are queued, not removed here; the sequence goes on to hide() them, and
            // removePending detaches them later.
            pendingRemovals.add(image);

            if (secondImage != null) {
                pendingRemovals.add(secondImage);
            }

            // Clearing animating hands drawing back to the cell view. A cell with a non-default
            // program is also unhidden.
            if (tile.getViews().size > 0) {
                HexCellView cellView = (HexCellView) tile.getViews().first();
                cellView.animating = false;

                if (tile.getProgramKind() != ProgramKind.defaultProgram) {
                    cellView.hidden = false;
                }
            }

            // Must run once per fall; a mixed fall passes both images to a single FallAnimation,
            // so it still decrements once.
            onFallFinished();
        }
    }

    /**
     * Shared by all instances and filled from action callbacks, so actors stay attached until
     * removePending is called.
     */
    private static Array<Actor> pendingRemovals = new Array<Actor>();

    /**
     * Detaches every queued actor, then empties the queue, so a second call with nothing new
     * queued does nothing.
     */
    public static synchronized void removePending() {
        for(Actor actor : pendingRemovals) {
            actor.remove();
        }
        pendingRemovals.clear();
    }

    /**
     * Falls started but not yet landed. This is static, so every instance and every board shares
     * one count.
     */
    static int pendingFalls = 0;
    /**
     * Not cleared after it fires, so it runs again each time the count next drops to zero until
     * reset or replaced.
     */
    static Callback onComplete = Callback.NOOP;

    /**
     * Fall time in seconds for images and smoke alike. The skull effects below also wait 0.3
     * seconds so they start at the landing.
     */
    final float fallDuration = 0.3f;
    final float baseScale = 1f;
    final Group root;
    final StayOnTopWidgets stayOnTop;
    public ParticlesPool fallingParticles;
    public ParticlesPool placedParticles;

    /**
     * Expects the parent scene to have a "default" stage and actors named "particlesFallingTile"
     * and "particlesFallingTilePlaced". Both pools add their effects to the same root as the
     * images.
     */
    public FallingImages(SceneBoardBasic parent, StayOnTopWidgets stayOnTopWidgets) {
        root = ((TreeContext) parent.getStages().get("default")).stage.getRoot();
        this.stayOnTop = stayOnTopWidgets;

        IKIParticles fallingTileFx = (IKIParticles) parent.getActor("particlesFallingTile");
        fallingParticles = new ParticlesPool(fallingTileFx, root);

        IKIParticles fallingTilePlacedFx = (IKIParticles) parent.getActor("particlesFallingTilePlaced");
        placedParticles = new ParticlesPool(fallingTilePlacedFx, root);

    }

    static void onFallFinished() {
        decrementPending();
    }

    /**
     * The zero check sits inside the same synchronized block as the decrement, so only the call
     * that reaches zero fires onComplete.
     */
    private static synchronized void decrementPending() {
        pendingFalls--;
        if (pendingFalls == 0) {
            onComplete.run(null);
        }
    }

    public final synchronized int getPendingFalls() {
        return pendingFalls;
    }

    /**
     * Lombok makes a constructor taking tile, x, y, duration and skullGoal, in that order.
     */
    @RequiredArgsConstructor
    public static class Fall {
        final Hexagon tile;
        final float x;
        final float y;
        final float duration;
        final boolean skullGoal;
    }

    // smoke that follows the falling piece, then a burst where it lands
    private void spawnParticles(Color color, float fromX, float fromY, float toX, float toY, float yOffset) {
        // Each call takes one effect from each pool and returns both itself: the landing burst
        // about 1.3 seconds after the start, the smoke about 2.3 seconds after.
        IKIParticles wallOfColorsSmoke = (IKIParticles) fallingParticles.obtain();

        wallOfColorsSmoke.colorize(color);

        wallOfColorsSmoke.toFront();

        wallOfColorsSmoke.setActive(true);
        wallOfColorsSmoke.setLoop(false);

        // Capped at 1, so effects shrink on small cells but never grow: a cellWidth of 19.84 gives
        // 0.5, and 79.36 gives 1.
        float scale = Math.min(1f, HexMetrics.cellWidth / 39.68f);

        wallOfColorsSmoke.setScaleEffect(scale);

        // The same scaled offset goes on the start and end points, so the smoke keeps its place
        // relative to the piece as it falls.
        final float x1 = fromX + scaleX(30) * scale;
        final float y1 = fromY + scaleY(60) * scale;

        final float x2 = toX + scaleX(30) * scale;
        final float y2 = toY + scaleY(60) * scale;

        wallOfColorsSmoke.setPosition(x1, y1);

        final IKIParticles finalWallOfColorsSmoke = wallOfColorsSmoke;

        // The burst is taken and placed now but stays inactive until the smoke lands. With yOffset
        // -8, its vertical offset becomes scaleY(-63) times the scale.
        IKIParticles particlesFallingTilePlaced = (IKIParticles) placedParticles.obtain();
        particlesFallingTilePlaced.colorize(Color.WHITE);

        particlesFallingTilePlaced.toFront();
        particlesFallingTilePlaced.setPosition(
                x2 + scaleX(35) * scale,
                y2 + scaleY(-55 + yOffset) * scale
        );
        particlesFallingTilePlaced.setLoop(false);
        particlesFallingTilePlaced.setScaleEffect(scale);

        final IKIParticles finalParticlesFallingTilePlaced = particlesFallingTilePlaced;
        finalWallOfColorsSmoke.show();
        // Same duration and easing as the falling images, so the smoke tracks the piece and the
        // burst starts as it lands.
        finalWallOfColorsSmoke.addAction(
                sequence(
                        moveTo(x2, y2, fallDuration, Interpolation.pow2In),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {

                                finalParticlesFallingTilePlaced.setActive(true);

                                finalParticlesFallingTilePlaced.show();
                                finalParticlesFallingTilePlaced.addAction(
                                        sequence(delay(1f), Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                finalParticlesFallingTilePlaced.setActive(false);
                                                finalParticlesFallingTilePlaced.setVisible(false);

                                                placedParticles.free(finalParticlesFallingTilePlaced);
                                            }
                                        })));
                            }
                        }),
                        delay(2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Deactivate and hide before freeing, so a reused effect starts
                                // hidden and inactive.
                                finalWallOfColorsSmoke.setActive(false);
                                finalWallOfColorsSmoke.setVisible(false);

                                fallingParticles.free(finalWallOfColorsSmoke);
                            }
                        })
                )
        );
    }

    /**
     * Starts the animation for one tile. The duration field of Fall is used as the landing y
     * coordinate in every moveTo below, not as a time. The fall time is always fallDuration. The
     * pending count goes up once per call that starts an animation; a tile with no texture to
     * draw leaves it as it is.
     */
    public final synchronized void startFall(
            final Fall fall
    ) {
        final Hexagon hex = fall.tile;
        final float x = fall.x;
        final float y = fall.y;
        final float duration = fall.duration;
        final boolean skullGoal = fall.skullGoal;
        // A tile that is not occupied has no owner texture, so playerTex stays null.
        TextureRegion playerTex = null;
        if (hex.isOccupied()) {
            playerTex = HexCellView.ownerTextures.get(hex.getScaleKind());
        }
        TextureRegion progTex = null;

        // Capture goals take their texture by scale kind, like owner coins. All other programs
        // look up pieceTextures by program name.
        boolean captureGoal = hex.getProgramKind() == ProgramKind.captureGoal;

        if (captureGoal) {
            progTex = HexCellView.captureTextures.get(hex.getScaleKind());
        } else {
            progTex = HexCellView.pieceTextures.get(hex.getProgramKind().getProgram().getName());
        }

        // With both textures null nothing is added and the pending count does not change. The
        // three branches cover owner only, program only, and both.
        if (playerTex != null || progTex != null) {
            if (playerTex != null && progTex == null) {
                // just a regular coin
                final Image image = new Image(playerTex);

                // Not capped like the particle scale: a cellWidth of 79.36 draws the image at 2x
                // while its particles stay at 1.
                image.setScale(baseScale * HexMetrics.cellWidth / 39.68f);

                image.setPosition(x, y);

                final HexCellView cellView = (HexCellView) hex.getViews().first();

                cellView.animating = true;

                // The action is added on a later frame, after addActor below has already put the
                // image at its start position.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        image.addAction(
                                sequence(
                                        moveTo(x, duration, fallDuration, Interpolation.pow2In),
                                        Actions.run(new FallAnimation(image, hex)),
                                        hide()
                                )
                        );
                    }
                });

                root.addActor(image);

                // Spawning particles calls toFront on them, so the widgets are raised again
                // afterwards to stay above the new effects.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        spawnParticles(hex.getScaleKind().color, x, y, x, duration, 0f);
                        stayOnTop.bringToFront();
                    }
                });

                stayOnTop.bringToFront();
            } else if (progTex != null && playerTex == null) { // just a prog piece
                final Image image = new Image(progTex);

                image.setScale(baseScale * HexMetrics.cellWidth / 39.68f);

                image.setPosition(x, y);

                final HexCellView cellView = (HexCellView) hex.getViews().first();

                cellView.animating = true;

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        image.addAction(
                                sequence(
                                        moveTo(x, duration, fallDuration, Interpolation.pow2In),
                                        Actions.run(new FallAnimation(image, hex)),
                                        hide()
                                )
                        );
                    }
                });

                root.addActor(image);

                // A plain program piece plays the skull-fall effect on the tile, with a landing
                // effect delayed 0.3 s to match the fall. A skull goal instead shatters at the
                // landing point.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (!skullGoal) {
                            SceneBoardFX fx = BoardRegistry.getBoardFx();
                            Hexagon tile = hex;
                            ((BoardParticleEffects) fx.effects.effectsByType.get(EffectType.SkullFall)).playOnTile(tile, 0f);
                            fx.effects.playSkullLanding(tile, 0.3f);
                            fx.playSfx("boardBattleAttackPotion");
                        } else {
                            BoardRegistry.getDefaultLayoutMode().run(null);
                            SceneBoardFX fx = BoardRegistry.getBoardFx();
                            float targetX = x;
                            float targetY = duration;
                            fx.board.hudView.layoutGoals();
                            fx.effectGroup.toFront();
                            EffectManager effects = fx.effects;
                            // The splash is offset right of the fall x. left spans ten scaled
                            // units per cellWidth ratio, e.g. a ratio of 1 puts it scaleX(10) left
                            // of x.
                            float splashX = targetX + scaleX(20);
                            Runnable splashCallback = fx.noOpAction;
                            ((BoardParticleEffects) effects.effectsByType.get(EffectType.LavaSplash)).playSequence(splashX, targetY, 0.3f, splashCallback);
                            float left = targetX - scaleX(HexMetrics.cellWidth / 39.68f * 10f);

                            // break the skull into an 11 x 7 grid of pieces that burst up and fall away
                            Image skull = new Image(HexCellView.pieceTextures.get("SKULL_GOAL"));
                            // Widths are truncated, so a texture that does not divide evenly into
                            // 11 by 7 loses its right and bottom strips.
                            int pieceWidth = (int) (skull.getWidth() / 11f);
                            int pieceHeight = (int) (skull.getHeight() / 7f);
                            TextureRegion[][] pieces = HexCellView.pieceTextures.get("SKULL_GOAL").split(pieceWidth, pieceHeight);
                            // Lowered before each row: row 0 gets 1.19 s and row 6 gets 0.17 s, so
                            // upper rows fade slowest.
                            float fadeTime = 1.36f;
                            for (int row = 0; row < 7; row++) {
                                fadeTime -= 0.17f;
                                for (int col = 0; col < 11; col++) {
                                    Image piece = new Image(pieces[row][col]);
                                    piece.setWidth(pieceWidth * 1.5625f);
                                    piece.setHeight(pieceHeight * 1.5625f);
                                    piece.setVisible(false);
                                    piece.setOrigin(Align.center);
                                    fx.effectGroup.addActor(piece);
                                    fx.spawnedActors.add(piece);
                                    // moveTo without a duration places the piece at once. Row 0,
                                    // the top of the texture, goes to (6 - row) = 6 rows up,
                                    // keeping the skull upright. Pieces are 1.5625 times their
                                    // split size, appear after the 0.3 s fall, and rise, pulse and
                                    // drop. Each drop takes between fadeTime and fadeTime plus 2
                                    // seconds while fading out over fadeTime.
                                    piece.addAction(
                                            sequence(
                                                    moveTo(col * pieceWidth * 1.5625f + left,
                                                            (6 - row) * pieceHeight * 1.5625f + targetY),
                                                    delay(0.3f),
                                                    show(),
                                                    moveBy(0f, scaleY(100), 0.5f, Interpolation.circleOut),
                                                    ScaleTo.scaleTo(2f, 2f, 0.2f),
                                                    ScaleTo.scaleTo(1f, 1f, 0.2f),
                                                    ScaleTo.scaleTo(2.5f, 2.5f, 0.2f),
                                                    parallel(
                                                            moveBy(0f, scaleY(-120), MathUtils.random(2f) + fadeTime,
                                                                    Interpolation.pow2In),
                                                            fadeOut(fadeTime)
                                                    ),
                                                    hide()
                                            )
                                    );
                                }
                            }
                            fx.effectGroup.toFront();
                            fx.playSfx("boardExplosion");
                            fx.playSfx("skullScream");
                        }
                    }
                });

                // Program pieces use the cell view's x for their particles, not fall.x, with a -8
                // offset on the landing burst.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        spawnParticles(Color.DARK_GRAY, ((Actor) hex.getViews().first()).getX(), y,
                                ((Actor) hex.getViews().first()).getX(), duration, -8f);
                        stayOnTop.bringToFront();
                    }
                });

                stayOnTop.bringToFront();
            } else if (playerTex != null && progTex != null) { // mixed layer
                final Image p1 = new Image(playerTex);
                final Image pp = new Image(progTex);

                float scale = baseScale * HexMetrics.cellWidth / 39.68f;
                p1.setScale(scale);
                pp.setScale(scale);

                // The coin starts scaleY(14) below y at the cell view's x. The program piece sits
                // slightly right and above it; both keep this spacing as they fall.
                p1.setPosition(((Actor) hex.getViews().first()).getX(), y - scaleY(14));
                pp.setPosition(x + scaleX(1), y + scaleY(2));

                final HexCellView cellView = (HexCellView) hex.getViews().first();

                cellView.animating = true;

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        p1.addAction(
                                sequence(
                                        moveTo(((Actor) hex.getViews().first()).getX(), duration, fallDuration, Interpolation.pow2In),
                                        Actions.run(new FallAnimation(p1, pp, hex)),
                                        hide()
                                )
                        );

                        // Same fallDuration as p1, so both land together. Only p1 carries the
                        // FallAnimation that queues both and lowers the count.
                        pp.addAction(
                                sequence(
                                        moveTo(x + scaleX(1), duration + scaleY(8), fallDuration, Interpolation.pow2In),
                                        hide()
                                )
                        );
                    }
                });

                root.addActor(p1);
                root.addActor(pp);

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        spawnParticles(hex.getScaleKind().color, ((Actor) hex.getViews().first()).getX(), y,
                                ((Actor) hex.getViews().first()).getX(), duration, -8f);
                        stayOnTop.bringToFront();
                    }
                });

                stayOnTop.bringToFront();
            }
            // Raised once per fall that added images, whatever branch ran.
            ++pendingFalls;
        }
    }


    /**
     * Runs the callback at once if nothing is pending, so a caller that registers after every fall
     * has landed is still called.
     */
    public final synchronized void setOnComplete(Callback onComplete) {
        this.onComplete = onComplete;

        if (pendingFalls == 0) {
            this.onComplete.run(null);
        }
    }

    /**
     * Does not stop actions already running. Their FallAnimation still decrements later and can
     * take the count below zero.
     */
    public final synchronized void reset() {
        pendingFalls = 0;
        onComplete = Callback.NOOP;
    }
}

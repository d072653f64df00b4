/*
 * Plays one-shot particle effects on a hexagon board. Each call takes an IKIParticles actor from a
 * ParticlesPool, places it, turns looping off and makes it visible. It then attaches a scene2d
 * action sequence that hides the actor and frees it back to the pool after a fixed lifetime.
 * Tile-based methods place the actor from the first view of a Hexagon plus fractions of
 * HexMetrics.paddedWidth and paddedHeight. Many also scale the effect by 0.64 ×
 * HexMetrics.cellWidth / 39.68, capped at 1. Some start later, either through a delay action or
 * through a DelayedPlayback posted to the render thread, and run a callback right after the show
 * step.
 */
package com.valretia.dragonscales3.boards.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.ParticlesPool;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.extra.Callback;

public final class BoardParticleEffects extends BoardEffect {
    /**
     * Shared by every method here and by DelayedPlayback, which frees through owner.pool. Each
     * obtain in this class is paired with a free at the end of the action sequence attached to the
     * same actor, so an actor returns to the pool only once its actions have been acted through.
     */
    protected final ParticlesPool pool;
    /**
     * resourceId must be an IKIParticles or the cast throws ClassCastException; when this
     * constructor runs through EffectType.create, that failure is caught there and the effect
     * comes back null.
     */
    public BoardParticleEffects(Object resourceId, Group overlay) {
        super(resourceId, overlay);
        pool = new ParticlesPool((IKIParticles)resourceId, overlay);
    }

    @Override
    public final void releaseAll() {
        pool.releaseAll();
    }
    /**
     * The actor goes at 0.42 of the padded width and half the padded height from the view origin:
     * with paddedWidth 100, paddedHeight 80 and the view at (200, 300) it lands at (242, 340).
     * Showing and the callback both happen from actions, so neither runs inside this call; the
     * actor is freed 2 s after the callback.
     */
    public final void playOnViewWithCallback(Hexagon target, final Runnable callback) {
        final float centerX;
        final float centerY;
        {
            // Only the hexagon's first view is used, and it must be a HexCellView or the cast
            // throws ClassCastException.
            HexCellView view = (HexCellView)target.getViews().first();
            centerX = view.getX() + HexMetrics.paddedWidth * 0.42f;
            centerY = view.getY() + HexMetrics.paddedHeight * 0.5f;
        }
        final IKIParticles particles = (IKIParticles)pool.obtain();
        particles.setPosition(centerX, centerY);
        // The zero delay still turns the show step into an action, so the actor is started when
        // the stage next acts it, and the callback after it comes only once it has been shown.
        particles.addAction(Actions.sequence(Actions.delay(0.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setLoop(false);
                particles.setActive(true);
                particles.show();
                particles.setVisible(true);
            }
        }), Actions.run(callback),
                Actions.delay(2.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // The actor is hidden before it goes back, and every caller here repositions it
                // and sets it visible again after obtaining it.
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }
    /**
     * The position is resolved now, but playback is deferred through playDelayedAt with the shared
     * noop Runnable.
     */
    public final void playWithDelay(Hexagon tile, float delay) {
        float centerX;
        float centerY;
        {
            HexCellView view = (HexCellView)tile.getViews().first();
            centerX = view.getX() + HexMetrics.paddedWidth * 0.42f;
            centerY = view.getY() + HexMetrics.paddedHeight * 0.5f;
        }
        // The delay counts from when the posted DelayedPlayback runs and adds its sequence, not
        // from this call.
        playDelayedAt(centerX, centerY, delay, noop);
    }

    public final void showCentered(float x, float y) {
        final IKIParticles particles = (IKIParticles)pool.obtain();
        // With a 200×100 actor this gives (960 − 100 + 100, 600 − 50 + 70) = (960, 620): the
        // height term nets out to 0.2 of the actor's height above 600.
        particles.setPosition(960.0f - particles.getWidth() * 0.5f + 100.0f, 600.0f - particles.getHeight() * 0.5f + particles.getHeight() * 0.7f);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        // Setup here is done directly rather than in an action, so the effect is visible at once
        // and lasts 2 s.
        particles.addAction(Actions.sequence(Actions.delay(2.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    /**
     * toFront makes the actor the last child of its parent so it draws above its siblings. It
     * glides from (x, y) to (targetX, targetY) in 0.35 s and lingers 0.5 s, for 0.85 s before
     * release.
     */
    public final void playMoving(float x, float y, float targetX, float targetY) {
        final IKIParticles particles = (IKIParticles)pool.obtain();
        particles.setPosition(x, y);
        particles.toFront();
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(Actions.sequence(Actions.moveTo(targetX, targetY, 0.35f), Actions.delay(0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    /**
     * The actor is placed at the tile centre moved right by SceneScaling.scaleX(10) and up by
     * SceneScaling.scaleY(35), so it sits above the tile. It lives 1.4 s.
     */
    public final void playAboveTile(Hexagon target) {
        final float centerX;
        final float centerY;
        float currentScale;
        {
            HexCellView view = (HexCellView)target.getViews().first();
            centerX = view.getX() + HexMetrics.paddedWidth * 0.5f;
            centerY = view.getY() + HexMetrics.paddedHeight * 0.5f;
        }
        {
            // The scale is exactly 1 when cellWidth is 62 (0.64 × 62 = 39.68) and shrinks linearly
            // below that, so cellWidth 31 gives 0.5. Larger cells give more than 1, which the
            // Math.min below caps.
            currentScale = 0.64f * HexMetrics.cellWidth / 39.68f;
        }
        final float effectX = centerX + SceneScaling.scaleX(10f);
        final float effectY = centerY + SceneScaling.scaleY(35f);
        final IKIParticles particles = (IKIParticles)pool.obtain();
        final float scaleToUse = Math.min(1f, currentScale);
        particles.setPosition(effectX, effectY);
        particles.setScaleEffect(scaleToUse);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(Actions.sequence(Actions.delay(1.4f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    /**
     * Uses the same start point and scale as playAboveTile, then moves over 1.0 s to
     * SceneScaling.scaleX(40) left of and scaleY(18) above (targetX, targetY). It then waits 4.4
     * s, so the actor is held 5.4 s in all.
     */
    public final void playMovingTo(Hexagon source, float targetX, float targetY) {
        final float centerX;
        final float centerY;
        float currentScale;
        {
            HexCellView view = (HexCellView)source.getViews().first();
            centerX = view.getX() + HexMetrics.paddedWidth * 0.5f;
            centerY = view.getY() + HexMetrics.paddedHeight * 0.5f;
        }
        {
            currentScale = 0.64f * HexMetrics.cellWidth / 39.68f;
        }
        final float effectX = centerX + SceneScaling.scaleX(10f);
        final float effectY = centerY + SceneScaling.scaleY(35f);
        final IKIParticles particles = (IKIParticles)pool.obtain();
        final float scaleToUse = Math.min(1f, currentScale);
        particles.setPosition(effectX, effectY);
        particles.toFront();
        particles.setScaleEffect(scaleToUse);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(Actions.sequence(Actions.moveTo(targetX - SceneScaling.scaleX(40f), targetY + SceneScaling.scaleY(18f), 1.0f),
                Actions.delay(4.4f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    /**
     * The cell-based capped scale is applied at an arbitrary point, and the actor lives 2.4 s.
     */
    public final void playFadeAt(float x, float y) {
        final float currentScale = 0.64f * HexMetrics.cellWidth / 39.68f;
        final IKIParticles particles = (IKIParticles)pool.obtain();
        particles.setPosition(x, y);
        particles.setScaleEffect(Math.min(1f, currentScale));
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(Actions.sequence(Actions.delay(2.4f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    /**
     * Only the tile's horizontal centre is used. The actor is centred on it, moved 20 right and
     * set at the fixed height 1000: a tile centre of x 300 with a 100-wide actor gives x 270.
     */
    public final void showAboveBoard(Hexagon tile) {
        float tileX = ((HexCellView)tile.getViews().first()).getX() + HexMetrics.paddedWidth * 0.5f;
        final IKIParticles particles = (IKIParticles)pool.obtain();
        particles.setPosition(tileX - particles.getWidth() * 0.5f + 20.0f, 1000.0f);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(Actions.sequence(Actions.delay(2.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    /**
     * The actor is centred on the tile horizontally, moved 5 left and set at y 0. It is held 2.5
     * s.
     */
    public final void playBelowBoard(Hexagon tile) {
        float tileX = ((HexCellView)tile.getViews().first()).getX() + HexMetrics.paddedWidth * 0.5f;
        final IKIParticles particles = (IKIParticles)pool.obtain();
        particles.setPosition(tileX - particles.getWidth() * 0.5f - 5.0f, 0.0f);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(Actions.sequence(Actions.delay(2.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    /**
     * Placement and the 2.5 s lifetime match playBelowBoard.
     */
    public final void playFromBottom(Hexagon tile) {
        float tileX = ((HexCellView)tile.getViews().first()).getX() + HexMetrics.paddedWidth * 0.5f;
        final IKIParticles particles = (IKIParticles)pool.obtain();
        particles.setPosition(tileX - particles.getWidth() * 0.5f - 5.0f, 0.0f);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(Actions.sequence(Actions.delay(2.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    /**
     * Follows the same steps as playOnViewWithCallback but at a quarter of the padded width, with
     * the shared noop as callback.
     */
    public final void playOnTile(Hexagon tile, float unused) {
        final float centerX;
        final float centerY;
        {
            HexCellView view = (HexCellView)tile.getViews().first();
            centerX = view.getX() + HexMetrics.paddedWidth * 0.25f;
            centerY = view.getY() + HexMetrics.paddedHeight * 0.5f;
        }
        final Runnable callback = noop;
        final IKIParticles particles = (IKIParticles)pool.obtain();
        particles.setPosition(centerX, centerY);
        particles.addAction(Actions.sequence(Actions.delay(0.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setLoop(false);
                particles.setActive(true);
                particles.show();
                particles.setVisible(true);
            }
        }), Actions.run(callback),
                Actions.delay(2.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    /**
     * Same start point, scale and move target as playMovingTo, but the move takes 0.5 s and the
     * hold 1.4 s, for 1.9 s before release.
     */
    public final void playToward(Hexagon source, float targetX, float targetY) {
        final float centerX;
        final float centerY;
        float currentScale;
        {
            HexCellView view = (HexCellView)source.getViews().first();
            centerX = view.getX() + HexMetrics.paddedWidth * 0.5f;
            centerY = view.getY() + HexMetrics.paddedHeight * 0.5f;
        }
        {
            currentScale = 0.64f * HexMetrics.cellWidth / 39.68f;
        }
        final float effectX = centerX + SceneScaling.scaleX(10f);
        final float effectY = centerY + SceneScaling.scaleY(35f);
        final IKIParticles particles = (IKIParticles)pool.obtain();
        final float scaleToUse = Math.min(1f, currentScale);
        particles.setPosition(effectX, effectY);
        particles.toFront();
        particles.setScaleEffect(scaleToUse);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(Actions.sequence(Actions.moveTo(targetX - SceneScaling.scaleX(40f), targetY + SceneScaling.scaleY(18f), 0.5f),
                Actions.delay(1.4f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    /**
     * The actor is shown 0.3 s after the stage first acts its sequence. The callback runs right
     * after that, and the actor is released 3.5 s later.
     */
    public final void playSequence(float x, float y, float unused, final Runnable callback) {
        final IKIParticles particles = (IKIParticles)pool.obtain();
        particles.setPosition(x, y);
        particles.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setLoop(false);
                particles.setActive(true);
                particles.show();
                particles.setVisible(true);
            }
        }), Actions.run(callback),
                Actions.delay(3.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    /**
     * Resolves the same 0.42 and 0.5 point as playOnViewWithCallback and hands it on with a fixed
     * 0.6 s delay.
     */
    public final void playTimed(Hexagon tile, float unused, Runnable callback) {
        float centerX;
        float centerY;
        {
            HexCellView view = (HexCellView)tile.getViews().first();
            centerX = view.getX() + HexMetrics.paddedWidth * 0.42f;
            centerY = view.getY() + HexMetrics.paddedHeight * 0.5f;
        }
        playDelayedAt(centerX, centerY, 0.6f, callback);
    }

    /**
     * The actor is taken from the pool and placed now, but its actions are added only when
     * Gdx.app.postRunnable runs the DelayedPlayback on the render thread.
     */
    private void playDelayedAt(float x, float y, final float delay, final Runnable callback) {
        final IKIParticles particles = (IKIParticles)pool.obtain();
        particles.setPosition(x, y);
        Gdx.app.postRunnable(new DelayedPlayback(this, particles, delay, callback));
    }

    /**
     * Both ends use the same offset from their view's origin, SceneScaling (70, 60) times the
     * capped scale. The trail therefore runs between matching points of the two tiles in 0.7 s and
     * then holds 2 s.
     */
    public final void playBetweenViews(Hexagon tile1, Hexagon tile2, float unused) {
        float currentScale = 0.64f * HexMetrics.cellWidth / 39.68f;
        currentScale = Math.min(1f, currentScale);
        HexCellView from = (HexCellView)tile1.getViews().first();
        HexCellView to = (HexCellView)tile2.getViews().first();
        final IKIParticles particles = (IKIParticles)pool.obtain();
        particles.setScaleEffect(currentScale);
        particles.setPosition(from.getX() + SceneScaling.scaleX(70f) * currentScale, from.getY() + SceneScaling.scaleY(60f) * currentScale);
        float targetX = to.getX() + SceneScaling.scaleX(70f) * currentScale;
        float targetY = to.getY() + currentScale * SceneScaling.scaleY(60f);
        particles.setLoop(false);
        particles.setActive(true);
        particles.setVisible(true);
        // Drops any actions still on the pooled actor before adding this sequence, so only this
        // sequence moves and frees it.
        particles.clearActions();
        particles.addAction(Actions.sequence(Actions.moveTo(targetX, targetY, 0.7f), Actions.delay(2.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    /**
     * The actor is centred horizontally on x, with its bottom 0.2 of its height above y (y − 0.5h
     * + 0.7h): height 100 at y 500 gives 520. The callback receives null 1 s after the start, and
     * the actor is freed 1 s after that.
     */
    public final void playAndNotify(float x, float y, final Callback callback) {
        final IKIParticles particles = (IKIParticles)pool.obtain();
        particles.setPosition(x - particles.getWidth() * 0.5f, y - particles.getHeight() * 0.5f + particles.getHeight() * 0.7f);
        particles.setLoop(false);
        particles.setActive(true);
        particles.setVisible(true);
        particles.clearActions();
        particles.addAction(Actions.sequence(Actions.delay(1.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                callback.run(null);
            }
        }), Actions.delay(1.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    /**
     * The burst goes exactly at the tile centre with the capped scale and lasts 1.4 s.
     */
    public final void playMinorBurst(Hexagon tile) {
        float centerX;
        float centerY;
        {
            HexCellView view = (HexCellView)tile.getViews().first();
            centerX = view.getX() + HexMetrics.paddedWidth * 0.5f;
            centerY = view.getY() + HexMetrics.paddedHeight * 0.5f;
        }
        final float currentScale = 0.64f * HexMetrics.cellWidth / 39.68f;
        final float effectX = 0.0f + centerX;
        final float effectY = 0.0f + centerY;
        final IKIParticles particles = (IKIParticles)pool.obtain();
        particles.setPosition(effectX, effectY);
        particles.setScaleEffect(Math.min(1f, currentScale));
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(Actions.sequence(Actions.delay(1.4f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    public final void flashOnTrigger(Hexagon tile) {
        flashOnView(tile);
    }

    /**
     * Targets the centre of the first view. flashOnTrigger and flashOnGold both land here, so all
     * three share flashAt's placement and timing.
     */
    public final void flashOnView(Hexagon target) {
        HexCellView view = (HexCellView)target.getViews().first();
        float centerX = view.getX() + HexMetrics.paddedWidth * 0.5f;
        float centerY = view.getY() + HexMetrics.paddedHeight * 0.5f;
        flashAt(centerX, centerY);
    }

    /**
     * Has the shortest lifetime in this class, 0.4 s, with the capped cell scale. Every flash
     * method ends up here.
     */
    private void flashAt(float x, float y) {
        final IKIParticles particles = (IKIParticles)pool.obtain();
        final float scaleToUse = Math.min(1f, 0.64f * HexMetrics.cellWidth / 39.68f);
        particles.setPosition(x, y);
        particles.setScaleEffect(scaleToUse);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(Actions.sequence(Actions.delay(0.4f), Actions.run(new Runnable() {
            @Override
            public void run() {
                particles.setVisible(false);
                pool.free(particles);
            }
        })));
    }

    public final void flashAtPoint(float x, float y) {
        flashAt(x, y);
    }

    public final void flashOnGold(Hexagon tile) {
        flashOnView(tile);
    }
}

/*
 * Plays pooled particle emitters of one kind on the board layer, either at fixed scene coordinates
 * or relative to the first view of a Hexagon. The constructor builds a ParticlesPool from the
 * payload, which must be an IKIParticles, and from the target Group. Each play method obtains an
 * emitter, places it and starts it without looping. It then queues a scene2d action sequence whose
 * last step hides the emitter and frees it back to the pool. onFinish hands the whole pool to
 * releaseAll.
 */
package com.valretia.dragonscales.boards.effects2;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.ParticlesPool;
import com.valretia.dragonscales.scenes.extra.SceneScaling;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.hide;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public final class ParticleEffects extends BoardEffect {

    /**
     * All play methods share this pool, and each emitter taken from it goes back in the final step
     * of its action sequence.
     */
    protected ParticlesPool particlePool;

    public ParticleEffects(Object object, Group group) {
        // If the registered payload is not an IKIParticles this cast throws, and
        // EffectType.createEffect catches that and yields null.
        particlePool = new ParticlesPool((IKIParticles) object, group);
    }

    @Override
    public final void onFinish() {
        particlePool.releaseAll();
    }

    /**
     * Placement depends on the emitter's own size, so a 200x100 emitter lands at x = 960 - 100 =
     * 860 and y = 600 - 50 + 70 = 620.
     */
    public final void playAtCenter(float dX, float dY) {
        final IKIParticles particles = particlePool.obtain();
        // Around the screen center, raised by 70% of the effect's height
        particles.setPosition(960.0f - particles.getWidth() * 0.5f, 600.0f - particles.getHeight() * 0.5f + particles.getHeight() * 0.7f);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        // The free runs only after the two-second delay and the hide, so the emitter stays out of
        // the pool for as long as it is shown.
        particles.addAction(sequence(delay(2), hide(), run(new Runnable() {
            @Override
            public void run() {
                particlePool.free(particles);
            }
        })));
    }

    /**
     * Moves the emitter from (x, y) to (targetX, targetY) over 0.7 seconds, and moveTo places its
     * bottom-left corner on the target.
     */
    public final void playMoving(float x, float y, float targetX, float targetY, float dimension) {
        final IKIParticles particles = particlePool.obtain();
        particles.setPosition(x, y);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        // The effect is hidden when the move ends and only then goes back to the pool.
        particles.addAction(sequence(moveTo(targetX, targetY, 0.7f), hide(), run(new Runnable() {
            @Override
            public void run() {
                particlePool.free(particles);
            }
        })));
    }

    /**
     * The emitter is placed at once but starts only 0.5 seconds later, inside the sequence. The
     * caller's runnable runs right after that start, and the emitter is freed two seconds later.
     */
    public final void playWithCallback(float x, float y, float dimension, final Runnable runnable) {
        final IKIParticles particles = particlePool.obtain();

        particles.setPosition(x, y);


        particles.addAction(sequence(delay(0.5f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        particles.setLoop(false);
                        particles.setActive(true);
                        particles.show();
                        particles.setVisible(true);
                    }
                }),
                run(runnable),
                delay(2), hide(),
                run(new Runnable() {
                    @Override
                    public void run() {
                        particlePool.free(particles);
                    }
                })));
    }

    public final void playAtView(Hexagon hexagon) {
        // Shrink the effect to fit the cell width, never enlarge it
        float minScale = Math.min(1f, (HexMetrics.cellWidth * 0.64f) / 39.68f);
        // Only the first view of the hexagon is used, and the cast throws unless it is a
        // HexCellView.
        final HexCellView view = (HexCellView) hexagon.getViews().first();

        final IKIParticles particles = particlePool.obtain();
        particles.setScaleEffect(minScale);
        // The offsets grow and shrink with the effect, so at scale 0.5 the emitter sits 35 units
        // right of the view's corner and 30 units above it.
        particles.setPosition(view.getX() + 70f * minScale, view.getY() + minScale * 60f);
        particles.setLoop(false);
        particles.setActive(true);
        particles.setVisible(true);
        // Clearing first leaves this new sequence as the only action on the emitter.
        particles.clearActions();
        particles.addAction(sequence(delay(2), hide(), run(new Runnable() {
            @Override
            public void run() {
                particlePool.free(particles);
            }
        })));
    }

    /**
     * Places the emitter at the view's left edge, half a padded cell height up, and starts it
     * through the sequence with no delay. The callback runs as the emitter starts, and the emitter
     * is freed two seconds later.
     */
    public final void playAtViewTimed(Hexagon hexagon, float duration) {
        final HexCellView hexCellView = (HexCellView) hexagon.getViews().first();

        final float x = hexCellView.getX();
        final float y = hexCellView.getY();

        float finalX = x;
        float finalY = y + HexMetrics.paddedHeight * 0.5f;
        // The callback is read here, at call time, so changing it afterwards does not change which
        // runnable fires.
        final Runnable runnable = callback;

        final IKIParticles particles = particlePool.obtain();

        particles.setPosition(finalX, finalY);

        // The emitter starts when the stage acts on the sequence, not during this call.
        particles.addAction(sequence(delay(0.0f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        particles.setLoop(false);
                        particles.setActive(true);
                        particles.show();
                        particles.setVisible(true);
                    }
                }),
                run(runnable),
                delay(2), hide(),
                run(new Runnable() {
                    @Override
                    public void run() {
                        particlePool.free(particles);
                    }
                })));
    }

    /**
     * Starts from the cell center, shifted by 10 and 35 scaled units, and shrinks the same way as
     * playAtView. It then moves over one second to the target, offset 40 scaled units left and 18
     * up, and waits 4.4 seconds before it is freed.
     */
    public final void playMovingToward(Hexagon hexagon, float targetX, float targetY) {
        final HexCellView hexCellView = (HexCellView) hexagon.getViews().first();

        final float x = hexCellView.getX() + HexMetrics.paddedWidth * 0.5f;
        final float y = hexCellView.getY() + HexMetrics.paddedHeight * 0.5f;

        float finalX = x + SceneScaling.scaleX(10f);
        float finalY = y + SceneScaling.scaleY(35f);

        final IKIParticles particles = particlePool.obtain();
        float minScale = Math.min(1f, (HexMetrics.cellWidth * 0.64f) / 39.68f);
        particles.setPosition(finalX, finalY);
        // toFront draws the emitter above the other actors in its group while it travels.
        particles.toFront();
        particles.setScaleEffect(minScale);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(sequence(moveTo(targetX - SceneScaling.scaleX(40f), targetY + SceneScaling.scaleY(18f), 1), delay(4.4F), hide(), run(new Runnable() {
            @Override
            public void run() {
                particlePool.free(particles);
            }
        })));
    }

    /**
     * Uses the same start-then-runnable sequence as playWithCallback but with no initial delay. It
     * places the emitter at 42% of the padded width and half the padded height from the view's
     * corner.
     */
    public final void playAtViewCallback(Hexagon hexagon, Runnable runnable) {
        final HexCellView view = (HexCellView) hexagon.getViews().first();

        float finalX = view.getX() + HexMetrics.paddedWidth * 0.42f;
        float finalY = view.getY() + HexMetrics.paddedHeight * 0.5f;

        final IKIParticles particles = particlePool.obtain();

        particles.setPosition(finalX, finalY);

        particles.addAction(sequence(delay(0.0f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        particles.setLoop(false);
                        particles.setActive(true);
                        particles.show();
                        particles.setVisible(true);
                    }
                }),
                run(runnable),
                delay(2), hide(),
                run(new Runnable() {
                    @Override
                    public void run() {
                        particlePool.free(particles);
                    }
                })));
    }

    /**
     * Same placement as playAtCenter, moved 100 units right, so a 200x100 emitter lands at (960,
     * 620).
     */
    public final void playAtCenterOffset(float dX, float dY) {
        final IKIParticles particles = particlePool.obtain();
        particles.setPosition(960.0f - particles.getWidth() * 0.5f + 100.0f, 600.0f - particles.getHeight() * 0.5f + particles.getHeight() * 0.7f);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(sequence(delay(2), hide(), run(new Runnable() {
            @Override
            public void run() {
                particlePool.free(particles);
            }
        })));
    }

    /**
     * Same scaling, offsets and two-second lifetime as playAtView.
     */
    public final void playAtViewScaled(Hexagon hexagon) {
        float minScale = Math.min(1f, (HexMetrics.cellWidth * 0.64f) / 39.68f);
        final HexCellView view = (HexCellView) hexagon.getViews().first();

        final IKIParticles particles = particlePool.obtain();
        particles.setScaleEffect(minScale);
        particles.setPosition(view.getX() + 70f * minScale, view.getY() + minScale * 60f);
        particles.setLoop(false);
        particles.setActive(true);
        particles.setVisible(true);
        particles.clearActions();
        particles.addAction(sequence(delay(2), hide(), run(new Runnable() {
            @Override
            public void run() {
                particlePool.free(particles);
            }
        })));
    }

    /**
     * Places the emitter like playAtViewCallback, but takes its runnable from callback at call
     * time and waits 0.3 seconds before starting the emitter and running it.
     */
    public final void playTimedAtView(Hexagon hexagon, float duration) {
        final HexCellView view = (HexCellView) hexagon.getViews().first();

        float finalX = view.getX() + HexMetrics.paddedWidth * 0.42f;
        float finalY = view.getY() + HexMetrics.paddedHeight * 0.5f;
        final Runnable runnable = callback;

        final IKIParticles particles = particlePool.obtain();

        particles.setPosition(finalX, finalY);

        particles.addAction(sequence(delay(0.3f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        particles.setLoop(false);
                        particles.setActive(true);
                        particles.show();
                        particles.setVisible(true);
                    }
                }),
                run(runnable),
                delay(2), hide(),
                run(new Runnable() {
                    @Override
                    public void run() {
                        particlePool.free(particles);
                    }
                })));
    }

    /**
     * Centers the emitter on the cell's column plus 20 units and fixes y at 1000 whatever the
     * cell's own y. For a cell at x 300 with paddedWidth 80 and a 100-wide emitter, x = 300 + 40 -
     * 50 + 20 = 310.
     */
    public final void playAboveView(Hexagon hexagon) {
        final float x = ((HexCellView) hexagon.getViews().first()).getX();
        float finalX = x + HexMetrics.paddedWidth * 0.5f;
        final IKIParticles particles = particlePool.obtain();
        particles.setPosition(finalX - particles.getWidth() * 0.5f + 20, 1000.0f);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(sequence(delay(2), hide(), run(new Runnable() {
            @Override
            public void run() {
                particlePool.free(particles);
            }
        })));
    }

    /**
     * Centers the emitter on the cell's column minus 5 units, at y 0, and keeps it for 2.5 seconds
     * before freeing it.
     */
    public final void playBelowView(Hexagon hexagon) {
        final float x = ((HexCellView) hexagon.getViews().first()).getX();
        float finalX = x + HexMetrics.paddedWidth * 0.5f;
        final IKIParticles particles = particlePool.obtain();
        particles.setPosition(finalX - particles.getWidth() * 0.5f - 5, 0.0f);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(sequence(delay(2.5f), hide(), run(new Runnable() {
            @Override
            public void run() {
                particlePool.free(particles);
            }
        })));
    }

    /**
     * Same placement and 2.5-second lifetime as playBelowView.
     */
    public final void playBelowViewLate(Hexagon hexagon) {
        final float x = ((HexCellView) hexagon.getViews().first()).getX();
        float finalX = x + HexMetrics.paddedWidth * 0.5f;
        final IKIParticles particles = particlePool.obtain();
        particles.setPosition(finalX - particles.getWidth() * 0.5f - 5, 0.0f);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(sequence(delay(2.5f), hide(), run(new Runnable() {
            @Override
            public void run() {
                particlePool.free(particles);
            }
        })));
    }

    /**
     * Puts the emitter's corner at the cell center, scaled like playAtView, and frees it after 0.4
     * seconds, the shortest lifetime in this class. EffectManager.playTriggerActivated uses this
     * method.
     */
    public final void playNearView(Hexagon hexagon) {
        final HexCellView view = (HexCellView) hexagon.getViews().first();

        float finalX = view.getX() + HexMetrics.paddedWidth * 0.5f;
        float finalY = view.getY() + HexMetrics.paddedHeight * 0.5f;

        final IKIParticles particles = particlePool.obtain();
        float minScale = Math.min(1f, (HexMetrics.cellWidth * 0.64f) / 39.68f);

        particles.setPosition(finalX, finalY);
        particles.setScaleEffect(minScale);

        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);

        particles.addAction(sequence(delay(0.4f), hide(), run(new Runnable() {
            @Override
            public void run() {
                particlePool.free(particles);
            }
        })));
    }

    /**
     * Delegates to playNearView, so it gets the same placement and the same 0.4-second lifetime.
     */
    public final void playAtViewDefault(Hexagon hexagon) {
        playNearView(hexagon);
    }

    /**
     * Uses the same scaled offset from the cell center as playMovingToward, but the emitter stays
     * in place and is freed after 1.4 seconds.
     */
    public final void playAboveViewDelayed(Hexagon hexagon) {

        final HexCellView view = (HexCellView) hexagon.getViews().first();

        final float x = view.getX() + HexMetrics.paddedWidth * 0.5f;
        final float y = view.getY() + HexMetrics.paddedHeight * 0.5f;


        float finalX = x + SceneScaling.scaleX(10f);
        float finalY = y + SceneScaling.scaleY(35f);

        final IKIParticles particles = particlePool.obtain();
        float minScale = Math.min(1f, (HexMetrics.cellWidth * 0.64f) / 39.68f);

        particles.setPosition(finalX, finalY);
        particles.setScaleEffect(minScale);
        particles.setLoop(false);
        particles.setActive(true);
        particles.show();
        particles.setVisible(true);
        particles.addAction(sequence(delay(1.4f), hide(), run(new Runnable() {
            @Override
            public void run() {
                particlePool.free(particles);
            }
        })));
    }
}

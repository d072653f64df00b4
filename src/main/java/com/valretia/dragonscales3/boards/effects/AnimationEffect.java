/*
 * Plays pooled frame animations either over one hexagon cell of a board or at a fixed point of the
 * stage. Each play takes an animation from a pool built on the prototype given to the constructor,
 * then sets its scale, position and visibility. It then queues a scene2d action sequence whose
 * later steps hand the animation back to the pool. Both cell methods go through playTimed, which
 * sizes the effect from HexMetrics and places it relative to the cell's first view, while
 * showCentered ignores the board.
 */
package com.valretia.dragonscales3.boards.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIAnimation;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.AnimationPool;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.HexCellView;

public class AnimationEffect extends BoardEffect {

    /**
     * Shared with TintedAnimationEffect, which obtains from and frees into this same pool.
     */
    protected final AnimationPool animationPool;

    public AnimationEffect(Object object, Group group){
        super(object,group);
        // The prototype must be an IKIAnimation; any other object makes this cast throw
        // ClassCastException.
        animationPool = new AnimationPool( (IKIAnimation)object, group);
    }

    // Always plays for one second without delay; the timing arguments are not used
    public final void playOnViewDelayed(Hexagon hex, float delay, float duration){
        playTimed(hex, 1f, 0, noop);
    }

    /**
     * Keeps the animation hidden for startDelay seconds, shows it for frameDuration seconds,
     * returns it to the pool, then runs finalRunnable.
     */
    private void playTimed(Hexagon hexagon, float frameDuration, float startDelay, Runnable finalRunnable){

        // The effect is scaled with the cell width; when HexMetrics.cellWidth is 39.68 the scale is
        // exactly .64.
        final float scale = (.64f*HexMetrics.cellWidth/39.68f);
        final float LEFT_FX_OFFSET = .55f;
        final float TOP_FX_OFFSET = .3f;

        HexCellView view = (HexCellView) hexagon.getViews().first();
        final IKIAnimation animation = animationPool.obtain();
        // Centers the overhang of the scaled widest frame past the padded cell with 55% of it to
        // the left: for example, a scaled width of 100 and a paddedWidth of 60 leave 40 extra, so
        // x = view.getX() - 22.
        float x = view.getX() - (animation.getMaxFrameWidth() * scale - HexMetrics.paddedWidth) * LEFT_FX_OFFSET;
        // Only 30% of the vertical overhang goes below the cell, so the effect reaches further
        // above the cell than below it.
        float y = view.getY() - (animation.getMaxFrameHeight() * scale- HexMetrics.paddedHeight) * TOP_FX_OFFSET;
        animation.setScale(scale);
        animation.setPosition(x, y);
        animation.reset();
        animation.toFront();
        // The animation stays hidden until the sequence reaches show, and it is reset again inside
        // the sequence so frame playback starts when it appears rather than when it was queued.
        animation.setVisible(false);
        animation.addAction(
                Actions.sequence(
                        Actions.delay(startDelay),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                animation.reset();
                            }
                        }),
                        Actions.show(),
                        Actions.delay(frameDuration),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                animationPool.free(animation);
                            }
                        }),
                        Actions.run(finalRunnable),
                        Actions.hide()
                )
        );
    }







    /**
     * Has nothing to release, because each animation goes back to the pool at the end of its own
     * action sequence.
     */
    @Override
    public final void releaseAll() {

    }

    // Always plays for one second without delay; the timing argument is not used
    public final void playOnView(Hexagon hex, float totalTime){
        playTimed(hex, 1f, 0, noop);
    }

    /**
     * Centers the largest frame on (960, 600) at 20% alpha, drifts it up 50 units in 0.2 s, holds
     * it for 1.1 s, then runs completion and frees it.
     */
    public final void showCentered(float x, float y, final Runnable completion) {
        final IKIAnimation animation = animationPool.obtain();
        animation.setPosition(960-animation.getMaxFrameWidth()*.5f, 600-animation.getMaxFrameHeight()*.5f);
        animation.reset();
        // Drops any actions left on a pooled instance from its earlier use, so they do not run
        // alongside the new sequence.
        animation.clearActions();
        animation.toFront();
        animation.setColor(new Color(1,1,1,.2f));
        animation.setVisible(true);
        animation.addAction(Actions.sequence(
                Actions.moveBy(0, 50, .2f),
                Actions.delay(1.1f),
                Actions.run(completion),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        animationPool.free(animation);
                    }
                }),
                Actions.hide()));
    }



}

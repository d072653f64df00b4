/*
 * Plays a pooled IKIAnimation actor as a timed scene2d effect, either over a hex cell or near a
 * fixed screen point. Each public method obtains an actor from animationPool, positions and resets
 * it, then attaches an action sequence that shows it, waits and returns it to the pool, so callers
 * only trigger the effect and never hold the actor. The cell-based methods both go through
 * playTimed with the inherited finishAction as the completion callback.
 */
package com.valretia.dragonscales.boards.effects2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIAnimation;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.AnimationPool;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;

public class AnimationEffect extends BoardEffect {
    protected AnimationPool animationPool;

    /**
     * The object argument is cast to IKIAnimation here, so any other type fails with a
     * ClassCastException at construction; the pool is shared with TintedAnimationEffect.
     */
    public AnimationEffect(Object object, Group group) {
        animationPool = new AnimationPool((IKIAnimation) object, group);
    }



    @Override
    public final void onFinish() {
    }
    
    /**
     * Sizes the animation to the cell and shifts it by a share of how far the scaled frame
     * overflows the padded cell: 55% of the overflow to the left and 30% down. For example, with
     * cellWidth 39.68 the scale is 0.64, so a 200-wide frame becomes 128, and against a
     * paddedWidth of 48 the overflow is 80, giving centerX = cellX - 44. Only the hexagon's first
     * view is used.
     */
    private void playTimed(Hexagon hexagon, float time, float delay, Runnable callback) {
        // scale relative to the reference cell size
        float scale = 0.64f * HexMetrics.cellWidth / 39.68f;
        HexCellView view = hexagon.getViews().first();
        float cellX = view.getX();
        float cellY = view.getY();

        final IKIAnimation animation = animationPool.obtain();
        float w = scale * animation.getMaxFrameWidth();
        float h = scale * animation.getMaxFrameHeight();
        float extraWidth = w - HexMetrics.paddedWidth;
        float extraHeight = h - HexMetrics.paddedHeight;
        final float centerX = cellX - extraWidth * 0.55f;
        final float centerY = cellY - extraHeight * 0.3f;

        animation.setScale(scale);
        animation.setPosition(centerX, centerY);
        animation.reset();
        animation.toFront();
        // Kept hidden through the delay; the reset inside the sequence restarts the frames so the
        // animation begins at its first frame when it becomes visible rather than when it was
        // scheduled.
        animation.setVisible(false);
        animation.addAction(Actions.sequence(
                // start hidden
                Actions.delay(delay),
                // show first frame at correct location before animating
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        animation.reset();
                    }
                }),
                Actions.show(),
                Actions.delay(time),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        animationPool.free(animation);
                    }
                }),
                // notify finish
                callback != null ? Actions.run(callback) : Actions.delay(0f),
                Actions.hide()
        ));
    }

    public final void showCentered(float x, float y, Runnable callback) {
        // set position at center of viewport
        final IKIAnimation animation = animationPool.obtain();
        // Uses the largest frame size so frames of any size share the same center point.
        float centerX = 960f - animation.getMaxFrameWidth()*0.5f;
        float centerY = 600f - animation.getMaxFrameHeight()*0.5f;

        animation.setPosition(centerX, centerY);
        animation.reset();

        // Drops actions left on the reused pooled actor so only this sequence drives it.
        animation.clearActions();
        animation.toFront();
        // Drawn at 20% alpha; the earlier color is restored before the actor returns to the pool.
        final Color previousColor = new Color(animation.getColor());
        animation.setColor(new Color(1,1,1,0.2f));
        animation.setVisible(true);

        // Rises 50 units over 0.2 s and holds 0.3 s; the callback runs before the colour is
        // restored and the actor is freed.
        animation.addAction(Actions.sequence(
                Actions.moveBy(0, 50, 0.2f),
                Actions.delay(0.3f),
                Actions.run(callback),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        animation.setColor(previousColor);
                        animationPool.free(animation);
                    }
                }),
                Actions.hide()
        ));
    }

    
    public final void playAtViewDelayed(Hexagon hexagon, float value, float delay) {
        playTimed(hexagon, 1.0f, 0.5f, finishAction);
    }


    public final void playAtView(Hexagon hexagon, float value) {
        playTimed(hexagon, 1.0f, 0.0f, finishAction);
    }

    /* plays once near the center of the screen, shifted slightly up and right */
    public final void showWithShift(float value, Runnable callback) {

        final IKIAnimation animation = animationPool.obtain();
        float w = animation.getMaxFrameWidth();
        float h = animation.getMaxFrameHeight();
        float dw = w * 0.04f;
        float dh = h * 0.20f;
        // Centers the frame on (960, 600), then shifts it right by 4% of its width and up by 20%
        // of its height; a 100×200 frame lands at (914, 540).
        float x = 960f - w*0.5f + dw;
        float y = 600f - h*0.5f + dh;

        animation.setPosition(x, y);
        animation.reset();

        animation.setVisible(true);
        animation.toFront();

        // Visible immediately; after 0.5 s a reset restarts it from the first frame, it plays 0.5
        // s more and hides, and the callback runs 1.5 s after the call, before the actor is freed.
        animation.addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.show(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        animation.reset();
                        animation.setVisible(true);
                        animation.toFront();
                    }
                }),
                Actions.delay(0.5f),
                Actions.hide(),
                Actions.delay(0.5f),
                Actions.run(callback),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        animationPool.free(animation);
                    }
                })
        ));
    }
}

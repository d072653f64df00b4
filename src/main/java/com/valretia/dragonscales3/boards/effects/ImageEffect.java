/*
 * Plays short image effects over hexagon cells, such as bounce, pulse, spin, blink, float and
 * drop. Each public method obtains an image from imagePool and scales it by the cell width. Most
 * of them center the image inside the padded cell of the hexagon's first view. Each then queues a
 * scene2d action sequence that ends by hiding the image and freeing it back into the pool.
 * showDelayed hands the animation to BlinkRunnable, which frees the image into this class's
 * imagePool itself.
 */
package com.valretia.dragonscales3.boards.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.ImagePool;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;

public final class ImageEffect extends BoardEffect {

    /**
     * Read directly by BlinkRunnable to free images it animated.
     */
    protected final ImagePool imagePool;

    /**
     * Base scale; the effective scale s equals this value only when HexMetrics.cellWidth is 39.68.
     */
    final float scale = .64f;


    public ImageEffect(Object object, Group group){
        super(object,group);
        // The prototype must be an IKIImage, or this cast throws ClassCastException.
        imagePool = new ImagePool( (IKIImage)object, group);
    }

    @Override
    public final void releaseAll() {

    }

    /**
     * Jumps the image up by 20 scaled units with an elastic ease over 1 s, drops it back in 0.1 s
     * and fades it out over 0.2 s, for about 1.3 s in total.
     */
    public final void bounce(Hexagon hex, float startDelay, float frameDuration){
        final HexCellView view = ((HexCellView) hex.getViews().first());
        final IKIImage image = imagePool.obtain();
        // Scales linearly with cell width: a cellWidth of 49.6 gives s = 0.64 * 49.6 / 39.68 =
        // 0.8.
        float s = (scale*HexMetrics.cellWidth/39.68f);
        float width = image.getWidth() * s;
        float height = image.getHeight() * s;
        // Centering offset from the scaled size: with a paddedWidth of 60, an image 50 wide and s
        // = 0.64, the width is 32 and x = (60 - 32) / 2 = 14.
        float x = (HexMetrics.paddedWidth - width) * .5f;
        float y = (HexMetrics.paddedHeight - height) * .5f;

        image.setScale(s);
        image.toFront();
        // Resets tint and alpha, which a pooled image may carry over from an earlier fade.
        image.setColor(Color.WHITE);
        image.addAction(
                Actions.sequence(
                        Actions.delay(0),
                        Actions.moveTo(view.getX() + x, view.getY() + y),
                        Actions.alpha(1),
                        Actions.show(),
                        Actions.moveTo(view.getX() + x, view.getY() + y + SceneScaling.scaleY(20), 1f, Interpolation.elasticOut),
                        Actions.moveTo(view.getX() + x, view.getY() + y, .1f, Interpolation.exp10In),
                        Actions.fadeOut(.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                image.setVisible(false);
                                imagePool.free(image);
                            }
                        })
                )
        );
    }

    /**
     * Grows the image to 1.2 times s and back over 0.3 s, blinks with four 0.3 s fade-out/fade-in
     * pairs, then fades out in 0.15 s, for 2.85 s in total.
     */
    public final void pulse(Hexagon hex, float startDelay, float frameDuration){
        final HexCellView view = (HexCellView) hex.getViews().first();
        final IKIImage image = imagePool.obtain();
        image.setScale(1);
        float s = (scale*HexMetrics.cellWidth/39.68f);
        float width = image.getWidth() * s;
        float height = image.getHeight() * s;
        float x = (HexMetrics.paddedWidth - width) * .5f;
        float y = (HexMetrics.paddedHeight - height) * .5f;
        // Only this effect makes the image touchable, so it takes part in hit detection while it
        // pulses.
        image.setTouchable(Touchable.enabled);
        // Clears actions from the image's earlier use before the new sequence is queued.
        image.clearActions();
        image.setScale(s);
        image.setPosition(x + view.getX(), y + view.getY());
        image.toFront();
        image.setColor(Color.WHITE);
        image.addAction(
                Actions.sequence(
                        Actions.delay(0),
                        Actions.alpha(1),
                        Actions.show(),
                        Actions.delay(0),
                        ScaleTo.scaleTo(s*1.2f, s*1.2f, .15f, Interpolation.pow2In),
                        ScaleTo.scaleTo(s,s, .15f, Interpolation.pow2Out),
                        Actions.fadeOut(.3f),
                        Actions.fadeIn(.3f),
                        Actions.fadeOut(.3f),
                        Actions.fadeIn(.3f),
                        Actions.fadeOut(.3f),
                        Actions.fadeIn(.3f),
                        Actions.fadeOut(.3f),
                        Actions.fadeIn(.3f),
                        Actions.fadeOut(.15f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                image.setVisible(false);
                                imagePool.free(image);
                            }
                        })
                )
        );
    }

    /**
     * Spins the image one full turn over 1.5 s while it grows and shrinks and then fades out; the
     * spin sets the total length.
     */
    public final void spinIn(Hexagon hex){
        final HexCellView view = (HexCellView) hex.getViews().first();
        final IKIImage image = imagePool.obtain();
        image.setScale(1);

        float s = (scale*HexMetrics.cellWidth/39.68f);

        float sourceX = view.getX();
        float sourceY = view.getY();
        // The rotation and scale actions pivot around the image's center.
        image.setOrigin(Align.center);
        image.setScale(s);
        // Places the image's center at the cell's corner plus (64, 60) scaled units times s; with
        // s = 0.64 that is 40.96 and 38.4 before SceneScaling.
        image.setPosition(sourceX + SceneScaling.scaleX(64)*s, sourceY + SceneScaling.scaleY(60)*s, Align.center);
        image.toFront();
        // Starts from zero so that rotateTo(360) always turns a full circle, even on a reused
        // image.
        image.setRotation(0);
        // Unlike pulse, the scale targets 1.5 and 1 are passed as given, not multiplied by s; the
        // scale branch takes 1.3 s of the 1.5 s rotation.
        image.addAction(
                Actions.sequence(
                        Actions.alpha(1),
                        Actions.show(),
                        Actions.parallel(
                                Actions.rotateTo(360, 1.5f, Interpolation.sineOut),
                                Actions.sequence(
                                        ScaleTo.scaleTo(1.5f,1.5f, .5f),
                                        ScaleTo.scaleTo(1,1, .5f),
                                        Actions.fadeOut(.3f)
                                )),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                image.setVisible(false);
                                imagePool.free(image);
                            }
                        })
                )
        );
    }

    /**
     * Sizes and tints the image here but leaves its positioning and animation to BlinkRunnable,
     * which is given a zero delay.
     */
    public final void showDelayed(Hexagon hex, float startDelay){
        final HexCellView view = (HexCellView) hex.getViews().first();
        final IKIImage image = imagePool.obtain();
        float s = (scale*HexMetrics.cellWidth/39.68f);
        float width = image.getWidth() * s;
        float height = image.getHeight() * s;
        float x = (HexMetrics.paddedWidth - width) * .5f;
        float y = (HexMetrics.paddedHeight - height) * .5f;
        image.setScale(s);
        image.toFront();
        image.setColor(Color.WHITE);
        Gdx.app.postRunnable(new BlinkRunnable(this, image, 0, view, x, y));
    }

    /**
     * Flickers the image four times for 0.17 s each (0.68 s in total), then rises 500 units while
     * it fades out over 1.5 s.
     */
    public final void floatUp(Hexagon hex, float startDelay, float frameDuration){
        final HexCellView view = (HexCellView) hex.getViews().first();
        final IKIImage image = imagePool.obtain();

        float s = (scale*HexMetrics.cellWidth/39.68f);
        float width = image.getWidth() * s;
        float height = image.getHeight() * s;
        float x = (HexMetrics.paddedWidth - width) * .5f;
        float y = (HexMetrics.paddedHeight - height) * .5f;
        image.setScale(s);
        image.toFront();
        image.setColor(Color.WHITE);
        image.addAction(
                Actions.sequence(
                        Actions.alpha(1),
                        Actions.moveTo(view.getX() + x, view.getY() + y),
                        Actions.show(),
                        Actions.repeat(4,Actions.sequence(Actions.fadeOut(.07f), Actions.delay(.03f), Actions.fadeIn(.07f))),
                        Actions.delay(0),
                        Actions.parallel(
                                Actions.moveTo(view.getX() + x, view.getY() + y + 500, 1.5f, Interpolation.linear),
                                Actions.fadeOut(1.5f)
                        ),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                image.setVisible(false);
                                imagePool.free(image);
                            }
                        })
                )
        );
    }

    /**
     * Drops the image from 300 scaled units above the cell onto it in 0.7 s, hides it, runs the
     * callback and then frees the image.
     */
    public final void moveInThenRun(Hexagon hex, float startDelay, float frameDuration, final Runnable runnable){
        final HexCellView view = (HexCellView) hex.getViews().first();
        final IKIImage image = imagePool.obtain();

        float s = (scale*HexMetrics.cellWidth/39.68f);
        float width = image.getWidth() * s;
        float height = image.getHeight() * s;
        float x = (HexMetrics.paddedWidth - width) * .5f;
        float y = (HexMetrics.paddedHeight - height) * .5f;
        float height1 = SceneScaling.scaleY(300);

        image.setScale(s);
        image.toFront();
        image.setColor(Color.WHITE);
        image.addAction(
                Actions.sequence(
                        Actions.delay(0),
                        Actions.moveTo(view.getX() + x, view.getY() + y +height1),
                        Actions.show(),
                        Actions.moveTo(view.getX() + x, view.getY() + y, .7f, Interpolation.pow2In),
                        Actions.hide(),
                        Actions.run(runnable),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                imagePool.free(image);
                            }
                        })
                )
        );
    }

    /**
     * Mirrors floatUp: after the same flicker, the image sinks 500 units while it fades out over
     * 1.5 s.
     */
    public final void floatDown(Hexagon hex, float startDelay, float frameDuration){
        final HexCellView view = (HexCellView) hex.getViews().first();
        final IKIImage image = imagePool.obtain();

        float s = (scale*HexMetrics.cellWidth/39.68f);
        float width = image.getWidth() * s;
        float height = image.getHeight() * s;
        float x = (HexMetrics.paddedWidth - width) * .5f;
        float y = (HexMetrics.paddedHeight - height) * .5f;
        image.setScale(s);
        image.toFront();
        image.setColor(Color.WHITE);
        image.addAction(
                Actions.sequence(
                        Actions.alpha(1),
                        Actions.moveTo(view.getX() + x, view.getY() + y),
                        Actions.show(),
                        Actions.repeat(4,Actions.sequence(Actions.fadeOut(.07f), Actions.delay(.03f), Actions.fadeIn(.07f))),
                        Actions.delay(0),
                        Actions.parallel(
                                Actions.moveTo(view.getX() + x, view.getY() + y - 500, 1.5f, Interpolation.linear),
                                Actions.fadeOut(1.5f)
                        ),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                image.setVisible(false);
                                imagePool.free(image);
                            }
                        })
                )
        );
    }
}

/*
 * Plays short scene2d effects with pooled IKIImage actors, either sliding across the screen or
 * placed over a hex cell. Each method obtains an image from imagePool, sets its scale, colour and
 * position, and attaches one action sequence whose last two steps hide the image and free it back
 * to the pool, so nothing has to be cleaned up by the caller. The cell-based methods scale by
 * HexMetrics.cellWidth / 39.68 and read only the hexagon's first view. Most of them center the
 * scaled image in the padded cell by half the size difference.
 */
package com.valretia.dragonscales.boards.effects2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.ImagePool;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;

public final class ImageEffect extends BoardEffect {
    protected ImagePool imagePool;

    public ImageEffect(Object object, Group group) {
        // The object argument is cast to IKIImage, so any other type fails at construction.
        imagePool = new ImagePool((IKIImage) object, group);
    }

    @Override
    public final void onFinish() {

    }

    /**
     * Slides the image horizontally at height value, from just past x = 1930 to fully left of x =
     * -10 in 0.7 s; a 100-wide image travels from 2030 to -110.
     */
    public final void slideIn(float value, float delay) {

        final IKIImage image = imagePool.obtain();
        float endX = -10 - image.getWidth();
        float y = value;
        float track = 1930 + image.getWidth();
        image.toFront();
        // slide across the screen from right to left
        image.addAction(Actions.sequence(
                Actions.moveTo(track, y),
                Actions.show(),
                Actions.moveTo(endX, y, 0.7f),
                Actions.hide(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        imagePool.free(image);
                    }
                })
        ));

    }

    /**
     * Spins the image once around its center over the cell, then fades it in 0.2 s. With cellWidth
     * 39.68 the scale is 1, so its center sits 64 right and 60 up from the view position.
     */
    public final void popIn(Hexagon hexagon) {
        HexCellView view = hexagon.getViews().first();

        final IKIImage image = imagePool.obtain();
        // Resets the scale before the new one is applied.
        image.setScale(1f);
        float scale = 1 * HexMetrics.cellWidth * 1 / 39.68f;
        float x = view.getX();
        float y = view.getY();
        // A center origin makes both the scaling and the rotation pivot on the image center, and
        // Align.center places that center at (x, y).
        image.setOrigin(Align.center);
        image.setScale(scale);
        x += scale*64;
        y += scale*60f;
        image.setPosition(x, y, Align.center);
        image.toFront();
        image.addAction(Actions.sequence(
                Actions.alpha(1f),
                Actions.show(),
                Actions.rotateTo(360, 1f),
                Actions.fadeOut(0.2f),
                Actions.hide(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        imagePool.free(image);
                    }
                })
        ));
    }
    
    
    
    
    /**
     * Drops the image from y = 1250 onto the cell with a 1 s bounceOut ease, holds 0.3 s, then
     * hides it.
     */
    public final void bounceDropIn(Hexagon hexagon, float value, float delay) {

        HexCellView view = hexagon.getViews().first();

        final IKIImage image = imagePool.obtain();

        float scale = HexMetrics.cellWidth * 1 / 39.68f;
        float width = scale * image.getWidth();
        float height = scale * image.getHeight();
        // The offsets center the scaled image in the padded cell; for example, a scaled width of
        // 30 in a padded width of 40 gives offsetX 5, and an image wider than the padded cell
        // gives a negative offset that shifts it left.
        float extraWidth = HexMetrics.paddedWidth - width;
        float extraHeight = HexMetrics.paddedHeight - height;
        float offsetX = extraWidth * 0.5f;
        float offsetY = extraHeight * 0.5f;

        image.setScale(scale);
        image.toFront();
        // Setting WHITE also resets alpha to 1 after any fade from an earlier use.
        image.setColor(Color.WHITE);
        image.addAction(Actions.sequence(
                Actions.delay(0.0f),
                Actions.moveTo(view.getX(), 1250),
                Actions.show(),
                Actions.moveTo(offsetX + view.getX(), view.getY() + offsetY, 1.0f, Interpolation.bounceOut),
                Actions.delay(0.3f),
                Actions.hide(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        imagePool.free(image);
                    }
                })
        ));

    }

    /**
     * Blinks the image over the cell, then lifts it 500 units while fading it out.
     */
    public final void floatUp(Hexagon hexagon, float value, float delay) {

        HexCellView view = hexagon.getViews().first();

        final IKIImage image = imagePool.obtain();

        float scale = HexMetrics.cellWidth * 1 / 39.68f;
        float width = scale * image.getWidth();
        float height = scale * image.getHeight();
        float extraWidth = HexMetrics.paddedWidth - width;
        float extraHeight = HexMetrics.paddedHeight - height;
        float offsetX = extraWidth * 0.5f;
        float offsetY = extraHeight * 0.5f;

        image.setScale(scale);
        image.toFront();
        image.setColor(Color.WHITE);
        image.addAction(Actions.sequence(
                Actions.alpha(1.0f),
                Actions.moveTo(view.getX() + offsetX, view.getY() + offsetY),
                Actions.show(),
                Actions.repeat(4,
                        Actions.sequence(Actions.fadeOut(0.07f), Actions.delay(0.03f), Actions.fadeIn(0.07f))
                ),
                Actions.delay(0.0f),
                Actions.parallel(
                        Actions.moveTo(offsetX + view.getX(), view.getY() + offsetY + 500, 1.5f, Interpolation.linear),
                        Actions.fadeOut(1.5f)
                ),
                Actions.hide(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        imagePool.free(image);
                    }
                })
        ));

    }

    /**
     * Same as floatUp except that it moves 500 units down.
     */
    public final void floatDown(Hexagon hexagon, float value, float delay) {

        HexCellView view = hexagon.getViews().first();

        final IKIImage image = imagePool.obtain();

        float scale = HexMetrics.cellWidth * 1 / 39.68f;
        float width = scale * image.getWidth();
        float height = scale * image.getHeight();
        float extraWidth = HexMetrics.paddedWidth - width;
        float extraHeight = HexMetrics.paddedHeight - height;
        float offsetX = extraWidth * 0.5f;
        float offsetY = extraHeight * 0.5f;

        image.setScale(scale);
        image.toFront();
        image.setColor(Color.WHITE);
        image.addAction(Actions.sequence(
                Actions.alpha(1.0f),
                Actions.moveTo(view.getX() + offsetX, view.getY() + offsetY),
                Actions.show(),
                Actions.repeat(4,
                        Actions.sequence(Actions.fadeOut(0.07f), Actions.delay(0.03f), Actions.fadeIn(0.07f))
                ),
                Actions.delay(0.0f),
                Actions.parallel(
                        Actions.moveTo(offsetX + view.getX(), view.getY() + offsetY - 500, 1.5f, Interpolation.linear),
                        Actions.fadeOut(1.5f)
                ),
                Actions.hide(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        imagePool.free(image);
                    }
                })
        ));

    }

    /**
     * Lifts the image by SceneScaling.scaleY(20) with an elastic overshoot over 1 s, snaps it back
     * to the cell in 0.1 s, then fades it in 0.2 s.
     */
    public final void elasticPop(Hexagon hexagon, float value, float delay) {
        HexCellView view = hexagon.getViews().first();

        final IKIImage image = imagePool.obtain();

        float scale = HexMetrics.cellWidth * 1 / 39.68f;
        float width = scale * image.getWidth();
        float height = scale * image.getHeight();
        float extraWidth = HexMetrics.paddedWidth - width;
        float extraHeight = HexMetrics.paddedHeight - height;
        float offsetX = extraWidth * 0.5f;
        float offsetY = extraHeight * 0.5f;

        image.setScale(scale);
        image.toFront();
        image.setColor(Color.WHITE);
        image.addAction(Actions.sequence(
                Actions.delay(0.0f),
                Actions.moveTo(view.getX() + offsetX, view.getY() + offsetY),
                Actions.alpha(1.0f),
                Actions.show(),
                Actions.moveTo(view.getX() + offsetX, view.getY() + offsetY + SceneScaling.scaleY(20), 1.0f, Interpolation.elasticOut),
                Actions.moveTo(view.getX() + offsetX, view.getY() + offsetY, 0.1f, Interpolation.exp10In),
                Actions.fadeOut(0.2f),
                Actions.hide(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        imagePool.free(image);
                    }
                })
        ));

    }

    /**
     * Positions the image in the padded cell, pulses it to 1.2 times the cell scale and back in
     * 0.3 s, then blinks it four times before a final fade, for about 2.85 s in all.
     */
    public final void pulseSequence(Hexagon hexagon, float value, float delay) {
        HexCellView view = hexagon.getViews().first();

        final IKIImage image = imagePool.obtain();
        image.setScale(1f);
        float scale = HexMetrics.cellWidth * 1 / 39.68f;
        float w = scale * image.getWidth();
        float h = scale * image.getHeight();
        float dw = HexMetrics.paddedWidth - w;
        float dh = HexMetrics.paddedHeight - h;
        float dx = dw * 0.5f;
        float dy = dh * 0.5f;
        image.setTouchable(Touchable.enabled);
        image.setScale(scale);
        image.setPosition(dx + view.getX(), view.getY() + dy);
        image.toFront();
        image.setColor(Color.WHITE);
        image.addAction(Actions.sequence(
                Actions.delay(0f),
                Actions.alpha(1f),
                Actions.show(),
                Actions.delay(0f),
                ScaleTo.scaleTo(1.2f*scale, 1.2f*scale, 0.15f, Interpolation.pow2In),
                ScaleTo.scaleTo(scale, scale, 0.15f, Interpolation.pow2Out),
                Actions.fadeOut(0.3f),
                Actions.fadeIn(0.3f),
                Actions.fadeOut(0.3f),
                Actions.fadeIn(0.3f),
                Actions.fadeOut(0.3f),
                Actions.fadeIn(0.3f),
                Actions.fadeOut(0.3f),
                Actions.fadeIn(0.3f),
                Actions.fadeOut(0.15f),
                Actions.hide(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        imagePool.free(image);
                    }
                })
        ));
    }













}

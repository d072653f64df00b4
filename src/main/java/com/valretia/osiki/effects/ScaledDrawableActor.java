/*
 * Copies an Image's bounds and Drawable when constructed, then draws that Drawable. A
 * TextureRegionDrawable is drawn directly from its texture at a width reduced by the clamped
 * scale, so it is cut off on the right rather than squeezed. Any other Drawable is drawn at full
 * size.
 */
package com.valretia.osiki.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Draws the Drawable taken from an Image. A TextureRegionDrawable is drawn cropped
 * to the horizontal fraction (between 0 and 1) set with setClampedScaleX.
 */
public final class ScaledDrawableActor extends Actor {
    
    /**
     * Held between 0 and 1 by setClampedScaleX. scaleY is never changed from 1.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    private Drawable drawable;

	public ScaledDrawableActor(final Image image) {
        
        // Bounds are copied once, so later changes to the Image are not followed.
        setPosition(image.getX(), image.getY());
        setWidth(image.getWidth());
        setHeight(image.getHeight());
        this.drawable = image.getDrawable();
	}

	public final void setClampedScaleX(final float scale) {
		this.scaleX = Math.min(1, Math.max(0, scale));
	}
    
    @Override
    public final void draw(final Batch batch, final float parentAlpha) {

        if(this.drawable != null) {

            final float drawWidth = this.getWidth() * this.scaleX;
            final float drawHeight = this.getHeight() * this.scaleY;

            // An exact class match, so subclasses of TextureRegionDrawable take the full-size
            // branch.
            if(this.drawable.getClass() == TextureRegionDrawable.class) {

                final TextureRegion region = ((TextureRegionDrawable)this.drawable).getRegion();
                final int regionX = region.getRegionX();
                final int regionY = region.getRegionY();

                // The source rectangle starts at the region's origin and spans the drawn size in
                // texels. For example, width 200 at scale 0.5 draws 100 units wide from the
                // leftmost 100 texels.
                batch.draw(
                    region.getTexture(),
                    this.getX(),
                    this.getY(),
                    drawWidth,
                    drawHeight,
                    regionX,
                    regionY,
                    (int)drawWidth,
                    (int)drawHeight,
                    false,
                    false
                );

            } else {

                // Scale is ignored here; the Drawable fills the whole actor.
                this.drawable.draw(
                    batch,
                    this.getX(),
                    this.getY(),
                    this.getWidth(),
                    this.getHeight()
                );
            }
        }
    }
}

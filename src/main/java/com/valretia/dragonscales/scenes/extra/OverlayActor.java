/*
 * Draws a texture region over a fixed 1920 by 1200 area starting at the origin, tinted with the
 * actor's colour, which starts as black at 70 percent alpha.
 */
package com.valretia.dragonscales.scenes.extra;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class OverlayActor extends Actor {
    final TextureRegion region;

    public OverlayActor(final TextureRegion region) {
        this.region = region;

        setColor(Color.BLACK);
        getColor().a = 0.7f;
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        // Restoring this copied colour after drawing keeps the tint off whatever the batch draws
        // next.
        final Color oldColor = batch.getColor().cpy();

        batch.setColor(getColor());
        batch.draw(region, 0f, 0f, 1920f, 1200f);
        batch.setColor(oldColor);
    }
}

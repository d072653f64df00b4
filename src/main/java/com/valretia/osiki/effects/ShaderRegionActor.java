/*
 * Draws one texture region at the actor's bounds through a given shader. The actor's colour is
 * used with its alpha multiplied by the parent alpha. The batch's previous shader and packed
 * colour are saved first and restored afterwards.
 */
package com.valretia.osiki.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Renders a texture region using the supplied shader program.
 */
public final class ShaderRegionActor extends Actor {
    
    final ShaderProgram shader;
    final TextureRegion region;
    
    public ShaderRegionActor(final ShaderProgram shader, final TextureRegion region) {
        
        this.shader = shader;
        this.region = region;
    }
    
    @Override
    public final void draw(final Batch batch, final float parentAlpha) {
        
        final ShaderProgram previousShader = batch.getShader();
        batch.setShader(shader);
        
        // Saved so it can be restored after drawing.
        final float previousColor = batch.getPackedColor();
        final Color color = getColor();
        // For example, an actor alpha of 0.8 under a parent alpha of 0.5 draws at 0.4.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        
        batch.draw(
            this.region,
            this.getX(),
            this.getY(),
            this.getWidth(),
            this.getHeight()
        );
        
        // Restoring both the shader and the colour keeps later draws in the same batch unaffected.
        batch.setShader(previousShader);
        batch.setPackedColor(previousColor);
    }
}

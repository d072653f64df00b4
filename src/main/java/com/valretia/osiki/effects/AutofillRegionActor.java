package com.valretia.osiki.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws a texture region through the supplied shader, passing the region's texture coordinates
 * and fill width as uniforms, at the actor's width and a scaled region height.
 */
public final class AutofillRegionActor extends Actor {
    
    final ShaderProgram shader;
    TextureRegion region;
    float inset = 0;

    // Fixed multiplier applied to the region's height when drawing.
    final float heightScale = 1.5625f;

    /**
     * inset is set to 1 here, so the fill width passed to the shader is one texel short of the
     * region.
     */
    public AutofillRegionActor(final ShaderProgram shader, final TextureRegion region) {
        
        this.shader = shader;
        this.region = region;
        inset = 1f;
        this.setWidth(region.getRegionWidth());
    }
    
    @Override
    public final void draw(final Batch batch, final float parentAlpha) {
        
        // The batch's shader is saved and restored so later draws in the same batch are
        // unaffected.
        final ShaderProgram previousShader = batch.getShader();
        batch.setShader(shader);
        
        shader.setUniformf("u_coord", region.getU(), region.getV());
        // Fill width in texture coordinates; a 65-texel region with inset 1 on a 256-wide texture
        // gives 64/256 = 0.25.
        shader.setUniformf("autofill_width", (float)(region.getRegionWidth() - this.inset) / region.getTexture().getWidth());
        
        batch.setColor(getColor());
        
        batch.draw(
            this.region,
            this.getX(),
            this.getY(),
            this.getWidth(),
            this.heightScale * this.region.getRegionHeight()
        );
        
        batch.setShader(previousShader);
    }
}

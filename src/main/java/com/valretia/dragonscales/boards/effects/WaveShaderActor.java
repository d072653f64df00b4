/*
 * Draws one texture region through a custom shader that adds a time-driven ripple centred on the
 * screen. The constructor compiles the shader, sets its resolution uniform once and sizes the
 * actor to the region. Each draw switches the batch to this shader, passes seconds since
 * construction as the time uniform, draws, and then restores the batch's default shader.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;

public final class WaveShaderActor extends Actor {

    /**
     * The vertex stage passes colour and texture coordinates through and applies the projection in
     * u_projTrans, which SpriteBatch sets.
     */
    final String vertexSource = "attribute vec4 a_position;\n" +
            "attribute vec4 a_color;\n" +
            "attribute vec2 a_texCoord0;\n" +
            "uniform mat4 u_projTrans;\n" +
            " \n" +
            "varying vec4 vColor;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "	vColor = a_color;\n" +
            "	vTexCoord = a_texCoord0;\n" +
            "	gl_Position =  u_projTrans * a_position;\n" +
            "}" ;

    // Ripples the texture outward from the screen centre, leaving the left and right edges untouched
    final String fragmentSource = "#ifdef GL_ES\n" +
            "precision highp float;\n" +
            "#endif\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform float time;\n" +
            "uniform vec2 resolution;\n" +
            "uniform sampler2D u_texture;\n" +
            "#ifdef GL_ES\n" +
            "#define LOWP lowp\n" +
            "precision mediump float;\n" +
            "#else\n" +
            "#define LOWP \n" +
            "#endif\n" +
            "varying LOWP vec4 vColor;\n" +
            "void main(void) {\n" +
            "if ((vTexCoord.x > 0.05) && (vTexCoord.x < 0.9) ) {\n" +
            "vec2 cPos = -1.0 + 2.0 * gl_FragCoord.xy / resolution.xy;\n" +
            "float cLength = length(cPos);\n" +
            "vec2 uv = vTexCoord+(cPos/cLength)*cos(cLength*12.0-time*1.0)*0.003;\n" +
            "vec3 col = texture2D(u_texture,uv).xyz;\n" +
            "gl_FragColor = vec4(col,1.0);\n" +
            "}\n" +
            "else { vec3 col = texture2D(u_texture,vTexCoord).xyz; gl_FragColor = vec4(col,1.0); }" +
            "}\n";
    final ShaderProgram shader;
    final TextureRegion region;
    private long startTime;

    public WaveShaderActor(TextureRegion region) {
        shader = new ShaderProgram(vertexSource, fragmentSource);
        // A failed compile prints the log and ends the process with status 0.
        if (!shader.isCompiled()) {
            System.err.println(shader.getLog());
            System.exit(0);
        }
        // A compiled shader can still log warnings, and these are printed.
        if (shader.getLog().length() != 0)
            System.out.println(shader.getLog());
        this.region = region;
        startTime = System.currentTimeMillis();
        shader.begin();
        // With resolution fixed at 1920 by 1200, cPos is zero at window pixel (960, 600), the
        // centre of the ripple. gl_FragCoord is in window coordinates.
        shader.setUniformf("resolution", 1920f, 1200f);
        shader.end();
        setWidth(region.getRegionWidth());
        setHeight(region.getRegionHeight());
        setPosition(0f,0f);
    }

    public final void draw(Batch spriteBatch, float f) {
        spriteBatch.setShader(shader);
        // Switching the shader while drawing binds it, so the uniform can be set straight after.
        // time is in seconds, so 2500 ms gives 2.5.
        shader.setUniformf("time", (System.currentTimeMillis() - startTime) / 1000.0f);

        spriteBatch.setColor(getColor());
        // Width comes from the actor but height always from the region, so setHeight does not
        // change the drawn height.
        spriteBatch.draw(region, getX(), getY(), getWidth(), region.getRegionHeight());

        // null restores the batch's default shader, so later actors draw normally.
        spriteBatch.setShader(null);
    }
}

/*
 * Draws another scene through a shader that blends each texel toward black by a level that rises
 * from 0 to 0.2 at one unit per second of frame time, then calls dispose on the hub's main scene.
 * onScene() stores the wrapped scene and resets the level to 0. show() and onScene() install the
 * shader on the shared batch and upload the current level. render() draws the wrapped scene and
 * raises the level. hide(), or the level passing 0.19, restores the batch's default shader. The
 * one static program is shared by every instance.
 */
package com.valretia.osiki.app.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.valretia.osiki.app.IKIApplicationListener;

/**
 * A FadeOutScene is a transition scene that renders another scene through a darkening shader,
 * raising the darkening level from 0 up to 0.2.
 */
public final class FadeOutScene extends Scene implements SceneListener {

    static final ShaderProgram mixShader = new ShaderProgram(
            "attribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\nvarying vec4 vColor;\nvarying vec2 vTexCoord;\nuniform mat4 u_projTrans;\nvoid main() {\n\tvColor = a_color;\n\tvTexCoord = a_texCoord0;\n\tgl_Position =  u_projTrans * a_position;\n}",
            "#ifdef GL_ES\n#define LOWP lowp\nprecision mediump float;\n#else\n#define LOWP \n#endif\nuniform sampler2D u_texture;\nvarying vec4 vColor;\nvarying vec2 vTexCoord;\nuniform float mixLevel;\n\nvoid main() {\n\t//final colour, multiplied by vertex colour\n  vec4 texColor = texture2D(u_texture, vTexCoord);\n  float black = dot(texColor.rgb, vec3(0, 0, 0));\n  texColor.rgb = mix(texColor.rgb, vec3(black), mixLevel);\n  gl_FragColor = texColor * vColor;\n}"
    );

    static {
        // Checked once when the class is initialised: a failed compile prints the log and ends the
        // process, while a nonempty log on success is only printed.
        if (!mixShader.isCompiled()) {
            System.err.println(mixShader.getLog());
            System.exit(0);
        }

        if (mixShader.getLog().length() != 0) {
            System.out.println(mixShader.getLog());
        }
    }

    final String name;

    private Scene currentScene;

    private float mixLevel = 0.0f;

    public FadeOutScene (String name, IKIApplicationListener game)
    {
        super(game);
        this.name = name;
    }

    @Override public final void onScene (Scene scene) {
        currentScene = scene;
        // Resetting to 0 lets the same instance fade again from clear each time it wraps a scene.
        mixLevel = 0.0f;
        hub.batch.setShader(mixShader);
        mixShader.begin();
        mixShader.setUniformf("mixLevel", mixLevel);
        mixShader.end();
    }

    @Override public final void dispose ()
    {
        super.dispose();
        mixShader.dispose();
    }

    @Override public final void hide ()
    {
        super.hide();
        hub.batch.setShader(null);
    }

    @Override public final void render (float delta)
    {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (currentScene != null) {
            currentScene.render(delta);
        }
        // The cap keeps the level at most 0.2. At delta 0.016 it reaches 0.192 after 12 frames,
        // which passes the 0.19 test. A single delta of 0.5 jumps straight to 0.2 and ends the
        // fade on the first frame.
        mixLevel = Math.min(mixLevel + delta, 0.2f);
        mixShader.begin();
        mixShader.setUniformf("mixLevel", mixLevel);
        mixShader.end();
        if (mixLevel > 0.19f) {
            hub.batch.setShader(null);
            hub.mainScene.dispose();
        }
    }

    @Override public final void show ()
    {
        // With the input processor cleared, no scene receives input while the fade runs.
        Gdx.input.setInputProcessor(null);
        super.show();
        hub.batch.setShader(mixShader);
        mixShader.begin();
        mixShader.setUniformf("mixLevel", mixLevel);
        mixShader.end();
    }
}

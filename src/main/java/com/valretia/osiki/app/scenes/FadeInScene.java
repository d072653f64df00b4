/*
 * Draws another scene through a shader that blends each texel toward black by a level that falls
 * from 0.2 to 0 at one unit per second of frame time, then calls dispose on the hub's main scene
 * once the fade is done. onScene() sets the wrapped scene and restarts the level, while show() and
 * onScene() put the shader on the shared batch. render() advances the fade, and hide() or the end
 * of the fade restores the batch's default shader. The shader is static, so all instances share
 * one compiled program.
 */
package com.valretia.osiki.app.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.valretia.osiki.app.IKIApplicationListener;

/**
 * A FadeInScene is a transition scene that renders another scene through a darkening shader,
 * lowering the darkening level from 0.2 down to 0.
 */
public final class FadeInScene extends Scene implements SceneListener {

	static final ShaderProgram mixShader = new ShaderProgram(
			"attribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\nvarying vec4 vColor;\nvarying vec2 vTexCoord;\nuniform mat4 u_projTrans;\nvoid main() {\n\tvColor = a_color;\n\tvTexCoord = a_texCoord0;\n\tgl_Position =  u_projTrans * a_position;\n}",
			"#ifdef GL_ES\n#define LOWP lowp\nprecision mediump float;\n#else\n#define LOWP \n#endif\nuniform sampler2D u_texture;\nvarying vec4 vColor;\nvarying vec2 vTexCoord;\nuniform float mixLevel;\n\nvoid main() {\n\t//final colour, multiplied by vertex colour\n  vec4 texColor = texture2D(u_texture, vTexCoord);\n  float black = dot(texColor.rgb, vec3(0, 0, 0));\n  texColor.rgb = mix(texColor.rgb, vec3(black), mixLevel);\n  gl_FragColor = texColor * vColor;\n}"
	);

	static {
		// Runs once when the class is initialised; if the shader fails to compile, its log is
		// printed and the process exits before any fade can run.
		if (!mixShader.isCompiled()) {
			System.err.println(mixShader.getLog());
			System.exit(0);
		}

		// A compiled shader can still report warnings, which are printed without stopping.
		if (mixShader.getLog().length() != 0) {
			System.out.println(mixShader.getLog());
		}
	}

	final String name;

	private Scene currentScene;

	private float mixLevel = 0.2f;

	public FadeInScene (String name, IKIApplicationListener game)
	{
		super(game);
		this.name = name;
	}

	@Override public final void onScene (Scene scene) {
		currentScene = scene;
		// Restarting at 0.2 lets the same instance run a complete fade again each time it wraps a
		// new scene.
		mixLevel = 0.2f;
		hub.batch.setShader(mixShader);
		// The program is bound with begin() so that setUniformf reaches it, and released again
		// with end().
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
		// Clamping at 0 keeps the level from going negative. At delta 0.016 the level is 0.008
		// after 12 frames and reaches 0 on the 13th, so the fade takes about 0.2 seconds.
		mixLevel = Math.max(mixLevel - delta, 0);
		mixShader.begin();
		mixShader.setUniformf("mixLevel", mixLevel);
		mixShader.end();
		if (mixLevel < 0.001f) {
			hub.batch.setShader(null);
			hub.mainScene.dispose();
		}
	}

	@Override public final void show ()
	{
		Gdx.input.setInputProcessor(null);
		super.show();
		hub.batch.setShader(mixShader);
		mixShader.begin();
		mixShader.setUniformf("mixLevel", mixLevel);
		mixShader.end();
	}
}

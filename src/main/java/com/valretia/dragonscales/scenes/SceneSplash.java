/*
 * Plays a slideshow of branding images, then switches to the presentation scene. On the first
 * render while started is false and the main scene is not ready, it takes the root group and loads
 * each splash texture into a Splash that adds a hidden Image to that group. It then starts a
 * self-rescheduling chain of showNextSplash calls. Past the last image, the chain disposes every
 * texture and changes scene.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.osiki.app.IKIApplicationListener;

import java.io.File;

public class SceneSplash extends StageScene {
	private final String brandingDir = "branding";
	private Array<Splash> splashes = new Array<Splash>();
	/**
	 * Starts at -1 so the first showNextSplash call moves to index 0; with no splashes loaded,
	 * that first call goes straight to the presentation scene.
	 */
	private int currentIndex = -1;
	Group splashGroup;

	public SceneSplash(String name, IKIApplicationListener listener) {
		super(name, listener);
	}

	public SceneSplash(String name, IKIApplicationListener listener, String skinPath) {
		super(name, listener, skinPath);
	}

	//Loads branding/splashN.jpg (or .png) for N = 1, 2, ... until no file is found
	private void loadSplashes() {
		int i=0;
		boolean end = false;

		while(!end) {
			i++;
			try {
				String file = brandingDir + File.separator + "splash" + String.valueOf(i) + ".jpg";
				// A .jpg wins over a .png for the same index, and the first index with neither
				// file ends the loop, so splash1.jpg plus splash2.png loads two images and stops
				// at 3.
				if(!Gdx.files.internal(file).exists())
					file = brandingDir + File.separator + "splash" + String.valueOf(i) + ".png";
				if(!Gdx.files.internal(file).exists())
					file = "";
				
				if(file.equals(""))
					end=true;
				else {
					Gdx.app.log("SPLASH", "Loading " + file);
					final Texture tex = new Texture(Gdx.files.internal(file));
					tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
					splashes.add(new Splash(tex));
				}
			}
			catch(Exception ex) {
				ThrowableExtension.printStackTrace(ex);
				// Any failure also stops loading; textures already added stay in the list and are
				// still shown.
				end = true;
			}
		}
	}

	private void showNextSplash() {
		currentIndex++;
		if(!(currentIndex < splashes.size)) {
			splashGroup.clearActions();
			splashGroup.clearChildren();

			for (Splash s : splashes) {
				if (s.texture != null) {
					Gdx.app.log("SPLASH", "Disposing texture");
					s.texture.dispose();
				}
			}

			hub.mainScene.setScene("ScenePresentation");
		}
		else {
			splashGroup.clearActions();
			// The 4-second delay matches the image sequence below (1 + 2 + 1 seconds of fading),
			// so the next splash starts as the current one finishes fading out.
			splashGroup.addAction(Actions.sequence(Actions.delay(4f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							splashes.get(currentIndex).image.clearActions();
							splashes.get(currentIndex).image.setVisible(false);
							showNextSplash();
						}
					})
			));

			splashes.get(currentIndex).image.addAction(
					Actions.sequence(Actions.alpha(0f), Actions.show(),
							Actions.fadeIn(1f), Actions.delay(2f), Actions.fadeOut(1f)));
		}
	}

	@Override
	public final boolean isReady() {
		reloadAssets();
		return true;
	}

	@Override
	public final void dispose2() {
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		
		//Start the splashes once the scene manager has finished loading
		if(!started && !hub.mainScene.isReady()) {
			String file = brandingDir + File.separator + "splash1.jpg";
			Gdx.app.log("SceneSplash", "Splashes will be retrieved from: " + Gdx.files.internal(file).file().getAbsolutePath());

			// The group must be set before loadSplashes, because each Splash constructor adds its
			// image to it.
			splashGroup = getRootGroup();
			loadSplashes();
			showNextSplash();
			started = true;
		}
	}

	class Splash {
		final Texture texture;
		final float duration;
		final Image image;

		public Splash(Texture texture) {
			this.texture = texture;
			this.duration = 3;
			image = new Image(texture);
			image.setVisible(false);
			splashGroup.addActor(image);
		}
	}
	
    boolean started = false;
}

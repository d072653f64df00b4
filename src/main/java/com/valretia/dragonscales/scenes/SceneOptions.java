/*
 * Builds the options screen: a back button, a choice between windowed and fullscreen, music and
 * sound volume sliders, a sound test button and a credits window. dispose2 finds each widget by
 * name and attaches its listener. Volumes are kept by the hub as fractions from 0 to 1 and shown
 * on the sliders multiplied by each slider's maximum, which is stored in a field for the change
 * listeners. The credits window is kept in a field so the close listener, created with the scene,
 * can hide the window that dispose2 finds.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valretia.PUIG2.actors.widgets.IKICheckBox;
import com.valretia.PUIG2.actors.widgets.IKISliderHorizontal;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.dragonscales.scenes.extra.OverlayActor;
import com.valretia.osiki.app.GameHub;
import com.valretia.osiki.app.IKIApplicationListener;

public class SceneOptions extends StageScene {
	/**
	 * Assigned in dispose2 and read by both the credits open and close listeners.
	 */
	IKIWindow creditsWindow;

	public SceneOptions(String name, IKIApplicationListener listener) {
		super(name, listener);
	}

	/**
	 * The credits window starts hidden over a backdrop built from the default skin's white region;
	 * the assert checks the skin only when assertions are enabled.
	 */
	@Override
	public final void dispose2() {
		final IKITextButton backButton = (IKITextButton) findActor2("btnBack");
		final IKITextButton testButton = (IKITextButton) findActor2("btnTest");
		final IKITextButton creditsButton = (IKITextButton) findActor2("btnCredits");
		final IKICheckBox windowCheckBox = (IKICheckBox) findActor2("chkWindow");
		final IKICheckBox fullScreenCheckBox = (IKICheckBox) findActor2("chkFullScreen");
		final IKISliderHorizontal musicSlider = (IKISliderHorizontal) findActor2("sliderMusic");
		final IKISliderHorizontal soundSlider = (IKISliderHorizontal) findActor2("sliderSound");
		creditsWindow = (IKIWindow) findActor2("winCredits");
		assert SkinRegistry.getDefaultSkin() != null;
		final OverlayActor bg = new OverlayActor(SkinRegistry.getDefaultSkin().getRegion("white"));
		creditsWindow.setBackgroundActor(bg);
		creditsWindow.setVisible(false);
		final IKITextButton creditsCloseButton = (IKITextButton) findActor2("winCreditsClose");

		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hub.mainScene.setScene("SceneMainMenu");
			}
		});

		// The window-mode checkboxes and their labels are hidden on mobile, where the game always
		// fills the screen.
		final boolean mobile = hub.mobile;
		if (mobile) {
		windowCheckBox.setVisible(false);
		fullScreenCheckBox.setVisible(false);
		findActor2("IKILabel1").setVisible(false);
		findActor2("IKILabel2").setVisible(false);
		findActor2("IKILabel7").setVisible(false);
		}
		// The two boxes are one choice, starting from the current screen mode; each choice is kept
		// in the current user's profile.
		new ButtonGroup<IKICheckBox>(windowCheckBox, fullScreenCheckBox);
		// Only the starting state follows the current display; a ButtonGroup allows one checked
		// box at a time, so checking one box unchecks the other.
		fullScreenCheckBox.setChecked(Gdx.graphics.isFullscreen());
		windowCheckBox.setChecked(!Gdx.graphics.isFullscreen());
		// Fullscreen is left to the hub, while the windowed box clears the user's fullscreen flag
		// itself, saving only when a user is active, and then switches to the hub's fixed window
		// size.
		fullScreenCheckBox.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hub.enterFullscreen();
			}
		});
		windowCheckBox.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (hub.userManager.getActiveUser() != null) {
					hub.userManager.getActiveUser().setFullscreen(false);
					hub.userManager.save();
				}
				Gdx.graphics.setWindowedMode(GameHub.windowWidth, GameHub.windowHeight);
			}
		});

		// Slider position is volume times max: with a max of 100, a saved volume of 0.4 gives 40,
		// and moving the slider to 40 sends 40 / 100 = 0.4 back. The starting volume comes from
		// the active user, or from the music controller when none is active.
		musicSliderMax = musicSlider.getMaxValue();
		final GameHub aux = hub;
		musicSlider.setValue((aux.userManager.getActiveUser() != null ? aux.userManager.getActiveUser().getMusicVolume() : aux.musicController.getVolume()) * musicSliderMax);
		// The listener is added after the starting value is set, so setting it does not send the
		// volume back to the hub.
		musicSlider.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				hub.setMusicVolume2(musicSlider.getValue() / musicSliderMax);
			}
		});

		soundSliderMax = soundSlider.getMaxValue();
		// Unlike music, the starting sound volume comes from the hub rather than from the user.
		soundSlider.setValue(hub.getSoundVolume2() * soundSliderMax);
		soundSlider.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				hub.setSoundVolume2(soundSlider.getValue() / soundSliderMax);
			}
		});

		testButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hub.soundController.playTest();
			}
		});

		creditsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The window is raised above the other actors and made modal before it is shown
				// with its bouncing animation.
				creditsWindow.toFront();
				creditsWindow.setModal(true);
				creditsWindow.setVisible(true);
				creditsWindow.showBouncing();
			}
		});
		addListenerOnce(creditsCloseButton, creditsCloseListener);
	}

	/**
	 * Filled in dispose2 and used as divisors by the slider listeners.
	 */
	private float musicSliderMax;
	private float soundSliderMax;

	/**
	 * Kept as a field so the same instance is passed to addListenerOnce; it only hides the window.
	 */
	final InputListener creditsCloseListener = new ClickListener() {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			creditsWindow.setVisible(false);
		}
	};

}

/*
 * Builds the main menu once its actors exist: dispose2 looks up the welcome widgets and the start,
 * options and quit buttons, wires their click and hover listeners, and starts the intro, particle,
 * sound and idle dragon animations. The welcome label, welcome box and change-player label are
 * shared fields: dispose2 binds them, addButtonSounds rewrites their text and visibility from the
 * active user, and the end of the IKIImage2 scale sequence reveals them. A click on any welcome
 * widget, or on start with no active user, goes to ScenePlayers through activateInput; start
 * otherwise resumes the user's saved scene.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.SceneLevelSelection.Card;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.app.IKIApplicationListener;

public class SceneMainMenu extends StageScene {

	/**
	 * Null until dispose2 binds them from the stage; addButtonSounds checks welcomeLabel for that
	 * reason and relies on changePlayerLabel being bound in the same step.
	 */
	IKILabel welcomeLabel = null;
	IKIImage welcomeBox = null;
	IKILabel changePlayerLabel = null;

	public SceneMainMenu(String key, IKIApplicationListener app) {
		super(key, app);
	}

	/**
	 * Sets the welcome text from the active user's name, falling back to plain "Welcome", and
	 * shows the change-player label only when a user is active; calls made before dispose2 has
	 * bound the widgets do nothing.
	 */
	private void addButtonSounds() {

		if (welcomeLabel != null) {
			final User user = (User) hub.userManager.getActiveUser();
			welcomeLabel.setText(user != null ? ("Welcome, " + user.getName()) : "Welcome");
			if (user != null) {
				changePlayerLabel.setVisible(true);
			} else {
				changePlayerLabel.setVisible(false);
			}
		}

	}

	/**
	 * Shared target of every welcome-widget click and of a start click with no active user.
	 */
	final void activateInput() {
		hub.mainScene.setScene("ScenePlayers");
	}

	/**
	 * Runs the whole menu set-up; each actor looked up by name is used straight away, so it must
	 * exist in the stage with the cast type.
	 */
	@Override public final void dispose2() {

		getActor("IKIImage3").setVisible(true);
		this.welcomeBox = (IKIImage)findActor2("imgWelcomeBox");
		this.welcomeBox.setTouchable(Touchable.enabled);
		this.welcomeBox.toFront();

		this.welcomeLabel = (IKILabel)findActor2("lblWelcome");
		this.welcomeLabel.setTouchable(Touchable.enabled);
		this.welcomeLabel.toFront();

		this.changePlayerLabel = (IKILabel)findActor2("lblChangePlayer");
		this.changePlayerLabel.setTouchable(Touchable.enabled);
		this.changePlayerLabel.toFront();

		{
			this.welcomeLabel.addListener(new ClickListener() {
				@Override public void clicked(InputEvent event, float x, float y) {
					activateInput();
				}
			});
		}
		{
			this.welcomeBox.addListener(new ClickListener() {
				@Override public void clicked(InputEvent event, float x, float y) {
					activateInput();
				}
			});
		}
		{
			this.changePlayerLabel.addListener(new ClickListener() {
				@Override public void clicked(InputEvent event, float x, float y) {
					activateInput();
				}
			});
		}

		// Y is captured once, before any hover animation, so each wobble can restart from the
		// resting position.
		final Actor startButton = findActor2("btnStartJourney");
		final float startButtonY = startButton.getY();
		startButton.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				final User user = (User) hub.userManager.getActiveUser();
				if (user != null) {
					// savedWhere picks the resume target: SceneBoardBasic rebuilds a board request
					// from the stored level, an empty value starts at SceneModeSelect and records
					// it, and any other value is used directly as a scene name.
					final String savedWhere = user.getSavedWhere().trim();
					if (savedWhere.equals("SceneBoardBasic")) {
						User user2 = (User) hub.userManager.getActiveUser();
						// Stored level and sub-level are zero-based; a stored level 0 and
						// sub-level 2 is requested as 1-3.
						int levelNum = user2.getLevel() + 1;
						int subLevelNum = user2.getSubLevel() + 1;
						Gdx.app.log(SceneMainMenu.class.getSimpleName(), "Requested to go to " + levelNum + "-" + subLevelNum);
						SceneBoardBasic.requestedLevel = new SceneBoardBasic.SceneBoardBasicRequestedLevel(levelNum, subLevelNum);
						final int worldNumber = SceneBoardBasic.requestedLevel.worldNumber;
						final int levelNumber = SceneBoardBasic.requestedLevel.levelNumber;
						String boardSceneName;
						// World 20 takes its scene number from the matching boss card rather than
						// from the world: levelNumber 3 reads CARDS[2], _BOSS_2, and builds
						// "SceneBoard" plus that card's boardNumber; any other world, say 4, gives
						// "SceneBoard4".
						if (worldNumber == 20)
						{
							final Card[] CARDS = new Card[]
							{
								Card._BOSS_0,
								Card._BOSS_1,
								Card._BOSS_2,
								Card._BOSS_3,
								Card._BOSS_4,
							};
							// These asserts run only with assertions enabled; otherwise a
							// levelNumber outside 1..5 throws ArrayIndexOutOfBoundsException at
							// the array index.
							assert(levelNumber > 0);
							assert(levelNumber < 6);
							boardSceneName = String.format("SceneBoard%d", SceneLevelSelection.getLevel(CARDS[levelNumber - 1]).boardNumber);
						}
						else
						{
							boardSceneName = String.format("SceneBoard%d", worldNumber);
						}
						hub.mainScene.setScene(boardSceneName);
					} else if (savedWhere.equals("")) {
						user.setSavedWhere("SceneModeSelect");
						hub.mainScene.setScene("SceneModeSelect");
					} else {
						hub.mainScene.setScene(savedWhere);
					}
				} else {
					activateInput();
				}
			}

			@Override public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
			{
				super.enter(event, x, y, pointer, fromActor);
				// Starts the wobble only when no action is running, so re-entering mid-wobble
				// doesn't stack sequences, and resetting to the captured Y first makes each wobble
				// start from the resting height. The six moves sum to zero over 0.36 s (three 0.08
				// s steps then three 0.04 s steps), so the button ends where it began.
				if (startButton.getActions().size <= 0) {
					startButton.setY(startButtonY);
					startButton.addAction(
						Actions.sequence(
							Actions.moveBy(0.0f, +5.0f, 0.08f),
							Actions.moveBy(0.0f, -10.0f, 0.08f),
							Actions.moveBy(0.0f, +5.0f, 0.08f),
							Actions.moveBy(0.0f, +2.0f, 0.04f),
							Actions.moveBy(0.0f, -4.0f, 0.04f),
							Actions.moveBy(0.0f, +2.0f, 0.04f)
						)
					);
				}
			}
			
			@Override public void exit(InputEvent event, float x, float y, int pointer, Actor fromActor)
			{
				super.exit(event, x, y, pointer, fromActor);
			}
		});

		final Actor optionsButton = findActor2("btnOptions");
		final float optionsButtonY = optionsButton.getY();
		optionsButton.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				hub.mainScene.setScene("SceneOptions");
			}

			@Override public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
			{
				super.enter(event, x, y, pointer, fromActor);
				// Same hover wobble as the start button, guarded and reset the same way.
				if (optionsButton.getActions().size <= 0) {
					optionsButton.setY(optionsButtonY);
					optionsButton.addAction(
						Actions.sequence(
							Actions.moveBy(0.0f, +5.0f, 0.08f),
							Actions.moveBy(0.0f, -10.0f, 0.08f),
							Actions.moveBy(0.0f, +5.0f, 0.08f),
							Actions.moveBy(0.0f, +2.0f, 0.04f),
							Actions.moveBy(0.0f, -4.0f, 0.04f),
							Actions.moveBy(0.0f, +2.0f, 0.04f)
						)
					);
				}
			}
		});

		final Actor quitButton = findActor2("btnQuit");
		final float quitButtonY = quitButton.getY();
		quitButton.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				hub.mainScene.reset();
			}

			@Override public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
			{
				super.enter(event, x, y, pointer, fromActor);
				// Same guarded wobble again, from the quit button's own captured Y.
				if (quitButton.getActions().size <= 0) {
					quitButton.setY(quitButtonY);
					quitButton.addAction(
						Actions.sequence(
							Actions.moveBy(0.0f, +5.0f, 0.08f),
							Actions.moveBy(0.0f, -10.0f, 0.08f),
							Actions.moveBy(0.0f, +5.0f, 0.08f),
							Actions.moveBy(0.0f, +2.0f, 0.04f),
							Actions.moveBy(0.0f, -4.0f, 0.04f),
							Actions.moveBy(0.0f, +2.0f, 0.04f)
						)
					);
				}
			}
			
			@Override public void exit(InputEvent event, float x, float y, int pointer, Actor fromActor)
			{
				super.exit(event, x, y, pointer, fromActor);
			}
		});

		// Runs before the welcome widgets are hidden below, so their text is already current when
		// the scale sequence reveals them.
		addButtonSounds();

		getActor("particles_button").setVisible(true);
		getActor("particles_main_clouds").setVisible(true);
		// toBack moves an actor to index 0 of its parent, so the later toBack calls for the dragon
		// parts and imgBgComplement put those actors behind this image when they share its parent.
		getActor("IKIImage1").toBack();

		// Hidden here and shown again by the Runnable at the end of the scale sequence, which
		// re-checks the active user for the change-player label.
		this.welcomeLabel.setVisible(false);
		this.welcomeBox.setVisible(false);
		this.changePlayerLabel.setVisible(false);

		final Actor scalingImage = getActor("IKIImage2");
		// Clearing first keeps an earlier sequence from running alongside this one; the Runnable
		// fires only after both ScaleTo steps finish.
		scalingImage.clearActions();
		scalingImage.setOrigin(Align.center);
		scalingImage.addAction(
			Actions.sequence(
				ScaleTo.scaleTo(5, 5),
				ScaleTo.scaleTo(1, 1, 0.5f, Interpolation.linear),
				Actions.run(new Runnable() {
					@Override public void run() {
						welcomeLabel.setVisible(true);
						welcomeBox.setVisible(true);
						if (hub.userManager.getActiveUser() != null) {
							changePlayerLabel.setVisible(true);
						} else {
							changePlayerLabel.setVisible(false);
						}
					}
				})
			)
		);
		hub.soundController.play("introFireWhoosh");

		final IKIParticles logoParticles = (IKIParticles)getActor("particles_logo_splash");
		// Starts inactive and non-looping; the emitter is switched on 0.38 s after set-up and
		// hidden 7 s later, 7.38 s in.
		logoParticles.setLoop(false);
		logoParticles.setActive(false);
		logoParticles.addAction(
			Actions.sequence(
				Actions.delay(0.38f),
				Actions.run(new Runnable() { @Override public void run() {
					logoParticles.setActive(true);
					logoParticles.setVisible(true);
				}}),
				Actions.delay(7.f),
				Actions.run(new Runnable() { @Override public void run() { logoParticles.setVisible(false); }})
			)
		);

		{
			// f is drawn once, so every cycle has the same length: a 4 s wait, a roar picked at
			// random from two sounds, then f seconds; with f = 5.5 a roar plays every 9.5 s.
			// clearActions first removes any earlier actions on the label so only this loop runs
			// there.
			final float f = MathUtils.random(4.0f, 7.0f);
			welcomeLabel.clearActions();
			welcomeLabel.addAction(Actions.forever(Actions.sequence(
				Actions.delay(4.0f),
				Actions.run(new Runnable() {
					@Override public void run() {
						if (MathUtils.randomBoolean())
						{
							hub.soundController.play("dragonRoarBg1");
						}
						else
						{
							hub.soundController.play("dragonRoarBg2");
						}
					}
				}),
				Actions.delay(f)
			)));
		}

		{
			// Both candles are brought forward, hidden and inactive, then switched on together
			// after 1 s.
			final IKIParticles particles_candle_left = (IKIParticles)getActor("particles_candle_left");
			particles_candle_left.toFront();
			particles_candle_left.setActive(false);
			particles_candle_left.setVisible(false);
			final IKIParticles particles_candle_right = (IKIParticles)getActor("particles_candle_right");
			particles_candle_right.toFront();
			particles_candle_right.setActive(false);
			particles_candle_right.setVisible(false);

			particles_candle_left.clearActions();
			particles_candle_left.addAction(Actions.sequence(
				Actions.delay(1.0f),
				Actions.run(() -> {
					particles_candle_left.setActive(true);
					particles_candle_left.setVisible(true);
				})
			));

			particles_candle_right.clearActions();
			particles_candle_right.addAction(Actions.sequence(
				Actions.delay(1.0f),
				Actions.run(() -> {
					particles_candle_right.setActive(true);
					particles_candle_right.setVisible(true);
				})
			));
		}

		{
			final IKIImage dragonHead = (IKIImage) findActor2("imgDragonHead");
			dragonHead.toBack();
			final IKIImage dragonBody = (IKIImage) findActor2("imgDragonBody");
			dragonBody.toBack();

			dragonHead.setPosition(SceneScaling.scaleX(1145.0f), SceneScaling.scaleY(680.0f));
			dragonBody.setPosition(SceneScaling.scaleX(1205.0f), SceneScaling.scaleY(0.0f));

			// The pivot sits at 85% of the width and 20% of the height, so the head swings about
			// that point; the +5° and -5° turns take 4 s and cancel out, so the loop never drifts.
			dragonHead.setOrigin(
				(float)dragonHead.getWidth() * 0.85f, 
				(float)dragonHead.getHeight() * 0.2f
			);
			dragonHead.addAction(Actions.sequence(
				Actions.forever(Actions.sequence(
					Actions.rotateBy(+5.0f, 2.0f),
					Actions.rotateBy(-5.0f, 2.0f),
					Actions.delay(0.0f)
				))
			));

			// Pivot at 5% of the width and 90% of the height; a ±1° turn and a 30-unit dip and
			// return run in parallel for 4 s per cycle, both netting zero.
			dragonBody.setOrigin(
				(float)dragonBody.getWidth() * 0.05f, 
				(float)dragonBody.getHeight() * 0.9f
			);
			dragonBody.addAction(Actions.sequence(
				Actions.forever(Actions.sequence(
					Actions.parallel(
						Actions.sequence(
							Actions.rotateBy(+1.0f, 2.0f),
							Actions.rotateBy(-1.0f, 2.0f)
						),
						Actions.sequence(
							Actions.moveBy(0.0f, -30.0f, 2.0f),
							Actions.moveBy(0.0f, +30.0f, 2.0f)
						)
					),
					Actions.delay(0.0f)
				))
			));

			// Sent back last, so it ends behind the dragon parts and IKIImage1 when they share a
			// parent.
			findActor2("imgBgComplement").toBack();


		}


		hub.musicController.play("MainMenu");

	}

	/**
	 * Refreshes the welcome text and change-player visibility from the current active user each
	 * time prepare runs, then plays the menu music.
	 */
	@Override public final void prepare() {
		super.prepare();
		addButtonSounds();
		hub.musicController.play("MainMenu");
	}


}

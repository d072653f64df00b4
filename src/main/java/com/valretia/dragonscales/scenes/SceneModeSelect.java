/*
 * Builds and runs the game-mode selection screen: three mode buttons, a shared description label,
 * one particle effect per mode button, and buttons for the main menu, quitting and tutorials.
 * dispose2 looks up the stage's actors by name, positions and layers them, and attaches the
 * listeners. prepare later re-hides the effects and restarts the menu music; it reads the particle
 * fields that dispose2 assigns, so dispose2 has to have run first. Hovering a mode button shows
 * that mode's message and effect, leaving it restores the default text, and clicking switches the
 * main scene by name. Both methods record this scene as the active user's saved location and save
 * the user.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.valretia.PUIG2.actors.widgets.IKIImageButton;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.app.IKIApplicationListener;

public class SceneModeSelect extends StageScene {

	public SceneModeSelect(String name, IKIApplicationListener hub) {
		super(name, hub);
	}

	/**
	 * Written by all three hover listeners and by addButtonSounds; assigned in dispose2, so it is
	 * set before any pointer event can reach those listeners.
	 */
	IKILabel descriptionLabel;
	/**
	 * One effect per mode button; after any hover, only the hovered button's effect is active and
	 * visible.
	 */
	IKIParticles adventureParticles;
	IKIParticles classicParticles;
	IKIParticles fallingParticles;

	// Message ids of the description shown while hovering each mode button
	enum Description {
		Adventure(13),
		Classic(14),
		FallingTiles(15);

		public final int messageId;

		Description(int messageId) {
			this.messageId = messageId;
		}
	}

	/**
	 * When a user is active, sets the board's current level and sub-level to the user's saved
	 * values plus one, so level 2 and sub-level 0 become 3 and 1. With no active user they stay
	 * unchanged, and the level selection scene opens either way.
	 */
	final InputListener adventureClickListener = new ClickListener() {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			final User user = (User) hub.userManager.getActiveUser();
			if (user != null) {
				SceneBoardReset.setCurrentLevel(user.getLevel() + 1);
				SceneBoardReset.setCurrentSubLevel(user.getSubLevel() + 1);
			}
			hub.mainScene.setScene("SceneLevelSelection");
		}
	};

	/**
	 * On enter, plays the hover sound, left-aligns the label, shows the adventure text and turns
	 * on only the adventure effect, so moving straight between buttons never leaves two effects
	 * running. On exit only the text is reset; the effect stays until another button is entered or
	 * prepare runs.
	 */
	final InputListener adventureHoverListener = new InputListener() {
		@Override
		public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
			super.enter(event, x, y, pointer, fromActor);

			hub.soundController.play("buttonModeSelectHover");
			descriptionLabel.setAlignment(Align.left);
			descriptionLabel.setText(MessageBase.getMessage(Description.Adventure.messageId));
			adventureParticles.setActive(true);
			adventureParticles.setVisible(true);
			classicParticles.setActive(false);
			classicParticles.setVisible(false);
			fallingParticles.setActive(false);
			fallingParticles.setVisible(false);
		}

		;

		@Override
		public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
			addButtonSounds();
		}

		;
	};

	/**
	 * Attached to the practice button in dispose2.
	 */
	final InputListener practiceClickListener = new ClickListener() {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			hub.mainScene.setScene("SceneBoardPractice");
		}
	};

	/**
	 * Same pattern as the adventure hover listener, for the practice button with the classic
	 * description.
	 */
	final InputListener classicHoverListener = new InputListener() {
		@Override
		public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
			super.enter(event, x, y, pointer, fromActor);

			hub.soundController.play("buttonModeSelectHover");
			descriptionLabel.setAlignment(Align.left);
			descriptionLabel.setText(MessageBase.getMessage(Description.Classic.messageId));
			classicParticles.setActive(true);
			classicParticles.setVisible(true);
			adventureParticles.setActive(false);
			adventureParticles.setVisible(false);
			fallingParticles.setActive(false);
			fallingParticles.setVisible(false);
		}

		;

		@Override
		public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
			addButtonSounds();
		}

		;
	};

	/**
	 * Attached to the battle button in dispose2; it opens SceneBoardPracticeFalling.
	 */
	final InputListener classicClickListener = new ClickListener() {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			hub.mainScene.setScene("SceneBoardPracticeFalling");
		}
	};

	/**
	 * Same pattern as the adventure hover listener, for the battle button with the falling-tiles
	 * description.
	 */
	final InputListener fallingHoverListener = new InputListener() {
		@Override
		public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
			super.enter(event, x, y, pointer, fromActor);

			hub.soundController.play("buttonModeSelectHover");
			descriptionLabel.setAlignment(Align.left);
			descriptionLabel.setText(MessageBase.getMessage(Description.FallingTiles.messageId));
			fallingParticles.setActive(true);
			fallingParticles.setVisible(true);
			classicParticles.setActive(false);
			classicParticles.setVisible(false);
			adventureParticles.setActive(false);
			adventureParticles.setVisible(false);
		}

		;

		@Override
		public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
			addButtonSounds();
		}

		;
	};

	// Restores the default centered description text
	private void addButtonSounds() {
		descriptionLabel.setAlignment(Align.center);
		// Message 145 is the text shown while no mode button is hovered; dispose2 and every hover
		// exit handler call this method.
		descriptionLabel.setText(MessageBase.getMessage(145));
	}

	/**
	 * Requires an active user: the assert checks this only when assertions are enabled, and
	 * otherwise a null user fails at setSavedWhere. The user manager is saved right away, so the
	 * location persists.
	 */
	private void activateInput() {
		final User user = (User) hub.userManager.getActiveUser();
		assert user != null;

		user.setSavedWhere("SceneModeSelect");
		hub.userManager.save();
	}

	/**
	 * Sets the screen up from actors already loaded into the stage, found by name; each cast
	 * assumes the actor has the matching widget type.
	 */
	@Override
	public final void dispose2() {
		hub.musicController.play("MainMenu");

		adventureParticles = (IKIParticles) getActor("particlesCardSelect1");
		classicParticles = (IKIParticles) getActor("particlesCardSelect2");
		fallingParticles = (IKIParticles) getActor("particlesCardSelect3");

		// Untouchable actors are skipped by hit detection, so the effects never take hovers or
		// clicks from the buttons under them.
		adventureParticles.setTouchable(Touchable.disabled);
		classicParticles.setTouchable(Touchable.disabled);
		fallingParticles.setTouchable(Touchable.disabled);

		adventureParticles.setLoop(false);
		classicParticles.setLoop(false);
		fallingParticles.setLoop(false);

		// The effects stay hidden until a hover shows one.
		adventureParticles.setVisible(false);
		classicParticles.setVisible(false);
		fallingParticles.setVisible(false);

		adventureParticles.setScaleEffect(0.5f);
		classicParticles.setScaleEffect(0.5f);
		fallingParticles.setScaleEffect(0.5f);

		final IKIImageButton adventureButton = (IKIImageButton) getActor("btnAdventure");
		final IKIImageButton practiceButton = (IKIImageButton) getActor("btnPractice");
		final IKIImageButton battleButton = (IKIImageButton) getActor("btnBattle");

		// Each effect sits scaleX(95) to the right of its button's left edge, at the button's
		// vertical middle; a button at y 200 and 100 high puts the effect at y 250.
		adventureParticles.setPosition(SceneScaling.scaleX(95) + adventureButton.getX(), adventureButton.getY() + adventureButton.getHeight() * 0.5f);
		classicParticles.setPosition(SceneScaling.scaleX(95) + practiceButton.getX(), practiceButton.getY() + practiceButton.getHeight() * 0.5f);
		fallingParticles.setPosition(SceneScaling.scaleX(95) + battleButton.getX(), battleButton.getY() + battleButton.getHeight() * 0.5f);

		// Each toFront call moves the actor to the top of its siblings' draw order, so this
		// sequence stacks the buttons, then their labels above them, then the effects above
		// everything.
		adventureButton.toFront();
		practiceButton.toFront();
		battleButton.toFront();
		getActor("lblAdventure").toFront();
		getActor("lblPractice").toFront();
		getActor("lblGravity").toFront();
		adventureParticles.toFront();
		classicParticles.toFront();
		fallingParticles.toFront();

		{
			adventureButton.setVisible(true);
			// The listeners are fields, so the same instances are passed each time this runs.
			addListenerOnce(adventureButton, adventureHoverListener);
			addListenerOnce(adventureButton, adventureClickListener);
		}
		{
			practiceButton.setVisible(true);
			addListenerOnce(practiceButton, classicHoverListener);
			addListenerOnce(practiceButton, practiceClickListener);
		}
		{
			battleButton.setVisible(true);
			addListenerOnce(battleButton, fallingHoverListener);
			addListenerOnce(battleButton, classicClickListener);
		}

		descriptionLabel = (IKILabel) getActor("lblModeDescription");
		// The flag lives in the font's shared data, so markup is parsed for every label drawn with
		// this font, not only this one.
		descriptionLabel.getStyle().font.getData().markupEnabled = true;
		// A fixed scaled width with wrapping makes long descriptions break onto more lines instead
		// of widening the label.
		descriptionLabel.setWidth(SceneScaling.scaleX(960));
		descriptionLabel.setWrap(true);
		// The label starts with the default text; hovering a mode button shows that mode's
		// description in it.
		addButtonSounds();
		descriptionLabel.setVisible(true);

		{
			IKITextButton btn = (IKITextButton) getActor("btnMainMenu");
			btn.setVisible(true);
			btn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					hub.mainScene.setScene("SceneMainMenu");
				}
			});
		}
		{
			IKITextButton btn = (IKITextButton) getActor("btnQuit");
			btn.setVisible(true);
			btn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					hub.mainScene.reset();
				}
			});
		}
		{
			IKITextButton btn = (IKITextButton) getActor("btnTutorials");
			btn.setVisible(true);
			btn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					hub.mainScene.setScene("SceneBoardTutorial1_1");
				}
			});
		}
		{
			Actor label1 = getActor("lblAdventure");
			// These labels are drawn above the buttons, so they are made untouchable to let hovers
			// and clicks fall through to the button beneath.
			label1.setTouchable(Touchable.disabled);
			label1.setWidth(SceneScaling.scaleX(500));
			((IKILabel) label1).setAlignment(Align.center);
			label1.setVisible(true);
		}
		{
			Actor label1 = getActor("lblPractice");
			label1.setTouchable(Touchable.disabled);
			label1.setWidth(SceneScaling.scaleX(500));
			((IKILabel) label1).setAlignment(Align.center);
			label1.setVisible(true);
		}
		{
			Actor label1 = getActor("lblGravity");
			label1.setTouchable(Touchable.disabled);
			label1.setWidth(SceneScaling.scaleX(500));
			((IKILabel) label1).setAlignment(Align.center);
			label1.setVisible(true);
		}
		{
			Actor image = getActor("imgBackground");
			image.setVisible(true);
		}
		{
			Actor image2 = getActor("imgWindow");
			image2.setVisible(true);
		}
		activateInput();
	}

	/**
	 * Runs when the scene is shown again: saves the location, hides any effect left visible by the
	 * last hover and restarts the menu music.
	 */
	@Override
	public final void prepare() {
		super.prepare();
		activateInput();

		adventureParticles.setVisible(false);
		classicParticles.setVisible(false);
		fallingParticles.setVisible(false);

		hub.musicController.play("MainMenu");
	}
}

/*
 * Runs a five-step story of typed messages and character images, then marks the story as seen and
 * moves to the tutorial prompt. prepare calls dispose2, which does the setup. It looks up the
 * actors, attaches the advance listener to both backgrounds and the skip listener to the skip
 * button, creates the typewriter labels if the stage lacks them, resets the step counter and shows
 * step 1. Each step queues a message and a continue prompt. Clicking a background advances only
 * after the prompt appears, while skipping ends the story at any time.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.typewriter.TypingLabel;

public class SceneStory extends StageScene {
	public SceneStory(String name, IKIApplicationListener listener) {
		super(name, listener);
	}

	public SceneStory(String name, IKIApplicationListener listener, String skinPath) {
		super(name, listener, skinPath);
	}

	IKILabel messageLabel = null, messageBigLabel = null;
	TypingLabel typewriterMessage, typewriterMessageBig;

	IKIImage bgImage1 = null, bgImage2 = null, ladyImage = null, cedricImage = null;
	IKIParticles moonParticles = null;
	IKITextButton skipButton = null;

	/**
	 * Set false while a continue prompt is pending and true when it appears, so background clicks
	 * in the 5 seconds before that are ignored.
	 */
	boolean canAdvance = false;
	int storyStep = 0;

	final InputListener advanceListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if(canAdvance)
				nextStep();
		}
	};

	private void showMessage(TypingLabel typewriter, int messageCode) {
		showMessageAt(typewriter, messageCode, SceneScaling.scaleY(230));
	}

	/**
	 * Hides the label, then sets its text from the message base, substituting the active user's
	 * name when the text contains %s. It centres the label on x = 960 using its width (a width of
	 * 400 gives x = 760) and reveals it after a 1-second delay.
	 */
	private void showMessageAt(TypingLabel typewriter, int messageCode, float y) {
		typewriter.setVisible(false);
		typewriter.setY(y);

		String message = MessageBase.getMessage(messageCode);
		if(message.contains("%s"))
			typewriter.setText(String.format(message, hub.userManager.getActiveUser().getName()));
		else
			typewriter.setText(message);
		typewriter.setX(960 - typewriter.getWidth()*0.5f);
		typewriter.addAction(
				Actions.sequence(Actions.delay(1f),
						Actions.show())
		);
	}

	private void showContinuePrompt() {
		Color endColor = Color.SALMON;
		messageLabel.setText(MessageBase.getMessage(92));
		messageLabel.setY(SceneScaling.scaleY(1090));
		messageLabel.setColor(endColor);
		messageLabel.setX(960 - messageLabel.getPrefWidth() * 0.5f);

		// Clearing actions cancels any reveal still pending from the previous step before the new
		// 5-second one is queued.
		canAdvance = false;
		messageLabel.clearActions();
		messageLabel.setVisible(false);
		messageLabel.addAction(Actions.sequence(
				Actions.delay(5f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						messageLabel.toFront();
						messageLabel.setVisible(true);
						canAdvance = true;
					}
				})
		));
	}

	private void nextStep() {
		// Incrementing before the switch means a reset step of 0 shows step 1; any step after 5
		// ends the story.
		storyStep++;

		switch(storyStep) {
			case 1:
				hideActors();
				bgImage1.setVisible(true);
				typewriterMessageBig.setPosition(SceneScaling.scaleX(200), SceneScaling.scaleY(600));

				showMessageAt(typewriterMessage, 300, SceneScaling.scaleY(935));
				showContinuePrompt();
				break;
			case 2:
				typewriterMessage.setPosition(SceneScaling.scaleX(200), SceneScaling.scaleY(935));
				ladyImage.clearActions();
				ladyImage.addAction(Actions.sequence(
						Actions.alpha(0),
						Actions.color(Color.BLACK),
						Actions.show(),
						Actions.parallel(Actions.color(Color.LIGHT_GRAY, 1), Actions.fadeIn(1))
				));

				showMessage(typewriterMessage, 301);
				showContinuePrompt();
				
				// The minions' sound plays while the player is reading the story.
				hub.soundController.play("storyMinions");
				break;
			case 3:
				ladyImage.clearActions();
				ladyImage.addAction(Actions.fadeOut(0.3f));

				// Cedric's fade-in waits 0.5 seconds, so it begins after the lady's 0.3-second
				// fade-out has finished.
				cedricImage.clearActions();
				cedricImage.addAction(Actions.sequence(
						Actions.alpha(0),
						Actions.color(Color.BLACK),
						Actions.delay(0.5f),
						Actions.show(),
						Actions.parallel(Actions.color(Color.DARK_GRAY, 1), Actions.fadeIn(1))
				));

				showMessage(typewriterMessage, 302);
				showContinuePrompt();
				break;
			case 4:
				cedricImage.clearActions();
				// This sequence leaves Cedric hidden once the fade-in completes.
				cedricImage.addAction(Actions.sequence(
						Actions.show(),
						Actions.fadeIn(1),
						Actions.hide()
				));
				showMessageAt(typewriterMessage, 303, SceneScaling.scaleY(935));
				showContinuePrompt();
				break;
			case 5:
				cedricImage.clearActions();
				cedricImage.addAction(Actions.fadeOut(0.3f));

				showMessageAt(typewriterMessage, 304, SceneScaling.scaleY(935));
				showContinuePrompt();
				break;
			default:
				finishStory();
				break;
		}
	}

	private void finishStory() {
		((User)hub.userManager.getActiveUser()).setStorySeen(true);
		hub.userManager.save();

		hub.mainScene.setScene("SceneAskTutorial");
	}

	final InputListener skipListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			finishStory();
		}
	};

	@Override
	public final void dispose2() {
		hub.musicController.play("Story");

		messageLabel = (IKILabel) getActor("lblMessage");
		messageBigLabel = (IKILabel) getActor("lblMessageBig");
		bgImage1 = (IKIImage) getActor("imgBg1");
		bgImage2 = (IKIImage) getActor("imgBg2");
		ladyImage = (IKIImage) getActor("imgLady");
		cedricImage = (IKIImage) getActor("imgCedric");

		ladyImage.setTouchable(Touchable.disabled);
		cedricImage.setTouchable(Touchable.disabled);

		bgImage1.setTouchable(Touchable.enabled);
		// Existing listeners are cleared first, so repeated setup leaves a single advance listener
		// on each background.
		bgImage1.clearListeners();
		addListenerOnce(bgImage1, advanceListener);

		bgImage2.setTouchable(Touchable.enabled);
		bgImage2.clearListeners();
		addListenerOnce(bgImage2, advanceListener);

		moonParticles = (IKIParticles) getActor("particles_moon");

		skipButton = (IKITextButton) getActor("btnSkip");
		addListenerOnce(skipButton, skipListener);

		// Reusing a label already on the stage avoids adding a second typewriter label each time
		// the scene is prepared.
		typewriterMessage = (TypingLabel) findActor2("lblMessageTypewritter");
		if(typewriterMessage==null) {
			typewriterMessage = new TypingLabel(messageLabel.getStyle().font);
			typewriterMessage.setName("lblMessageTypewritter");
			// Placed 130 scaled units above the static message label, whose font it shares.
			typewriterMessage.setPosition(messageLabel.getX(), messageLabel.getY() + SceneScaling.scaleY(130));
			typewriterMessage.setWidth(SceneScaling.scaleX(1100));
			getDefaultStage().addActor(typewriterMessage);
		}
		assert(typewriterMessage!=null);


		typewriterMessageBig = (TypingLabel) findActor2("lblMessageTypewritterBig");
		if(typewriterMessageBig==null) {
			typewriterMessageBig = new TypingLabel(messageBigLabel.getStyle().font);
			typewriterMessageBig.setName("lblMessageTypewritterBig");
			typewriterMessageBig.setPosition(messageBigLabel.getX(), messageBigLabel.getY() + SceneScaling.scaleY(130));
			typewriterMessageBig.setWidth(SceneScaling.scaleX(1200));
			getDefaultStage().addActor(typewriterMessageBig);
		}
		assert(typewriterMessageBig!=null);

		canAdvance = false;
		storyStep = 0;
		nextStep();
	}

	@Override
	protected final void hideActors() {
		super.hideActors();

		// The skip button stays visible whenever other actors are hidden; this needs skipButton to
		// have been looked up in dispose2 first.
		skipButton.setVisible(true);
	}

	@Override
	public final void prepare() {
		super.prepare();
		dispose2();
	}
}

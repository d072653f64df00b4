/*
 * Plays a fixed ending sequence that advances on timers and on clicks. On each entry, prepare
 * calls dispose2, which binds the layout's actors, creates the two typewriter labels if the stage
 * lacks them, resets the active user's level and save location, and starts advanceStep at step 1.
 * advanceStep is a counter-driven state machine: steps 1, 2, 8 and 9 schedule their own successor,
 * while the others wait for a click on a background, which continueListener accepts only after
 * showDelayedMessage sets canContinue. Step 13 shows stats and rank, step 14 lays out the credits,
 * and any later step returns to the main menu.
 */
package com.valretia.dragonscales.scenes;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;
import static com.valretia.dragonscales.scenes.extra.SceneScaling.scaleX;
import static com.valretia.dragonscales.scenes.extra.SceneScaling.scaleY;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.effects.StopWatch;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.typewriter.TypingLabel;
import com.valretia.dragonscales.scenes.extra.SceneScaling;

public class SceneEnding extends StageScene {

	/**
	 * Smaller narration label, placed low on screen. dispose2 either finds it on the stage by name
	 * or creates it there.
	 */
	TypingLabel messageTypewriter;
	/**
	 * Confetti emitters. dispose2 binds them, turns looping off, hides them and parks them at (0,
	 * 1200).
	 */
	IKIParticles confetti1, confetti2, confetti3;
	TypingLabel bigMessageTypewriter;



	public SceneEnding(String name, IKIApplicationListener iki) {
		super(name, iki);
	}

	public SceneEnding(String name, IKIApplicationListener iki, String xmlFile) {
		super(name, iki, xmlFile);
	}

	IKILabel
		messageLabel = null,
		bigMessageLabel = null,
		thanksLabel = null,
		copyrightLabel = null,
		endLabel = null;

	IKIImage
		logoImage = null,
		background1 = null,
		background2 = null,
		background3 = null,
		barBottom = null,
		barTop = null,
		specktrImage = null,
		dragonImage = null,
		ladyImage = null,
		cedricImage = null,
		logoGameImage = null,
		rankBar = null,
		rankRookieImage = null,
		rankMasterImage = null,
		rankGuruImage = null,
		rankWizardImage = null,
		rankLegendImage = null,
		rankHighlight = null;

	/**
	 * Rank icons in order Rookie, Master, Guru, Wizard, Legend; showRank uses the position in this
	 * list as the rank index.
	 */
	Array<IKIImage> rankImages = new Array<IKIImage>(5);

	IKIParticles
		mentorParticles = null;




	/*===========================
	L O A D
	============================*/

	@Override
	public final void dispose2() {
		// Runs again on every re-entry (see prepare). It rebinds actors, resets the user's progress and
		// restarts the sequence from step 1.
		hub.musicController.play("Ending");
		// Each cast assumes the layout defines an actor of that name and type; an actor of another
		// type fails here with ClassCastException.
		messageLabel        = (IKILabel)getActor("lblMessage");
		bigMessageLabel     = (IKILabel)getActor("lblMessageBig");
		thanksLabel         = (IKILabel)getActor("lblThanks");
		endLabel            = (IKILabel)getActor("lblEnd");
		copyrightLabel      = (IKILabel)getActor("lblCopyright");
		logoImage           = (IKIImage)getActor("imgLogo");
		logoGameImage       = (IKIImage)getActor("imgLogoGame");
		background1         = (IKIImage)getActor("imgBg1");
		background2         = (IKIImage)getActor("imgBg2");
		background3         = (IKIImage)getActor("imgBg3");
		rankBar             = (IKIImage)getActor("imgRankBar");
		rankRookieImage     = (IKIImage)getActor("imgRankRookie");
		rankMasterImage     = (IKIImage)getActor("imgRankMaster");
		rankGuruImage       = (IKIImage)getActor("imgRankGuru");
		rankWizardImage     = (IKIImage)getActor("imgRankWizard");
		rankLegendImage     = (IKIImage)getActor("imgRankLegend");
		rankHighlight       = (IKIImage)getActor("imgRankHL");
		rankBar.setTouchable(Touchable.disabled);
		// The array outlives re-entry, so it is cleared first; otherwise five more entries would
		// be added on every visit, and showRank's clamp would accept indices past the five real
		// ranks.
		rankImages.clear();
		rankImages.add(rankRookieImage);
		rankImages.add(rankMasterImage);
		rankImages.add(rankGuruImage);
		rankImages.add(rankWizardImage);
		rankImages.add(rankLegendImage);
		for (IKIImage rankImage : rankImages) {
			rankImage.setTouchable(Touchable.disabled);
		}
		rankHighlight.setTouchable(Touchable.disabled);
		background1.setTouchable(Touchable.enabled);
		// clearListeners removes whatever an earlier entry attached, so each background is left
		// with only the listener added next.
		background1.clearListeners();
		addListenerOnce(background1, continueListener);
		background2.setTouchable(Touchable.enabled);
		background2.clearListeners();
		addListenerOnce(background2, continueListener);
		background3.setTouchable(Touchable.enabled);
		background3.clearListeners();
		addListenerOnce(background3, continueListener);
		specktrImage        = (IKIImage)getActor("imgSpecktr");
		dragonImage         = (IKIImage)getActor("imgDragon");
		ladyImage           = (IKIImage)getActor("imgLady");
		cedricImage         = (IKIImage)getActor("imgCedric");
		specktrImage.setTouchable(Touchable.disabled);
		dragonImage.setTouchable(Touchable.disabled);
		ladyImage.setTouchable(Touchable.disabled);
		cedricImage.setTouchable(Touchable.disabled);
		barBottom           = (IKIImage)getActor("barBot");
		barTop              = (IKIImage)getActor("barTop");
		barBottom.setTouchable(Touchable.disabled);
		barTop.setTouchable(Touchable.disabled);
		mentorParticles     = (IKIParticles)getActor("particles_mentor");
		confetti1           = (IKIParticles)getActor("particles_confetti_1");
		// Non-looping and hidden, so the confetti stays off until something activates it.
		confetti1.setLoop(false);
		confetti1.setVisible(false);
		confetti2           = (IKIParticles)getActor("particles_confetti_2");
		confetti2.setLoop(false);
		confetti2.setVisible(false);
		confetti3           = (IKIParticles)getActor("particles_confetti_3");
		confetti3.setLoop(false);
		confetti3.setVisible(false);
		confetti1.setPosition(0, 1200);
		confetti2.setPosition(0, 1200);
		confetti3.setPosition(0, 1200);

		// Message label typewriter
		messageTypewriter = (TypingLabel)findActor2("lblMessageTypewritter");
		// Created only when findActor2 finds no actor of that name, so re-entry reuses the label
		// already added to the default stage instead of stacking another. It takes the font of
		// messageLabel and sits a scaled 130 above it.
		if (messageTypewriter == null) {
			messageTypewriter = new TypingLabel(messageLabel.getStyle().font);
			messageTypewriter.setName("lblMessageTypewritter");
			messageTypewriter.setPosition(messageLabel.getX(), messageLabel.getY() + scaleY(130));
			messageTypewriter.setWidth(scaleX(1100));
			getDefaultStage().addActor(messageTypewriter);
		}
		assert(messageTypewriter != null);

		// Big message label typewriter
		bigMessageTypewriter = (TypingLabel)findActor2("lblMessageTypewritterBig");
		// Same find-or-create rule as the small label, but with the big label's font and a scaled
		// width of 1200.
		if (bigMessageTypewriter == null) {
			bigMessageTypewriter = new TypingLabel(bigMessageLabel.getStyle().font);
			bigMessageTypewriter.setName("lblMessageTypewritterBig");
			bigMessageTypewriter.setPosition(bigMessageLabel.getX(), bigMessageLabel.getY() + scaleY(130));
			bigMessageTypewriter.setWidth(scaleX(1200));
			getDefaultStage().addActor(bigMessageTypewriter);
		}
		assert(bigMessageTypewriter != null);

		// Reset user progress
		final User user = (User)hub.userManager.getActiveUser();
		user.setLevel(0);
		user.setSubLevel(0);		
		user.setSavedWhere("SceneModeSelect");
		user.setDragonTalkAvailable(true);
		hub.userManager.save();

		// Clicks stay ignored during the timed opening; step is zeroed because advanceStep
		// increments before dispatching, so this call runs case 1.
		canContinue = false;
		step = 0;
		advanceStep();
	}

	/*===========================
	M A I N   M E N U  
	============================*/

	private void goToMainMenu() {
		hub.mainScene.setScene("SceneMainMenu");
	}


	/*=============================
	U T I L I T Y 
	==============================*/

	/**
	 * Prevent the user to continue until the delayed message comes in 
	 * @param delay
	 */
	private void showDelayedMessage(float delay) {
		// Prepares message 92 at the top of the screen, centred on x = 960 using its preferred
		// width, then hides it and blocks clicks. After delay seconds it shows the message and
		// sets canContinue, so the next background click advances. clearActions drops a reveal
		// still pending from an earlier call, so only the latest delay counts.
		Color c = Color.SALMON;
		messageLabel.setText(MessageBase.getMessage(92));
		messageLabel.setY(scaleY(1090));
		messageLabel.setColor(c);
		messageLabel.setX(960f - messageLabel.getPrefWidth() * 0.5f);
		canContinue = false;
		messageLabel.clearActions();
		messageLabel.setVisible(false);
		messageLabel.addAction(sequence(delay(delay),
			run(new Runnable() {
				@Override
				public void run() {
					messageLabel.toFront();
					messageLabel.setVisible(true);
					canContinue = true;
				}
			})
		));
	}


	private void slideInActor(final Actor a) {
		if (a == null) {
			return;
		}
		// The instant +150 shift and the animated -150 shift cancel out, so the actor slides in
		// from the right and ends where it started. It fades in over 1 s while moving over 0.7 s.
		// The closing run action does nothing.
		a.clearActions();
		a.addAction(sequence(
			Actions.hide(), alpha(0),
			moveBy(150, 0),
			Actions.show(),
			Actions.parallel(
				fadeIn(1),
				moveBy(-150, 0, 0.7f)
			),
			run(new Runnable() {
				@Override
				public void run() {
				}
			})
		));
	}


	/**
	 * Shows the rank bar, then icons 0 through which, left to right, then a blinking highlight on
	 * icon which.
	 */
	private static void showRank(SceneEnding scene, int which) {
		// Out-of-range ranks are pinned to the list: with five icons, 7 becomes 4 (Legend) and -1
		// becomes 0 (Rookie).
		which = MathUtils.clamp(which, 0, scene.rankImages.size - 1);
		scene.rankBar.clearActions();
		scene.rankBar.setPosition(scaleX(150), scaleY(305));
		scene.rankBar.addAction(sequence(
			alpha(0), Actions.show(), fadeIn(0.5f)
		));
		// width serves as the running x position of the next icon, starting at a scaled 462.
		float width = scaleX(462);
		for (IKIImage rankImage : scene.rankImages) {
			rankImage.clearActions();
			rankImage.setVisible(false);
		}
		int count = 0;
		float delay = 0.5f;
		// Each icon starts where the previous one ended, plus a 15 gap. Each appears one second
		// after the one before it. For which = 2, icons fade in at 0.5, 1.5 and 2.5 s, and the
		// highlight at 3.5 s.
		while (count <= which) {	
			IKIImage rankImage = scene.rankImages.get(count);
			// The fifth icon (index 4) is nudged 3 left and placed at a scaled y of 317 instead of
			// 321.
			rankImage.setPosition(width + (count < 4 ? 0 : -3), count < 4 ? scaleY(321) : scaleY(317));
			width += rankImage.getWidth() + 15;
			rankImage.addAction(sequence(alpha(0), delay(delay), Actions.show(), fadeIn(0.5f)));
			count++;
			delay += 1;
		}
		scene.rankHighlight.clearActions();
		float x = scene.rankImages.get(which).getX(Align.center);
		float y = scene.rankImages.get(which).getY(Align.center);
		// The highlight is centred on the chosen icon, one unit higher for the Legend icon.
		scene.rankHighlight.setPosition(x, y + (which < 4 ? 0 : 1), Align.center);
		// The forever blink never ends on its own; activateInput or hideActors must clear it.
		scene.rankHighlight.addAction(
			sequence(
				alpha(0), delay(delay), Actions.show(), fadeIn(0.5f),
				forever(
					sequence(fadeOut(0.1f), fadeIn(0.1f))
				)
			)
		);
	}


	/**
	 * Display text with typewriter 
	 * @param lbl
	 * @param msgId
	 */
	private void showTypewriterMessage(TypingLabel lbl, int msgId) {
		// Uses the standard low narration position, a scaled y of 160.
		showTypewriterMessageAt(lbl, msgId, scaleY(160));
	}


	private void showTypewriterMessageAt(TypingLabel lbl, int msgId, float y) {
		// The label is hidden, filled with the message and shown after 1 s. alpha(1) undoes an
		// earlier fadeOut that would otherwise keep it invisible. Pending actions are not cleared,
		// so they keep running alongside this one.
		lbl.setVisible(false);
		lbl.setY(y);
		String msg = MessageBase.getMessage(msgId);
		// Only messages containing %s get the active user's name through String.format; other text
		// is set unchanged.
		if (msg.contains("%s")) {
			lbl.setText(String.format(msg, hub.userManager.getActiveUser().getName()));
		}
		else {
			lbl.setText(msg);
		}
		// Centring uses the label's current width, which was fixed at creation rather than
		// measured from the text.
		lbl.setX(960f - lbl.getWidth() * 0.5f);
		lbl.addAction(sequence(delay(1), alpha(1), Actions.show()));
	}


	/**
	 * Set a message on a given label
	 * @param lbl
	 * @param msg
	 * @param y
	 */
	static void showTypewriterText(TypingLabel lbl, String msg, float y) {
		// Unlike showTypewriterMessageAt, it sets no alpha, so a label left faded out stays
		// invisible once shown.
		lbl.setVisible(false);
		lbl.setY(y);
		lbl.setText(msg);
		lbl.setX(960f - lbl.getWidth() * 0.5f);
		lbl.addAction(sequence(delay(1), Actions.show()));
	}


	/**
	 * Display the options for the user
	 */
	private void activateInput() {

		// Clearing the rank actions stops the highlight's forever blink, which would otherwise
		// keep changing its alpha after it is hidden.
		for (IKIImage img : rankImages) {
			img.clearActions();
			img.setVisible(false);
		}
		rankBar.clearActions();
		rankHighlight.clearActions();
		rankBar.setVisible(false);
		rankHighlight.setVisible(false);
		// The letterbox bars slide 210 units further off the bottom and top over 1 s.
		barBottom.addAction(sequence(moveBy(0, -210, 1)));	
		barTop.addAction(sequence(moveBy(0, 210, 1)));	
		// overlay is raised first, so the labels, logo and button raised after it draw above it.
		// Each toFront call puts its actor last, so btnMenu ends up topmost.
		getActor("overlay").toFront();
		bigMessageTypewriter.addAction(fadeOut(0.5f));
		messageTypewriter.addAction(fadeOut(0.5f));

		Actor btnMenu = getActor("btnMenu");
		addListenerOnce(btnMenu, menuListener);
		// The listener is attached now, but the button appears only after 5 s.
		btnMenu.addAction(sequence(delay(5), Actions.show()));

		messageLabel.setVisible(false);
		endLabel.setColor(Color.BLACK);
		thanksLabel.setColor(Color.BLACK);
		copyrightLabel.setColor(Color.BLACK);
		endLabel.toFront();
		thanksLabel.toFront();
		copyrightLabel.toFront();
		logoImage.toFront();
		btnMenu.toFront();

		endLabel.setText(MessageBase.getMessage(624));
		thanksLabel.setText(MessageBase.getMessage(625));
		copyrightLabel.setText(MessageBase.getMessage(627));

		// autosize runs before positioning because the centring below uses the resulting widths.
		endLabel.autosize(); 
		thanksLabel.autosize(); 
		copyrightLabel.autosize();

		endLabel.setPosition(960f - endLabel.getWidth() * 0.5f, scaleY(650));
		thanksLabel.setPosition(960f - thanksLabel.getWidth() * 0.5f, scaleY(550));
		copyrightLabel.setPosition(960f - copyrightLabel.getWidth() * 0.5f, scaleY(230));
		copyrightLabel.addAction(sequence(delay(3), Actions.show()));

		// The end label is shifted 80 up at once, then after 1 s it fades in while dropping back
		// 80 over 0.7 s.
		endLabel.addAction(sequence(
			Actions.hide(), alpha(0), moveBy(0, 80), delay(1), Actions.show(),
			Actions.parallel(
				fadeIn(0.7f),
				moveBy(0, -80, 0.7f)
			)
		));
		thanksLabel.addAction(sequence(Actions.hide(), alpha(0), delay(1), Actions.show(), fadeIn(0.7f)));

		logoImage.setScale(0.5f);
		logoImage.setPosition(scaleX(820), scaleY(270));
		logoImage.addAction(sequence(delay(3), alpha(0), Actions.show(), fadeIn(0.8f)));


		// Centred at x = 960 through Align.center rather than by subtracting half the width.
		logoGameImage.setPosition(960f, scaleY(1000), Align.center);
		logoGameImage.addAction(sequence(delay(3), alpha(0), Actions.show(), fadeIn(0.8f)));
	}


	/*===========================
	U P D A T E 
	============================*/

	@Override
	public final void prepare() {
		// The base prepare runs first; dispose2 then rebuilds bindings and restarts at step 1.
		super.prepare();
		// Every re-entry restarts the whole ending from scratch.
		dispose2();
	}


	/*===========================
	C L I C K   L I S T E N E R S
	============================*/


	boolean canContinue = false;
	/**
	 * Counts completed advances: cases 1 to 14 are the sequence, and anything higher goes to the
	 * main menu.
	 */
	int step = 0;


	/**
	 * Clicks on any of the three backgrounds advance only while canContinue is set. advanceStep
	 * never clears it; only dispose2 and showDelayedMessage do.
	 */
	final InputListener continueListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (canContinue) {
				advanceStep();
			}
		}
	};


	final InputListener menuListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			goToMainMenu();
		}
	};


	/**
	 * Increments step before dispatching, so each call runs the next case once. Self-timed cases
	 * end their action sequences with a run that calls back here.
	 */
	void advanceStep() {
		++step;
		switch (step) {

			default:
			{
				goToMainMenu();
			} break;

			case 1:
			{
				// hideActors hides every default-stage actor, so the bars are placed and re-shown
				// here before message 611 is shown at a scaled y of 600.
				hideActors();
				barTop.setY(scaleY(1000));
				barBottom.setY(scaleY(0));
				barBottom.setVisible(true);
				barTop.setVisible(true);
				showTypewriterMessageAt(bigMessageTypewriter, 611, scaleY(600));

				// Runs beside the reveal added by showTypewriterMessageAt. The label appears at 1
				// s, fades from 3 s to 4 s, and step 2 starts at about 4 s.
				bigMessageTypewriter.addAction(
					sequence(
						delay(3),
						fadeOut(1),
						run(new Runnable() {
							@Override
							public void run() {
								advanceStep();
							}
						})
					)
				);
			} break;

			case 2:
			{
				// Clears the finished step-1 sequence; the alpha(1) in the next call restores the
				// faded label.
				bigMessageTypewriter.clearActions();
				showTypewriterMessageAt(bigMessageTypewriter, 612, scaleY(600));
				// The mentor particles start at once, and step 3 follows after 10 s plus a 1 s
				// fade.
				bigMessageTypewriter.addAction(
					sequence(
						run(new Runnable() {
							@Override
							public void run() {
								mentorParticles.toFront();
								mentorParticles.setPosition(960f, 600 - scaleY(790));
								mentorParticles.setLoop(false);
								mentorParticles.setActive(true);
								mentorParticles.setVisible(true);
							}
						}),
						delay(10),
						fadeOut(1),
						run(new Runnable() {
							@Override
							public void run() {
								advanceStep();
							}
						})
					)
				);
			} break;

			case 3:
			{
				// Background and portrait fade in; the bars and both labels are raised so they
				// draw above them.
				background1.addAction(sequence(Actions.hide(), alpha(0), Actions.show(), fadeIn(2)));
				slideInActor(specktrImage);
				barBottom.toFront();
				barTop.toFront();
				messageTypewriter.toFront();
				bigMessageTypewriter.toFront();

				// Restores visibility and colour after the label was faded out during earlier
				// steps.
				messageTypewriter.getColor().a = 1;
				messageTypewriter.setColor(Color.WHITE);
				showTypewriterMessage(messageTypewriter, 613);
				showDelayedMessage(5);

				// Read after slideInActor queues its moves but before they run, so this is the
				// resting position the shake returns to.
				final float px = specktrImage.getX();
				final float py = specktrImage.getY();
				specktrImage.setColor(Color.WHITE);
				specktrImage.addAction(Actions.color(Color.DARK_GRAY, 5));
				// Actions.addAction starts the forever shake as a separate action, so this
				// sequence can go on to hide the image at 5 s. The random offsets are drawn once,
				// so every shake repeats the same jitter.
				specktrImage.addAction(
					sequence(
						Actions.addAction(forever(sequence(
							moveBy(MathUtils.random(-9f, 9f), MathUtils.random(-9f, 9f), 0.1f),
							moveTo(px, py, 0.1f)
						))),
						delay(5),
						Actions.hide()
					)
				);
				// The impact sound at 4.8 s matches the moment the fragments below burst out.
				specktrImage.addAction(sequence(
					delay(4.7999997f),
					Actions.run(() -> {
						hub.soundController.play("impact");
					})
				));

				// Shatter the image into fragments that fly outwards from the centre
				TextureRegion[][] fractures = ((TextureRegionDrawable)specktrImage.getDrawable()).getRegion().split(20, 15);
				// Each fragment is scaled by 1.5625, so a 20 by 15 tile becomes 31.25 by 23.4375.
				// At 4.8 s it appears at (960, 600) at half alpha and a random rotation, then
				// flies outward over 0.7 s while fading over 1.3 s. These actors stay on the stage
				// until hideActors in step 4 hides them.
				for (int i = 0; i < 40; i++) {
					for (int j = 0; j < 40; j++) {
						Image fracture = new Image(fractures[i][j]);
						fracture.setWidth(fracture.getWidth() * 1.5625f);
						fracture.setHeight(fracture.getHeight() * 1.5625f);
						fracture.setVisible(false);
						fracture.setOrigin(Align.center);
						getDefaultStage().addActor(fracture);
						// x and y use independent random angles and distances (scaled 900 to
						// 1500), so the targets spread over a box-like area rather than a ring.
						float fracturex = 960f + MathUtils.cosDeg(MathUtils.random(360f)) * MathUtils.random(scaleX(900), scaleX(1500));
						float fracturey = 600 + MathUtils.sinDeg(MathUtils.random(360f)) * MathUtils.random(scaleX(900), scaleX(1500));
						fracture.addAction(sequence(
							delay(4.7999997f),
							alpha(0.5f),
							rotateTo(MathUtils.random(-360f, 360f)),
							moveTo(960f + scaleX(0), 600 + scaleY(0)),
							Actions.show(),
							Actions.parallel(
								moveTo(fracturex, fracturey, 0.7f),
								fadeOut(1.3f)
							),
							Actions.hide()
						));
					}
				}
			} break;

			case 4:
			{
				// hideActors also hides background1 and the bars, so they are re-shown explicitly.
				hideActors();
				background1.setVisible(true);
				slideInActor(dragonImage);
				barBottom.setVisible(true);
				barTop.setVisible(true);
				showTypewriterMessage(messageTypewriter, 614);
				showDelayedMessage(2);
			} break;

			case 5:
			{
				// Steps 5 to 7 only change the narration line and wait 2 s before allowing a
				// click.
				showTypewriterMessage(messageTypewriter, 615);
				showDelayedMessage(2);
			} break;

			case 6:
			{
				showTypewriterMessage(messageTypewriter, 616);
				showDelayedMessage(2);
			} break;

			case 7:
			{
				showTypewriterMessage(messageTypewriter, 617);
				showDelayedMessage(2);
			} break;

			case 8:
			{
				// The timer that moves on to step 9 rides on messageTypewriter, which hideActors
				// just hid; actions still run on hidden actors, so after 5 s plus a 1 s fade, step
				// 9 starts.
				hideActors();
				barBottom.setVisible(true);
				barTop.setVisible(true);
				showTypewriterMessageAt(bigMessageTypewriter, 618, scaleY(600));
				messageTypewriter.addAction(
					sequence(
						delay(5),
						fadeOut(1),
						run(new Runnable() {
							@Override
							public void run() {
								advanceStep();
							}
						})
					)
				);
			} break;

			case 9:
			{
				showTypewriterMessageAt(bigMessageTypewriter, 619, scaleY(600));
				// Same hidden-label timer: step 10 starts about 6 s later, and its
				// showTypewriterMessageAt restores the faded label's alpha.
				messageTypewriter.addAction(
					sequence(
						delay(5),
						fadeOut(1),
						run(new Runnable() {
							@Override
							public void run() {
								advanceStep();
							}
						})
					)
				);
			} break;

			case 10:
			{
				hideActors();
				// Clears any pending actions before queuing the fade-in.
				background2.clearActions();
				background2.addAction(sequence(alpha(0), Actions.show(), fadeIn(0.5f)));
				barBottom.setVisible(true);
				barTop.setVisible(true);
				showTypewriterMessageAt(messageTypewriter, 633, scaleY(160));
				showDelayedMessage(2);
			} break;


			case 11:
			{
				ladyImage.clearActions();
				ladyImage.setScale(0.5f);
				// alpha(0) comes after the colour action because setting Color.DARK_GRAY also sets
				// alpha to 1. In the other order, the portrait would be fully shown before its
				// fade.
				ladyImage.addAction(sequence(
					moveTo(scaleX(200), scaleY(200)),
					Actions.color(Color.DARK_GRAY),
					alpha(0),
					Actions.show(),
					fadeIn(1)
				));

				cedricImage.clearActions();
				cedricImage.setScale(0.6f);
				cedricImage.addAction(sequence(
					moveTo(scaleX(1100), scaleY(200)),
					Actions.color(Color.DARK_GRAY),
					alpha(0),
					Actions.show(),
					fadeIn(1)
				));

				showTypewriterMessageAt(messageTypewriter, 634, scaleY(160));
				showDelayedMessage(2);
			} break;

			case 12:
			{
				showTypewriterMessageAt(messageTypewriter, 635, scaleY(160));
				showDelayedMessage(2);
			} break;

			case 13:
			{
				ladyImage.addAction(fadeOut(0.5f));
				cedricImage.addAction(fadeOut(0.5f));
				messageTypewriter.addAction(fadeOut(0.5f));

				// The stats are read after dispose2 reset level and sublevel; score, coins, time
				// and counters are not among the reset fields.
				final User user = (User)hub.userManager.getActiveUser();
				int rawScore = user.getScore();
				int totalCoins = user.getTotalCoins();
				String totalTime = String.valueOf(StopWatch.formatClock(user.getTotalTime()));
				long totalPlays = user.getTotalPlays();
				long totalChains = user.getTotalChains();
				int stars = user.getStars();
				int badges = user.getBadges();

				// Arguments fill message 622's placeholders in order; the stats then go on the big
				// label at a scaled y of 900.
				String endStats = String.format(MessageBase.getMessage(622), stars, 50, badges, 60);
				endStats += "\n" + String.format(MessageBase.getMessage(620), rawScore, totalCoins, totalPlays, totalChains, totalTime);
				showTypewriterText(bigMessageTypewriter, endStats, scaleY(900));

				// The computed rank may fall outside the five icons; showRank clamps it.
				int rank = SceneLevelSelection.calculateRank(stars, badges);
				// background2 only hosts the 7 s delay before the rank appears. Clicks unlock at 9
				// s, after the rank animation has begun.
				background2.addAction(
					sequence(
						delay(7),
						run(new Runnable() {
							@Override
							public void run() {
								showRank(SceneEnding.this, rank);
								messageTypewriter.setColor(Color.BLACK);
							}
						})
					)
				);
				showDelayedMessage(9);
			} break;

			case 14:
			{
				// canContinue is still set from step 13, so a later background click reaches the
				// default case and returns to the main menu.
				activateInput();
			} break;
		}
	}


	/*===========================
	H I D E   A C T O R S
	============================*/

	@Override
	protected final void hideActors() {
		// Acts only on the default stage's actors. Clearing actions stops forever loops, and
		// resetting alpha to 1 keeps a later show from leaving an actor invisible because of an
		// earlier fade.
		Array<Actor> actors = stages.get("default").stage.getActors();
		for (Actor actor : actors) {
			actor.clearActions();
			actor.getColor().a = 1;
			actor.setVisible(false);
		}

	}

	/**
	 * Activates and shows the given emitter, skipping a null emitter; the scene reference is
	 * stored but not read in run.
	 */
	static class ParticlesShowRunnable implements Runnable {

		final SceneEnding scene;
		final IKIParticles particles;

		ParticlesShowRunnable(SceneEnding scene, IKIParticles particles) {
			this.scene = scene;
			this.particles = particles;
		}


		@Override
		public void run() {
			if (particles != null) {
				particles.setActive(true);
				particles.setVisible(true);
			}
		}


	}

	/**
	 * Same activation as the inline runnable in step 2, but placed at 600 minus a scaled 290.
	 * scene must be assigned before run.
	 */
	static class MentorParticlesShowRunnable implements Runnable {

		SceneEnding scene;

		@Override
		public void run() {
			scene.mentorParticles.toFront();
			scene.mentorParticles.setPosition(960f, 600 - SceneScaling.scaleY(290));
			scene.mentorParticles.setLoop(false);
			scene.mentorParticles.setActive(true);
			scene.mentorParticles.setVisible(true);
		}


	}

	/**
	 * Shows text on the small label at a scaled y of 350, then sets its colour to black; scene and
	 * text must be assigned before run.
	 */
	static class BlackMessageRunnable implements Runnable {

		SceneEnding scene;
		String text;

		@Override
		public void run() {
			SceneEnding.showTypewriterText(scene.messageTypewriter, text, SceneScaling.scaleY(350));
			scene.messageTypewriter.setColor(Color.BLACK);
		}


	}

	/**
	 * Advances the sequence of the assigned scene by one step when run.
	 */
	static class NextStepRunnable implements Runnable {

		SceneEnding scene;

		@Override
		public void run() {
			scene.advanceStep();
		}


	}
}

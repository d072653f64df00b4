/*
 * Plays the colosseum ending as a numbered series of steps. prepare calls dispose2, which looks up
 * the stage actors, sets up the confetti, the typewriter labels and the click listener, resets
 * step to zero and runs the first step. Each call to addButtonSounds increments step and runs that
 * step's case. Most cases show a message whose timed action on bgImage1 calls addButtonSounds
 * again, so the steps chain on their own. Step 4 shows the score summary through typewriterBig,
 * and step 10 starts the confetti, the credits and a menu button that leads to the main menu;
 * clicks on bgImage4 also advance a step, but only while messageReady is true.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.effects.StopWatch;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.typewriter.TypingLabel;

public class SceneColosseumEnding extends StageScene {

	public SceneColosseumEnding(String name, IKIApplicationListener app) {
		super(name, app);
	}

	public SceneColosseumEnding(String name, IKIApplicationListener app,
			String preferencesName) {
		super(name, app, preferencesName);
	}

	IKILabel messageLabel = null;
	IKILabel bigMessageLabel = null;
	IKILabel thanksLabel = null;
	IKILabel copyrightLabel = null;
	IKILabel endLabel = null;
	IKIImage logoImage = null;

	IKIImage bgImage1 = null;
	IKIImage bgImage2 = null;
	IKIImage bgImage3 = null;

	TypingLabel typewriter;
	IKIImage bgImage4 = null;
	IKIParticles confetti1;
	TypingLabel typewriterBig;
	IKIParticles confetti2;
	IKIParticles confetti3;

	/**
	 * Gates advanceListener. dispose2 clears it, and MessageReadyRunnable sets it true.
	 */
	boolean messageReady = false;

	/**
	 * Holds the last step run. addButtonSounds increments it before the switch, so the first call
	 * after dispose2's reset runs case 1, and any value above 10 falls to default, which leaves
	 * for the main menu.
	 */
	int step = 0;
	
	/**
	 * Shows a five-second message with its label at scaled y 620.
	 */
	private void showMessage(int msgCode){
		showTimedMessage(msgCode, 5, SceneScaling.scaleY(620));
	}
	
	/**
	 * Swaps the big label's text, fades it in after one second, and schedules the next step
	 * timeForthisMsg seconds from now; bgImageHide is only the label's y. With 5, for example, the
	 * text is fully in at about 1.3 s and the next step runs at 5 s.
	 */
	private void showTimedMessage(int msgCode, float timeForthisMsg, float bgImageHide){
		bigMessageLabel.setVisible(false);
		bigMessageLabel.setY(bgImageHide);
		String msg = MessageBase.getMessage(msgCode);
		// Messages containing %s get the active user's name inserted; others are shown as they
		// are.
		if(msg.contains("%s")){
			String shortName = hub.userManager.getActiveUser().getName();
			bigMessageLabel.setText(String.format(msg, shortName) );
		} else {
			bigMessageLabel.setText(msg);
		}		
		// Resizes to the new text first so the width used for centering is current; a 400-wide
		// label lands at x 760, centered on 960.
		bigMessageLabel.autosize();
		bigMessageLabel.setX(960-bigMessageLabel.getWidth() * 0.5f);
		
		// Stays hidden through the one-second delay, because setVisible(false) above holds it
		// until show; alpha is zeroed so the fade starts from transparent.
		bigMessageLabel.addAction(
			Actions.sequence(
				Actions.delay(1),
				Actions.alpha(0),
				Actions.show(),
				Actions.fadeIn(0.3f)
			)					
		);
		// bgImage1 hosts the step timer. Scene2d runs an actor's actions whether or not it is
		// visible, so the chain keeps going after step 7 hides it.
		bgImage1.addAction(
				Actions.sequence(
						Actions.delay(timeForthisMsg),
						Actions.run(new Runnable(){
							@Override
							public void run() {
								addButtonSounds();								
							}
						})
					)
				);
	}

	/**
	 * Advances exactly one step per call. Calls come from dispose2, from timed actions and from
	 * advanceListener, so a click and a pending timer each move the sequence forward.
	 */
	final void addButtonSounds() {
		step++;
		switch(step){

		case 1:
			// Step 1 starts from a hidden stage, with bgImage1 shown and tinted black as the
			// backdrop.
			hideActors();
			bgImage1.setVisible(true);
			bgImage1.setColor(Color.BLACK);
			showMessage(611);
			break;
		case 2:
			showMessage(612);
			break;
		case 3:
			showMessage(613);
			
			// The applause runs at 6 s, one second after showMessage's own 5 s timer has moved on
			// to step 4.
			bgImage1.addAction(
				Actions.sequence(
					Actions.delay(6),
					Actions.run(new Runnable(){
						@Override
						public void run() {
							hub.soundController.play("endingApplause");			
						}
					})
				)
			);
			
			break;
		case 4:
			// Casts the active user to User to read its accumulated stats.
			User scoreData = (User) hub.userManager.getActiveUser();
			int totalScore = scoreData.getScore();
			int totalCoins = scoreData.getTotalCoins();
			String totalTime = StopWatch.formatHms(scoreData.getTotalTime()) + "";
			long totalPlays = scoreData.getTotalPlays();
			long totalChains = scoreData.getTotalChains();
			
			// Argument order must match the placeholders in message 620: score, coins, plays,
			// chains, then the formatted time.
			String finalMsg = String.format( MessageBase.getMessage(620),
				totalScore, totalCoins, totalPlays, totalChains, totalTime
			);
			TypingLabel typewriterBig = this.typewriterBig;
			// The summary sits at scaled y 460 and is centered on x 960 from its width after
			// setText; it appears after one second with no fade.
			float bgImageHide = SceneScaling.scaleY(460);
			
			typewriterBig.setVisible(false);
			typewriterBig.setY(bgImageHide);
			typewriterBig.setText(finalMsg);
			typewriterBig.setX(960-typewriterBig.getWidth() * 0.5f);
			
			typewriterBig.addAction(
				Actions.sequence(
					Actions.delay(1),
					Actions.show()
				)					
			);

			// Step 4 does not use showTimedMessage, so it sets its own ten-second timer to reach
			// step 5.
			bgImage1.addAction(
				Actions.sequence(
						Actions.delay(10),
						Actions.run(new Runnable(){
							@Override
							public void run() {
								addButtonSounds();								
							}
						})
					)
				);
			break;
		case 5:
			showMessage(614);
			break;
		case 6:
			showMessage(615);
			break;
		case 7:
			// Step 7 swaps backdrops: the summary and bgImage1 are hidden while bgImage2 fades in,
			// and the message moves up to scaled y 890.
			this.typewriterBig.setVisible(false);
			bgImage1.setVisible(false);
			bgImage2.addAction(
				Actions.sequence(
					Actions.alpha(0),
					Actions.show(),
					Actions.fadeIn(0.3f)
				)
			);
			
			showTimedMessage(616, 5, SceneScaling.scaleY(890));
			
			break;
		case 8:
			bgImage2.setVisible(false);
			bgImage3.addAction(
				Actions.sequence(
					Actions.alpha(0),
					Actions.show(),
					Actions.fadeIn(0.3f)
				)
			);
			// Nine seconds instead of five keeps this message up longer before step 9.
			showTimedMessage(617, 9, SceneScaling.scaleY(890));
			break;
		case 9:
			// Step 9 hides the last backdrop and shows a standard message, whose timer triggers
			// step 10.
			bgImage3.setVisible(false);
			showMessage(618);
			break;
		// Final step. It schedules no further step, so the scene rests here until the menu button
		// is clicked or a click on bgImage4 reaches default.
		case 10:
			// The confetti, prepared hidden and non-looping in dispose2, are started here.
			confetti1.setActive(true);
			confetti1.setVisible(true);
			confetti2.setActive(true);
			confetti2.setVisible(true);
			confetti3.setActive(true);
			confetti3.setVisible(true);
			
			bgImage4.addAction(
				Actions.sequence(
					Actions.alpha(0),
					Actions.show(),
					Actions.fadeIn(0.3f)
				)
			);
			// The front order after this case is overlay, typewriterBig, the credit labels and
			// logo, and the menu button on top.
			Actor overlay = getActor("overlay");
			overlay.toFront();
			this.typewriterBig.toFront();
			Actor menuButton = getActor("btnMenu");
			// The menu button gets menuListener but stays hidden for eight seconds so the credits
			// play first.
			addListenerOnce(menuButton, menuListener);
			menuButton.addAction(
				Actions.sequence(
					Actions.hide(),
					Actions.delay(8),
					Actions.show()
				)
			);
			bigMessageLabel.setVisible(false);
			messageLabel.setVisible(false);
			endLabel.setColor(Color.BLACK);
			thanksLabel.setColor(Color.BLACK);
			copyrightLabel.setColor(Color.BLACK);
			endLabel.toFront(); thanksLabel.toFront(); copyrightLabel.toFront(); logoImage.toFront();
			menuButton.toFront();
			endLabel.setText(MessageBase.getMessage(624));
			thanksLabel.setText(MessageBase.getMessage(625));
			copyrightLabel.setText(MessageBase.getMessage(627));
			endLabel.autosize();	thanksLabel.autosize();  copyrightLabel.autosize();
			
			// Each credit line is centered on x 960 after autosize, at scaled y 900, 800 and 480.
			endLabel.setPosition(960 - endLabel.getWidth() * 0.5f, SceneScaling.scaleY(900));
			thanksLabel.setPosition(960 - thanksLabel.getWidth() * 0.5f, SceneScaling.scaleY(800));
			copyrightLabel.setPosition(960 - copyrightLabel.getWidth() * 0.5f, SceneScaling.scaleY(480));
			copyrightLabel.addAction(
				Actions.sequence(
					Actions.delay(6),
					Actions.show()
				)
			);
			// The overlay starts transparent and darkens to 0.7 alpha between 2 s and 4 s, just as
			// the end and thanks lines appear.
			overlay.addAction(
				Actions.sequence(
					Actions.alpha(0),
					Actions.show(),
					Actions.delay(2),
					Actions.alpha(0.7f, 2)						
				)
			);

			// endLabel is raised 80 units while hidden, then slides back down to its set position
			// while fading in from 4 s to 4.7 s.
			endLabel.addAction(
				Actions.sequence(
					Actions.hide(),
					Actions.alpha(0),
					Actions.moveBy(0, 80),
					Actions.delay(4),
					Actions.show(),
					Actions.parallel(
						Actions.fadeIn(0.7f),
						Actions.moveBy(0, -80, 0.7f)
					)
					
				)	
			);
			thanksLabel.addAction(
				Actions.sequence(
					Actions.hide(),
					Actions.alpha(0),
					Actions.delay(4),
					Actions.show(),
					Actions.fadeIn(0.7f)
				)
			);
			
			// The logo is drawn at half scale at scaled (820, 520) and fades in from 6 s.
			logoImage.setScale(0.5f);
			logoImage.setPosition(SceneScaling.scaleX(820), SceneScaling.scaleY(520));
			logoImage.addAction(
				Actions.sequence(
					Actions.delay(6),
					Actions.alpha(0),
					Actions.show(),
					Actions.fadeIn(0.8f)
				)
			);
			
			break;
		default:
			// Any step past 10, reached by a click on bgImage4, goes to the main menu.
			activateInput();
			break;
		}
	}
	/**
	 * Attached to bgImage4 in dispose2. It ignores clicks until messageReady is true, then
	 * advances one step.
	 */
	final InputListener advanceListener =  new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			if(messageReady){
				addButtonSounds();
			}
		}
	};

	/**
	 * Attached to btnMenu at step 10 and leads to the main menu.
	 */
	final InputListener menuListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			activateInput();
		}
	};

	/**
	 * Switches to SceneMainMenu. It is used by the menu button and by any step past 10.
	 */
	private void activateInput() {		
		hub.mainScene.setScene("SceneMainMenu");		
	}

	/**
	 * Sets the scene up for one run of the ending. It stops sounds, starts the Ending music, looks
	 * up each named actor, then restarts the steps at 1. prepare calls it, so this happens on
	 * every entry.
	 */
	@Override
	public final void dispose2() {
		hub.soundController.stopAll();
		hub.musicController.play("Ending");
		
		messageLabel = (IKILabel)getActor("lblMessage");
		bigMessageLabel = (IKILabel)getActor("lblMessageBig");
		thanksLabel = (IKILabel)getActor("lblThanks");
		endLabel = (IKILabel)getActor("lblEnd");
		copyrightLabel = (IKILabel)getActor("lblCopyright");
		logoImage = (IKIImage)getActor("imgLogo");

		bgImage1 = (IKIImage)getActor("imgBg1");
		bgImage2 = (IKIImage)getActor("imgBg2");
		bgImage3 = (IKIImage)getActor("imgBg3");
		bgImage4 = (IKIImage)getActor("imgBg4");
		
		// Each confetti effect is hidden, set not to loop and placed at (0, 1200) until step 10
		// starts it.
		confetti1 = (IKIParticles) getActor("particles_confetti_1");
		confetti1.setLoop(false);
		confetti1.setVisible(false);
		confetti2 = (IKIParticles) getActor("particles_confetti_2");
		confetti2.setLoop(false);
		confetti2.setVisible(false);
		confetti3 = (IKIParticles) getActor("particles_confetti_3");
		confetti3.setLoop(false);
		confetti3.setVisible(false);
		
		confetti1.setPosition(0, 1200);
		confetti2.setPosition(0, 1200);
		confetti3.setPosition(0, 1200);
		
		// Disabling touch on the text and logo lets touches over them reach the actors beneath,
		// such as bgImage4.
		messageLabel.setTouchable(Touchable.disabled);
		bigMessageLabel.setTouchable(Touchable.disabled);
		thanksLabel.setTouchable(Touchable.disabled);
		endLabel.setTouchable(Touchable.disabled);
		copyrightLabel.setTouchable(Touchable.disabled);
		logoImage.setTouchable(Touchable.disabled);
		
		bgImage4.setTouchable(Touchable.enabled);
		// Clearing listeners first keeps a re-entry from stacking a second advanceListener on
		// bgImage4.
		bgImage4.clearListeners();
		addListenerOnce(bgImage4, advanceListener);
		
		// Each typewriter label is created only when findActor2 returns null. It is named so that
		// later entries find it, placed 130 scaled units above its source label, and uses that
		// label's font.
		this.typewriter = (TypingLabel) findActor2("lblMessageTypewritter");
		if(typewriter==null){				
			this.typewriter = new TypingLabel(messageLabel.getStyle().font);
			this.typewriter.setName("lblMessageTypewritter");
			this.typewriter.setPosition(messageLabel.getX(), messageLabel.getY() + SceneScaling.scaleY(130));
			this.typewriter.setWidth(SceneScaling.scaleX(1100));
			this.getDefaultStage().addActor(this.typewriter);
		}
		assert(typewriter!=null);                  

		// Initialize typewriter label
		this.typewriterBig = (TypingLabel) findActor2("lblMessageTypewritterBig");
		if(typewriterBig==null){				
			this.typewriterBig = new TypingLabel(bigMessageLabel.getStyle().font);
			this.typewriterBig.setName("lblMessageTypewritterBig");
			this.typewriterBig.setPosition(bigMessageLabel.getX(), bigMessageLabel.getY() + SceneScaling.scaleY(130));
			this.typewriterBig.setWidth(SceneScaling.scaleX(1200));
			this.getDefaultStage().addActor(this.typewriterBig);
		}
		assert(typewriterBig!=null);                  

		// Resetting step to 0 before the call makes this run step 1.
		messageReady = false;
		step = 0;
		addButtonSounds();
	}

	/**
	 * Each re-entry restarts the whole ending from the first step.
	 */
	@Override
	public final void prepare() {
		super.prepare();
		dispose2();
	}
}

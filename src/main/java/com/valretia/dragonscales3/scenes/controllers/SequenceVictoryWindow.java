/*
 * Shows the level-complete window. The constructor looks up and styles the window's labels once
 * and leaves the window hidden. executeAfterDelay fills the labels from the LevelRewards and the
 * active user, places the combo text, badge and star, binds the OK button to the caller's
 * callback, and shows the window after the given delay. showResults writes the time figures and is
 * the step subclasses override. execute undoes the display: it stops the particles, hides the
 * window and unregisters the sequence.
 */
package com.valretia.dragonscales3.scenes.controllers;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.effects.StopWatch;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.scenes.LevelRewards;
import com.valretia.osiki.extra.Callback;

public class SequenceVictoryWindow extends Sequence
{
	/**
	 * Read by executeAfterDelay and showResults. The assert there expects it to be non-null; with
	 * assertions off, a null only shows up as a NullPointerException on the first field read.
	 */
	final LevelRewards rewards;

	IKIWindow 			window;
	IKITextButton 		okButton;

	IKILabel 			playCountLabel;
	IKILabel 			expPlayCountLabel;
	IKILabel 			chainCountLabel;
	IKILabel 			expChainCountLabel;
	IKILabel 			currentExpLabel;
	IKILabel 			timeLabel;
	IKILabel 			bestTimeLabel;
	IKILabel 			coinsWonLabel;
	IKILabel 			currentCoinsLabel;
	IKILabel 			winCompletionTimeLabel;
	IKILabel 			newRecordLabel;	
	IKILabel 			comboCountLabel;

	IKIImage 			badgeImage;
	IKIImage 			starImage;

	/**
	 * Looked up in executeAfterDelay, so it stays null until the window has been shown once;
	 * execute checks for that.
	 */
	protected IKIParticles particles;
	
	public SequenceVictoryWindow(SceneBoardBasic s, LevelRewards rewards)
	{
		super(s);
		this.rewards     = rewards;
		
		// The window starts hidden and only appears through showWindowDelayed at the end of
		// executeAfterDelay.
		window           = (IKIWindow) findActor("winCompletion");
		window.setVisible(false);
		
		okButton   		 = (IKITextButton) findActor("btnOKCompletion");
		
		playCountLabel   = (IKILabel) findActor("lblPlayCount");	
		expPlayCountLabel= (IKILabel) findActor("lblExpPlayCount");	

		chainCountLabel    = (IKILabel) findActor("lblChainCount");
		expChainCountLabel = (IKILabel) findActor("lblExpChainCount");
		
		currentExpLabel    = (IKILabel) findActor("lblCurrentExp");

		timeLabel		 = (IKILabel) findActor("lblTime");			
		bestTimeLabel 	 = (IKILabel) findActor("lblBestTime");

		coinsWonLabel      = (IKILabel) findActor("lblCoinsWon");
		currentCoinsLabel  = (IKILabel) findActor("lblCurrentCoins");
		
		winCompletionTimeLabel = (IKILabel) findActor("lblWinCompletionTime");
		newRecordLabel         = (IKILabel) findActor("lblWinCompletionNewRecord");
		comboCountLabel        = (IKILabel) findActor("lblWinCompletionComboCount");
		
		badgeImage       = (IKIImage) findActor("imgWinCompletionBadgeNoPower");
		starImage 		 = (IKIImage) findActor("imgWinCompletionStar");
		
		// Every value label below gets the same look: right-aligned text in maroon, in a 400 by 39
		// box. Its x of 430 is scaled for the screen, while the width and height are not.
		Color c          = Color.MAROON;
		int a            = Align.right;
		float x = 430f;

		playCountLabel.setAlignment(a);	
		playCountLabel.setX(SceneScaling.scaleX(x));
		playCountLabel.setWidth(400f);
		playCountLabel.setHeight(39f);
		playCountLabel.setColor(c);

		expPlayCountLabel.setAlignment(a);	
		expPlayCountLabel.setX(SceneScaling.scaleX(x));
		expPlayCountLabel.setWidth(400f);
		expPlayCountLabel.setHeight(39f);
		expPlayCountLabel.setColor(c);

		chainCountLabel.setAlignment(a);						
		chainCountLabel.setX(SceneScaling.scaleX(x));
		chainCountLabel.setWidth(400f);
		chainCountLabel.setHeight(39f);
		chainCountLabel.setColor(c);

		expChainCountLabel.setAlignment(a);						
		expChainCountLabel.setX(SceneScaling.scaleX(x));
		expChainCountLabel.setWidth(400f);
		expChainCountLabel.setHeight(39f);
		expChainCountLabel.setColor(c);

		currentExpLabel.setAlignment(a);						
		currentExpLabel.setX(SceneScaling.scaleX(x));
		currentExpLabel.setWidth(400f);
		currentExpLabel.setHeight(39f);
		currentExpLabel.setColor(c);

		timeLabel.setAlignment(a);						
		timeLabel.setX(SceneScaling.scaleX(x));
		timeLabel.setWidth(400f);
		timeLabel.setHeight(39f);
		timeLabel.setColor(c);

		bestTimeLabel.setAlignment(a);						
		bestTimeLabel.setX(SceneScaling.scaleX(x));
		bestTimeLabel.setWidth(400f);
		bestTimeLabel.setHeight(39f);
		bestTimeLabel.setColor(c);
		 		
		coinsWonLabel.setAlignment(a);						
		coinsWonLabel.setX(SceneScaling.scaleX(x));
		coinsWonLabel.setWidth(400f);
		coinsWonLabel.setHeight(39f);
		coinsWonLabel.setColor(c);

		currentCoinsLabel.setAlignment(a);						
		currentCoinsLabel.setX(SceneScaling.scaleX(x));
		currentCoinsLabel.setWidth(400f);
		currentCoinsLabel.setHeight(39f);
		currentCoinsLabel.setColor(c);
			
	}

	@Override
	public final void execute()
	{
		// Null when execute runs before any executeAfterDelay has looked the particles up.
		if (particles!=null)
		{
			particles.setActive(false);
			particles.setVisible(false);
		}

		hideWindow(window);
		
		// This sequence will be removed
		unregister(this);
	}

	public static class VictoryWindowListener extends ClickListener { }
	
	@Override
	public final void executeAfterDelay(final Callback callback, final float delay)
	{
		assert(rewards!=null);
		
		// Only the plain counters are shown; the experience labels and their captions are hidden
		// again on every call.
		playCountLabel.setText(String.valueOf(rewards.plays));		
		playCountLabel.setVisible(true);		

		expPlayCountLabel.setVisible(false);
		findActor("lblWinCompletionExpePlayCount").setVisible(false);

		chainCountLabel.setText(String.valueOf(rewards.chains));
		chainCountLabel.setVisible(true);
		expChainCountLabel.setVisible(false);
		findActor("lblWinCompletionExpChainCount").setVisible(false);
		currentExpLabel.setText(String.valueOf(rewards.totalScore));
		currentExpLabel.setVisible(true);
		// bestTimeLabel becomes the parameter of showResults, which writes the best time into it
		// and the elapsed time into the timeLabel field.
		showResults(bestTimeLabel);

		coinsWonLabel.setText(String.valueOf(rewards.coins) );
		coinsWonLabel.setVisible(true);
		
		// The coin total is the user's stored coins plus rewards.totalCoins, e.g. 120 stored and
		// 30 from the level shows 150; the label above shows rewards.coins instead.
		User u           = (User) scene.getUserProfile().getActiveUser();
		int coins        = u.getCoins() + rewards.totalCoins;		
		currentCoinsLabel.setText(String.valueOf(coins)); 							
		currentCoinsLabel.setVisible(true);																											

		// The effect is switched off and hidden, brought to the front, and moved to scaled x 210
		// and to 50 scaled units below the window's top edge. Only then is it switched back on, so
		// it becomes active at its new place.
		particles = (IKIParticles) findActor("particles_victory_window");
		particles.setTouchable(Touchable.disabled); 
		particles.setActive(false);
		particles.setVisible(false);
		particles.toFront();
		particles.setPosition(SceneScaling.scaleX(210), window.getY()+ window.getHeight()-SceneScaling.scaleY(50));
		particles.setActive(true);
		particles.setVisible(true);
		
		// The combo figure is the number of callbacks held by the scene's callback handler, shown
		// after the text of message 106.
		int combo = scene.callbackHandler.getCallbacks().getCount();

		comboCountLabel.setText(String.format("%s%d", MessageBase.getMessage(106), combo));
		
		// A badge counts when the user's badge queue is non-empty, a star when the level stats
		// report at least one star.
		boolean hasBadge = u.getBadgesQueueSequence().size > 0;
		boolean hasStars = scene.levelStats.getStars() > 0; 


		badgeImage.setVisible(hasBadge);
		starImage.setVisible(hasStars);
		
		// The combo label moves right to make room for the visible icons, all in scaled x. With
		// both icons it sits at 140, with the star at 190 and the badge at 330. With one icon it
		// sits at 100 and that icon at 240; with none it stays at 0.
		if (badgeImage.isVisible() && starImage.isVisible())
		{
			comboCountLabel.setX(SceneScaling.scaleX(140));
			badgeImage.setX(SceneScaling.scaleX(330));			
			starImage.setX(SceneScaling.scaleX(190));
		}
		else if (badgeImage.isVisible())
		{
			comboCountLabel.setX(SceneScaling.scaleX(100));
			badgeImage.setX(SceneScaling.scaleX(240));			
		}
		else if (starImage.isVisible())
		{
			comboCountLabel.setX(SceneScaling.scaleX(100));
			starImage.setX(SceneScaling.scaleX(240));						
		}
		else
		{
			comboCountLabel.setX(SceneScaling.scaleX(0));
		}
		
		
		// Any VictoryWindowListener left from an earlier call is removed first, so one click runs
		// only the latest callback rather than every callback passed in before.
		Array<EventListener> listeners = okButton.getListeners();
		
		for(EventListener listener: listeners)
		{
			if (listener instanceof VictoryWindowListener)
			{
				okButton.removeListener(listener);
			}
		}
		
		// A click hands control back to the caller through the callback, with a null argument.
		okButton.addListener(new VictoryWindowListener()
		{
			@Override
			public void clicked(InputEvent e, float x, float y)
			{
				callback.run(null);
			}
		});		
		
		showWindowDelayed(window, delay);
	}

	/**
	 * Writes the elapsed time into the timeLabel field and the best time into the label passed in.
	 * The parameter hides the field of the same name, so this.timeLabel and timeLabel are two
	 * different labels.
	 */
	protected void showResults(IKILabel timeLabel)
	{
		String s     = String.valueOf(StopWatch.formatClock(rewards.elapsedTime));	
		this.timeLabel.setText( s );
		this.timeLabel.setVisible(true);
		
		// Clearing the actions stops any blinking left by an earlier call before the record check
		// decides again.
		newRecordLabel.clearActions();
		newRecordLabel.setVisible(false);
		
		if (rewards.beatBestTime)
		{
			// The record marker sits 20 scaled units right of the caption's preferred width and
			// starts fully transparent. It then fades in and out in 0.3 s steps, a 0.6 s blink
			// that repeats until its actions are cleared.
			newRecordLabel.setX(winCompletionTimeLabel.getX() + winCompletionTimeLabel.getPrefWidth() + SceneScaling.scaleX(20));
			newRecordLabel.getColor().a = 0;
			newRecordLabel.setVisible(true);
			
			newRecordLabel.addAction( forever( sequence(
					 fadeIn(0.3f),
					 fadeOut(0.3f)
					)
			));
		}

		s            = String.valueOf(StopWatch.formatClock(rewards.bestTime));
		timeLabel.setText( s );	
		timeLabel.setVisible(true);
	}
}

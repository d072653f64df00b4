/*
 * Plays the level-won celebration. The constructor gathers the rune, text-image and particle
 * actors once and makes most of them ignore touches. executeAfterDelay disables the board buttons,
 * hides the scene's other dialogs and queues timed scene2d actions on each actor. The field delay,
 * 2.5 s unless given, is when the show starts; the delay passed to executeAfterDelay only sets how
 * long after the third firework the callback runs. execute does nothing, so the effect is left to
 * its queued actions.
 */
package com.valretia.dragonscales3.scenes.controllers;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.osiki.extra.Callback;

public class SequenceWellDone  extends Sequence
{
	/**
	 * Seconds before the runes, sounds, text images and fireworks begin; every timeline in
	 * executeAfterDelay is offset by it except the two particle streaks, which start at a fixed
	 * 3.2 s.
	 */
	final float 	 delay;
		
	protected IKIImage     wellDoneImage1;
	protected IKIImage 	   wellDoneImage2;
	protected IKIImage 	   runeCenter;
	protected IKIImage     runeBorder;

    protected IKIParticles leftParticles;
	protected IKIParticles rightParticles;
 	
	protected IKIParticles fireworks1;
	protected IKIParticles fireworks2;
	protected IKIParticles fireworks3;

	public SequenceWellDone(SceneBoardBasic s)
	{
		this(s, 2.5F);
	}

	public SequenceWellDone(SceneBoardBasic s, float delay)
	{
		super(s);
		
		this.delay      = delay;

		wellDoneImage1  = (IKIImage) findActor("imgWellDone1");		
		wellDoneImage1.setTouchable(Touchable.disabled);
		
		wellDoneImage2  = (IKIImage) findActor("imgWellDone2");
		wellDoneImage2.setTouchable(Touchable.disabled);
		
		runeCenter      = (IKIImage) findActor("imgRuneCenter");
		runeCenter.setTouchable(Touchable.disabled);
		
		runeBorder      = (IKIImage) findActor("imgRuneBorder");
		runeBorder.setTouchable(Touchable.disabled);
		
		leftParticles   = (IKIParticles) findActor("particles_wellDoneToLeft");
		leftParticles.setLoop(false);
		leftParticles.setTouchable(Touchable.disabled);
		
		rightParticles  = (IKIParticles) findActor("particles_wellDoneToRight");
		rightParticles.setLoop(false);
		rightParticles.setTouchable(Touchable.disabled);
		
		fireworks1 = (IKIParticles) findActor("particles_fireworks1");
		fireworks1.setLoop(false);
		
		fireworks2 = (IKIParticles) findActor("particles_fireworks2");
		fireworks2.setLoop(false);
		
		fireworks3 = (IKIParticles) findActor("particles_fireworks3");
		fireworks3.setLoop(false);
		
	}

	@Override
	public final void execute()
	{
	}

	@Override
	public final void executeAfterDelay(final Callback callback, final float delay)
	{
		// Board buttons are disabled and the confirm, stalled and power-info dialogs are hidden
		// before the celebration starts.
		scene.boardUI.disableButtons();
		
		scene.getActor("winConfirmExitLevel").setVisible(false);
		scene.getActor("winConfirmResetLevel").setVisible(false);
		scene.getActor("winStalled").setVisible(false);
		scene.getActor("winPowerInfo").setVisible(false);
		
		// With image1 ending at endPosition, its right edge lands at 967, just past x 960. image2
		// slides the other way, from 1253 to 953, so the two meet around the middle of a 1920-wide
		// layout.
		float endPosition = 960f - wellDoneImage1.getWidth() + 7f;
		
		// Clearing first keeps a repeated call from stacking a second timeline on the rune.
		runeBorder.clearActions();

		runeBorder.toFront();
		runeBorder.setScale(0.6f);
		runeBorder.setPosition(400f, 50f);

		float width  = runeBorder.getWidth();
		float height = runeBorder.getHeight();
		
		// The rune turns about its center. Its alpha steps take 2.8 s (0.5, then four 0.5 steps,
		// then 0.3), while the -360 degree turn runs 12.8 s in parallel, so the rune keeps turning
		// at alpha 0 until the turn ends and hide runs.
		runeBorder.setOrigin(width/2f, height/2f);
		runeBorder.addAction( sequence(
				                 delay(this.delay),
				                 run(new Runnable() {public void run(){SequenceWellDone.this.playSound("boardVictory");}}),				                 				                 
				                 alpha(0f),
				                 rotateTo(0f),
				                 show(),
				                 parallel(
				                		  sequence(
				                				   fadeIn(0.5f),
				                				   alpha(0.5f, 0.5f),
				                				   alpha(1f, 0.5f),
				                				   alpha(0.5f, 0.5f),
				                				   alpha(1f, 0.5f),				                				   
				                				   fadeOut(0.3f)),
				                		  rotateBy(-360f, 12.8f)
				                		  ),
				                hide()
				                 ) );

		runeCenter.clearActions();

		runeCenter.toFront();
		runeCenter.setScale(0.6f);
		runeCenter.setPosition(508f, 159f);

		// The center rune pivots 2 pixels left of its middle and turns +360 degrees, against the
		// border, with the same 2.8 s fade and 12.8 s turn.
		width  = runeCenter.getWidth() / 2f - 2f;
		height = runeCenter.getHeight() / 2f;
		
		runeCenter.setOrigin(width, height);
		runeCenter.addAction( sequence(
								delay(this.delay),
								alpha(0f),
								rotateTo(0f),
								show(),
								parallel(
										 sequence(
												  fadeIn(0.5f),
												  alpha(0.5f, 0.5f),
												  alpha(1f, 0.5f),
												  alpha(0.5f, 0.5f),
												  alpha(1f, 0.5f),												  
												  fadeOut(0.3f)),
										 rotateBy(360f, 12.8f)
			                		    ),
			                    hide()
			                   ) );

		// Both streak emitters are activated and shown, then made invisible, so their own actions
		// below decide when they appear.
		rightParticles.setActive(true);
		rightParticles.show();

		leftParticles.setActive(true);
		leftParticles.show();
		
		rightParticles.setVisible(false);
		leftParticles.setVisible(false);
		
		// Each firework goes to a random spot in the upper area: the first in the left half, the
		// other two in the right half, in fixed layout units.
		fireworks1.setPosition(MathUtils.random(200f, 920f),  MathUtils.random(700f, 1000f));
		fireworks2.setPosition(MathUtils.random(1000f, 1720f),  MathUtils.random(700f, 1000f));
		fireworks3.setPosition(MathUtils.random(1000f, 1720f),  MathUtils.random(700f, 1000f));
		
		fireworks1.clearActions();
        // The fireworks go off at this.delay, at 1.5 s after it and at 2.5 s after it, each with
        // its own sound.
        fireworks1.addAction(sequence(delay(this.delay), run(new Runnable() {public void run(){fireworks1.setActive(true); fireworks1.show(); playSound("boardFireworks"); fireworks1.setVisible(true);}}), show()));

		fireworks2.clearActions();
        fireworks2.addAction(sequence(delay(this.delay + 1.5f), run(new Runnable() {public void run(){fireworks2.setActive(true); fireworks2.show(); playSound("boardFireworks"); fireworks2.setVisible(true);}}), show()));

		fireworks3.clearActions();
		// The third firework's timeline also carries completion: after it fires, this method's
		// delay parameter elapses and then the callback runs. For example, a 2.5 s field and a 1 s
		// parameter put the callback 6 s after the call.
		fireworks3.addAction(
				sequence(
						delay(this.delay + 2.5f),
						run(new Runnable() {public void run(){fireworks3.setActive(true); fireworks3.show(); playSound("boardFireworks"); fireworks3.setVisible(true);}}),
						show(), 
						
						delay(delay), 		
						run( new Runnable()
						{
			                public void run()
			                {
			                	callback.run(null);
			                }
						})			                    
					));
		
		// Runs when image1 appears: both images go to the front so they draw over the runes, and
		// the spoken cue plays once, from image1 only.
		Runnable r1 = new Runnable()
		{
 			@Override
			public void run()
			{				
 		        wellDoneImage1.toFront();
				wellDoneImage2.toFront();
 		        playSound("voiceWellDone");	             	  				
 		     }
		};
		
		Runnable r2 = new Runnable()
		{
 			@Override
			public void run()
			{
 		     }
		};
		
		wellDoneImage1.clearActions();
		wellDoneImage2.clearActions();

		// Both images wait hidden until this.delay + 0.5 s. They then slide 300 units inward while
		// fading in over 1.2 s, hold for 1.5 s and fade out in 0.2 s.
		wellDoneImage1.addAction( sequence(
				 hide(),
				 delay(this.delay + 0.5f),
				 alpha(0f),
				 moveTo(endPosition - 300f, 570f),
				 show(),
				 run(r1),
			     parallel(moveTo(endPosition, 570f, 1.2f, Interpolation.swing), fadeIn(1.2f)),			     
			     delay(1.5f),
			     fadeOut(0.2f),
			     hide()			     
			     ));

		wellDoneImage2.addAction( sequence(
				 hide(),
				 delay(this.delay + 0.5f),
				 alpha(0f),				 
				 moveTo(1253f, 550f),
				 show(),
				 run(r2),
				 parallel(moveTo(953f, 550f, 1.2f, Interpolation.swing), fadeIn(1.2f)),				 
				 delay(1.5f),
				 fadeOut(0.2f),
				 hide()				 
						));		
		
		leftParticles.clearActions();
		// The streaks start at a fixed 3.2 s and each crosses in 0.7 s: the left one from x 1920
		// to 0 at y 900, the right one from 0 to 1920 at y 500.
		leftParticles.addAction(
									sequence(
												delay(3.2f),
												moveTo(1920f, 900f),
												show(),
												run(new Runnable()
												{
													public void run()
													{
														leftParticles.setActive(true);															 
													}
												}),
												moveTo(0f, 900f, 0.7f)
											)
								);

		rightParticles.clearActions();
		rightParticles.addAction(
									sequence(
												delay(3.2f),
												moveTo(0f, 500f),
												show(),
												run(new Runnable()
												{
													public void run()
													{
														rightParticles.setActive(true);															 
													}
												}),
												moveTo(1920f, 500f, 0.7f)
											)
								 );
	}
}

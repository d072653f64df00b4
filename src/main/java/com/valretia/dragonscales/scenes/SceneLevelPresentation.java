/*
 * Shows a level's number, name, artwork and progress before play. setPresentation stores the level
 * index, the level's name from MapLevelGroups and a next scene in static fields. dispose2, run
 * from prepare on every entry, reads those fields to fill the labels and queue timed actions.
 * After 1.2 s the level artwork fades in and spawns three drifting clones; after 6 s, if a next
 * scene was set, the user's last shown presentation is saved and SceneBoardReset opens.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.extra.MapLevelGroups;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.osiki.app.IKIApplicationListener;

public class SceneLevelPresentation extends StageScene {


	public SceneLevelPresentation(String name, IKIApplicationListener app) {
		super(name, app);
	}

	public SceneLevelPresentation(String name, IKIApplicationListener app,
			String preferencesName) {
		super(name, app, preferencesName);
	}
	
	IKILabel levelNumberLabel = null;
	IKILabel levelNameLabel = null;
	IKILabel progressLabel = null;
	
	/**
	 * Holds the clones spawned by the artwork animation. dispose2 stops and removes them on the
	 * next entry so they do not pile up on the root group.
	 */
	final Array<Actor> particleClones = new Array<Actor>();

	static final private MapLevelGroups levelGroups = new MapLevelGroups();
	/**
	 * These are static so setPresentation can run before the scene is entered. levelIndex counts
	 * from 1.
	 */
	private static String presentationName = "";
	private static int levelIndex = 1;
	
	static String nextScene = "";

	/**
	 * levelNames counts from 0, so level 3 reads entry 2; an index of 0 makes the get read
	 * position -1.
	 */
	public static void setPresentation(int nextLevelIndex, String nextNextScene){
		assert(nextLevelIndex<=levelGroups.levelNames.size);
		levelIndex = nextLevelIndex;
		presentationName = levelGroups.levelNames.get(levelIndex - 1);

		nextScene = nextNextScene;
		
		Gdx.app.log("SceneLevelPresentation", "Presentation of:" + presentationName	+ ", then go to:" + nextScene);
	}
	@Override
	public final void dispose2() {
		// Clears the previous entry's clones before any new actions are queued.
		for(Actor p:particleClones){
			p.clearActions();
			p.remove();
		}
		particleClones.clear();
		
		
		hideActors();		

		levelNumberLabel = (IKILabel)getActor("lblLevelNumber");
		levelNumberLabel.setTouchable(Touchable.disabled);
		levelNameLabel = (IKILabel)getActor("lblLevelName");
		levelNameLabel.setTouchable(Touchable.disabled);
		progressLabel = (IKILabel)getActor("lblProgress");
		progressLabel.setTouchable(Touchable.disabled);

		if(levelNameLabel!=null){
			getActor("imgBg").setVisible(true);
			
			// Set level number and name
			levelNumberLabel.setText(String.format("%s %d",MessageBase.getMessage(148), levelIndex));
			levelNumberLabel.autosize();
			levelNumberLabel.setX(960-levelNumberLabel.getPrefWidth() * 0.5f);
			levelNumberLabel.setVisible(true);
			
			levelNameLabel.setText(presentationName);
			levelNameLabel.setX(960-levelNameLabel.getPrefWidth() * 0.5f);
			levelNameLabel.setVisible(true);
			levelNameLabel.clearActions();
			// After 6 s the scene moves on only when nextScene is non-empty. The saved level comes
			// from SceneBoardReset rather than levelIndex, and the target is SceneBoardReset
			// whatever nextScene holds.
			levelNameLabel.addAction(
				Actions.sequence(
					Actions.delay(6),
					Actions.run(new Runnable(){
						@Override
						public void run() {
							if(!nextScene.equals("")){
							/* Save the level whose presentation was shown */
							User record = (User) hub.userManager.getActiveUser();
							record.setLastPresentationShown(SceneBoardReset.getCurrentLevel());
							hub.userManager.save();
							hub.mainScene.setScene("SceneBoardReset");
						}
					}})
				)
			);			

			// The level artwork is named imgS plus the index, so level 3 uses imgS3. It fades in
			// from 1.2 s to 2.2 s, then plays the sound and spawns the clones.
			Actor actor = getActor("imgS"+levelIndex);
			actor.clearActions();
			actor.addAction(
				Actions.sequence(
					Actions.delay(1.2f),
					Actions.alpha(0),
					Actions.show(),
					Actions.fadeIn(1.0f),
					Actions.run(new Runnable(){
						@Override
						public void run() {
							hub.soundController.play("levelPresentation");
							
							// Three clones start at the artwork's position with alphas 0.5, 0.1
							// and 0.3. They drift apart by different offsets while fading out over
							// 1.5 s.
							IKIImage templateImage = (IKIImage)actor;
							Actor particle1 = templateImage.cloneWidget(getRootGroup());
							Actor particle2 = templateImage.cloneWidget(getRootGroup());
							Actor particle3 = ((IKIImage)actor).cloneWidget(getRootGroup());
							
							particleClones.add(particle1);
							particleClones.add(particle2);
							particleClones.add(particle3);
							
							particle1.setVisible(false);
							particle1.addAction(
								Actions.sequence(
									Actions.delay(0),
									Actions.moveTo(actor.getX(), actor.getY()),
									Actions.alpha(0.5f),
									Actions.show(),
									Actions.parallel(
											Actions.fadeOut(1.5f),
											Actions.moveBy(80, -15, 1.5f))
								)
							);
							particle2.setVisible(false);
							particle2.addAction(
								Actions.sequence(
									Actions.delay(0),
									Actions.moveTo(actor.getX(), actor.getY()),
									Actions.alpha(0.1f),
									Actions.show(),
									Actions.parallel(
											Actions.fadeOut(1.5f),
											Actions.moveBy(180, 155, 1.5f))
								)
							);
							particle3.setVisible(false);
							particle3.addAction(
								Actions.sequence(
									Actions.delay(0),
									Actions.moveTo(actor.getX(), actor.getY()),
									Actions.alpha(0.3f),
									Actions.show(),
									Actions.parallel(
											Actions.fadeOut(1.5f),
											Actions.moveBy(-80, -75, 1.5f))
								)
							);						}
					})
				)	
			);
			
			/* Set level progress */
			User record = (User) hub.userManager.getActiveUser();
			float progressPercentage = record.getProgress();
			// The progress fraction is truncated to a whole percent, so 0.456 gives 45; %% prints
			// the percent sign.
			progressLabel.setText(String.format("%s %d%%",MessageBase.getMessage(149), (int) (progressPercentage * 100) ));
			progressLabel.setAlignment(Align.left);
			progressLabel.autosize();
			progressLabel.setX(960-progressLabel.getPrefWidth() * 0.5f);
			progressLabel.setVisible(false);
			progressLabel.clearActions();
			// The progress line appears at 3 s with a 0.5 s fade.
			progressLabel.addAction(
				Actions.sequence(
					Actions.alpha(0),
					Actions.delay(3f),
					Actions.show(),
					Actions.fadeIn(0.5f)
				)	
			);
		}

		// Stopping sound and music here does not cancel the queued actions, so the presentation
		// sound at 2.2 s still plays.
		hub.soundController.stopAll();
		hub.musicController.stop();
	}
	
	/**
	 * Each re-entry rebuilds the presentation from the current static level and scene settings.
	 */
	@Override
	public final void prepare() {
		super.prepare();
		dispose2();
	}
}

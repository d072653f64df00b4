/*
 * Plays a list of dialog lines for the current scene, one per tap on the background, then saves
 * progress and switches to another scene. dispose2, called from prepare, sets up the labels,
 * routes background clicks to advanceListener, resets dialogIndex to 0 and shows the first line
 * through activateInput. Each click that arrives once dialogReady is true goes to addButtonSounds.
 * That method either shows the next line or, when the list is used up, records this scene's
 * position on the user, grants an unowned power through SceneAwardPower and switches to nextScene.
 * The dialog state and nextScene are static, so every instance shares them, and setNextScene fixes
 * the destination before the last click.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.typewriter.TypingLabel;

public class SceneCidi extends StageScene {

	/**
	 * Index of the next entry to show. activateInput shows currentDialogs[dialogIndex] and then
	 * increments it, so after the last entry it equals size and addButtonSounds takes its
	 * finishing branch.
	 */
	private static int dialogIndex;
	/**
	 * Portrait of the line now on screen, kept so the next activateInput can hide it before it
	 * slides in the new one.
	 */
	private static Actor currentActor;
	/**
	 * List chosen from dialogsBySceneName by this.sceneName in dispose2; null when the scene has
	 * no entry.
	 */
	private static Array<MultiCharacterDialog> currentDialogs;
	/**
	 * Protected so subclasses can read or set the destination that is used when the dialog ends.
	 */
	protected static String nextScene;
	/**
	 * Scenes whose end grants a hero power, mapped to that power's index; addButtonSounds reads it
	 * only when the list is used up.
	 */
	private static ArrayMap<String, Integer> heroPowerBySceneName =	new ArrayMap<>();
	/**
	 * ArrayMap keeps insertion order, and indexOfKey of the current scene is what gets saved
	 * through setLastCidiShown, so the order of the puts below defines the saved values; for
	 * example SceneCidi1a is 0 and SceneCidi1e is 4.
	 */
	private static ArrayMap<String, Array<MultiCharacterDialog>> dialogsBySceneName = new ArrayMap<>();

	public SceneCidi(String sceneName, IKIApplicationListener hub)	{
		super(sceneName, hub);
	}
	public SceneCidi(String sceneName, IKIApplicationListener hub, String sceneFilename)	{
		super(sceneName, hub, sceneFilename);
	}
	/**
	 * Static, so it must be called before the final click reads nextScene, whichever instance
	 * plays the dialog.
	 */
	public static void setNextScene(String name) {
		nextScene = name;
		Gdx.app.log("SceneCidi", "Cidi before:"+name);
	}

	IKILabel messageLabel;
	TypingLabel typewriterLabel;
	IKILabel nameLabel;
	/**
	 * Shows currentDialogs[dialogIndex]: it fills and schedules the name and text labels, swaps
	 * the portrait with a slide-in, optionally starts particles, and keeps clicks blocked until
	 * the entry's displayDelay has passed.
	 */
	private void activateInput() {
		assert dialogIndex < currentDialogs.size;
		final MultiCharacterDialog dialog = currentDialogs.get(dialogIndex);

		// Centres the label around x = 960; a preferred width of 400 gives x = 760.
		this.messageLabel.setX(960f - this.messageLabel.getPrefWidth()*0.5f);
		this.typewriterLabel.setVisible(false);
		final String message = MessageBase.getMessage(dialog.y);
		// Only a single %s is filled, with the active user's name; other messages are shown as
		// they are.
		if (message.contains("%s")) {
			final String userFirstname = this.hub.userManager.getActiveUser().getName();
			this.typewriterLabel.setText(String.format(message, userFirstname));
		} else {
			this.typewriterLabel.setText(message);
		}
		// Centred after setText so the width reflects the new text.
		this.typewriterLabel.setX(960f - this.typewriterLabel.getWidth()*0.5f);
		// Clearing first drops a show still pending from the previous line, so a quick click
		// cannot reveal stale text; the new text appears after 1 second.
		this.typewriterLabel.clearActions();
		this.typewriterLabel.addAction(Actions.sequence(Actions.delay(1f), Actions.show()));

		this.nameLabel.setVisible(false);
		this.nameLabel.setText(MessageBase.getMessage(dialog.x));
		// The name sits above the text, aligned with its left edge.
		this.nameLabel.setX(this.typewriterLabel.getX());
		this.nameLabel.clearActions();
		this.nameLabel.addAction(Actions.sequence(Actions.delay(1f), Actions.show()));

		// Hides the previous portrait before the new one is animated in.
		if (currentActor!=null) {
			currentActor.setVisible(false);
		}
		// The shared particle effect is switched off on every line, so it runs only while the
		// current entry names it.
		final IKIParticles cidiParticles = (IKIParticles) this.findActor2("particles_cidi");
		if (cidiParticles!=null) {
			cidiParticles.setActive(false);
			cidiParticles.setVisible(false);
		}
		// An empty particlesName means this entry has no particles.
		final IKIParticles dialogParticles = dialog.particlesName.equals("") ? null : (IKIParticles) this.findActor2(dialog.particlesName);
		// If no actor has this portrait name, there is no animation and the particles below are
		// never switched on, since only the run action enables them.
		currentActor = this.getActor(dialog.portraitName );
		if (currentActor!=null) {
			currentActor.clearActions();
			final IKIParticles finalDialogParticles = dialogParticles;
			// The portrait starts hidden, transparent and 150 units to the right. It then fades in
			// over 1 s while sliding back over 0.7 s, so it ends at its original x. Particles
			// start once the parallel step finishes, after 1 s.
			currentActor.addAction(Actions.sequence(Actions.hide(), Actions.alpha(0f),
					Actions.moveBy(150f, 0f),
					Actions.show(),
					Actions.parallel(Actions.fadeIn(1f),  Actions.moveBy(-150f, 0f, 0.7f)),
					Actions.run(new Runnable() { public void run() {
						// The particles appear
						if (finalDialogParticles !=null) {
							finalDialogParticles.setActive(true);
							finalDialogParticles.setVisible(true);
						}
					}})
			));
			
		}
		
		// Set false so advanceListener ignores clicks until the delayed action below sets it
		// again.
		this.dialogReady = false;
		this.messageLabel.clearActions();
		this.messageLabel.setVisible(false);
		final float displayDelay = dialog.displayDelay;
		// After displayDelay (5.5 s for every entry) the label set up in dispose2 is raised,
		// shown, and clicks are accepted again.
		this.messageLabel.addAction(Actions.sequence(Actions.delay(displayDelay), Actions.run(new Runnable() { 
			public void run() {
				messageLabel.toFront();
				messageLabel.setVisible(true);
				dialogReady=true;
		}})));
		
		// Incremented after scheduling, so the next click shows the following entry or ends the
		// dialog.
		dialogIndex++;
	}

	/**
	 * Builds the scene on each entry. It switches audio to the "Cidi" track, hides everything
	 * except the background and borders, and styles the labels. It creates the typewriter and name
	 * labels only when findActor2 does not find them. It then limits touch to the background,
	 * resets dialogIndex and shows the first line.
	 */
	@Override
	public final void dispose2()
	{
		this.hub.soundController.stopAll();
		this.hub.musicController.play("Cidi");

		this.hideActors();
		this.getActor("imgBg").setVisible(true);
		this.getActor("borderBot").setVisible(true);
		this.getActor("borderTop").setVisible(true);
		
		// Scale and place the dialog
		this.messageLabel = (IKILabel) this.getActor("lblMessage");
		// Markup is switched on in the font's shared data, so it also applies to the typewriter
		// label, which uses the same font.
		this.messageLabel.getStyle().font.getData().markupEnabled = true;
		this.messageLabel.setText(MessageBase.getMessage(92));
		// The label sits at scaleY(17) first because the new labels are positioned relative to it.
		// The text goes at +130 scaled units and the name at +140, 10 above it. Only then is the
		// label moved to 1090.
		this.messageLabel.setY(SceneScaling.scaleY(17f));
		this.messageLabel.setColor(Color.SALMON);

		// Create new font label
		this.typewriterLabel = (TypingLabel) this.findActor2("lblMessageTypewritter");
		// Looking the label up by name lets a later entry reuse the label this code added to the
		// stage.
		if (this.typewriterLabel==null) {
			// Create the labels position for showing the message
			typewriterLabel = new TypingLabel(this.messageLabel.getStyle().font);
			typewriterLabel.setName("lblMessageTypewritter");
			typewriterLabel.setPosition(messageLabel.getX(), messageLabel.getY()+SceneScaling.scaleY(130f));
			typewriterLabel.setWidth(SceneScaling.scaleX(1100f));
			this.getDefaultStage().addActor(typewriterLabel);
		}
		assert (this.typewriterLabel!=null);

		// Create new name label
		this.nameLabel = (IKILabel) this.findActor2("lblCharacterName");
		if (this.nameLabel==null) {
			// Create the new name label
			this.nameLabel = (IKILabel) this.messageLabel.cloneWidget(this.getRootGroup());
			nameLabel.setName("lblCharacterName");
			nameLabel.setPosition(messageLabel.getX(), messageLabel.getY() + SceneScaling.scaleY(140f));
			nameLabel.setWidth(SceneScaling.scaleX(1000f));
			nameLabel.setColor(Color.YELLOW);
			this.getDefaultStage().addActor(nameLabel);
		}
		assert (this.nameLabel!=null);

		// The old message label position
		this.messageLabel.setY(SceneScaling.scaleY(1090f));

		// Disable touch on all actors
		for(Actor actor : this.getRootGroup().getChildren())
			actor.setTouchable(Touchable.disabled);
		// Activate only the bg image
		final Actor bgImage =  this.getActor("imgBg");
		// Only the background takes touches. clearListeners removes listeners from earlier entries
		// so that clicks do not stack.
		bgImage.setTouchable(Touchable.enabled);
		bgImage. clearListeners();
		addListenerOnce(bgImage, advanceListener);

		// Get the dialogs
		currentDialogs = dialogsBySceneName.containsKey(this.sceneName) ? dialogsBySceneName.get(this.sceneName) : null;
		// Each entry restarts the list from its first line.
		dialogIndex = 0;
		this.activateInput();
	}

	/**
	 * Cleared by activateInput and set by its delayed action; it gates advanceListener.
	 */
	boolean dialogReady=false;
	/**
	 * ClickListener.clicked fires on a press and release over the background. A click made before
	 * dialogReady is set does nothing and is not queued.
	 */
	final InputListener advanceListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (dialogReady)
				addButtonSounds();
		}
	};

	@Override
	public final void prepare() {
		super.prepare();
		// Rebuilds the dialog and restarts it from the beginning on re-entry.
		this.dispose2();
	}

	protected void addButtonSounds() {
		if (currentDialogs!=null && dialogIndex<currentDialogs.size) {
			activateInput();
		} else {
			assert !nextScene.equals("");
			Gdx.app.log("SceneCidi", "Cidi finished. Now go to: " + nextScene);
			// Hides all three labels so no text remains during the scene change.
			this.typewriterLabel.setVisible(false);
			this.typewriterLabel.setText("");
			this.nameLabel.setVisible(false);
			this.messageLabel.setVisible(false);
			boolean hasNewPower = false;
			// A power is granted only when this scene is in the table and the user lacks that
			// power, so replaying SceneCidi4c after power 1 is owned goes straight to nextScene.
			if (heroPowerBySceneName.containsKey(this.sceneName)) {
				int nextHeroPowerIndex =  heroPowerBySceneName.get(this.sceneName);
				User user = (User) this.hub.userManager.getActiveUser();
				hasNewPower = !user.hasHeroPower(nextHeroPowerIndex);
			}
			if (hasNewPower) {
				// Remember what power number we have and next scene
				int nextHeroPowerIndex =  heroPowerBySceneName.get(this.sceneName);
				// SceneAwardPower receives the power index and the onward scene before the switch,
				// so it can move on by itself afterwards.
				SceneAwardPower.setPowerIndex(nextHeroPowerIndex);

				// Where to go to after showing the power ability and the next CiDi scene
				SceneAwardPower.setNextScene(nextScene);

				// Increase the hero power and shows the animation
				User user = (User) this.hub.userManager.getActiveUser();
				// Both branches save the scene's ArrayMap position and then save the user before
				// switching, so the progress survives the transition.
				user.setLastCidiShown(dialogsBySceneName.indexOfKey(this.sceneName));
				user.assignHeroPower(nextHeroPowerIndex);
				this.hub.userManager.save();
				this.hub.mainScene.setScene("SceneAwardPower");
			} else {
				// Go to the next scene
				((User) this.hub.userManager.getActiveUser()).setLastCidiShown(dialogsBySceneName.indexOfKey(this.sceneName));
				this.hub.userManager.save();
				this.hub.mainScene.setScene(nextScene);
			}
		}
	}

	static {
		// Five scenes grant powers 0 to 4, and each key is also a key of dialogsBySceneName.
		heroPowerBySceneName.put("SceneCidi3a",  0);
		heroPowerBySceneName.put("SceneCidi4c",  1);
		heroPowerBySceneName.put("SceneCidi5c",  2);
		heroPowerBySceneName.put("SceneCidi6a",  3);
		heroPowerBySceneName.put("SceneCidi7e",  4);
	}
	/**
	 * One dialog line. x goes through MessageBase.getMessage into the name label, y goes through
	 * it into the typed text, and portraitName and particlesName are actor names looked up in
	 * activateInput.
	 */
	static class MultiCharacterDialog {
		final int x;
		final int y;
		final String portraitName;
		final String particlesName;
		/** The delay time before displaying the dialog text */
		final float displayDelay;
		/**
		 * The short form passes "" for particlesName, which means no particles.
		 */
		public MultiCharacterDialog(int name, int message, String portraitName) {
			this(name, message, portraitName, "");
		}
		public MultiCharacterDialog(int name, int message, String portraitName, String particles) {
			this.x = name;
			this.y = message;
			this.portraitName = portraitName;
			this.particlesName = particles;
			// Every entry waits the same 5.5 s before clicks are accepted.
			this.displayDelay = 5.5f;
		}
	}
	static {
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			// A multi-line list alternating portraits: each click hides one actor and slides the
			// other in.
			tempDialogs.add(new MultiCharacterDialog(400, 74, "imgChar" ));    // 0.C
			tempDialogs.add(new MultiCharacterDialog(135, 506, "imgChar2" ));  // 1.S
			tempDialogs.add(new MultiCharacterDialog(400, 507, "imgChar" ));   // 2.C
			tempDialogs.add(new MultiCharacterDialog(135, 508, "imgChar2" ));  // 3.S
			tempDialogs.add(new MultiCharacterDialog(400, 509, "imgChar" ));   // 4.C
			dialogsBySceneName.put("SceneCidi1a", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(400, 504, "imgChar" ));
			dialogsBySceneName.put("SceneCidi1b", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(400, 90, "imgChar" ));
			dialogsBySceneName.put("SceneCidi1c", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(400, 505, "imgChar" ));
			dialogsBySceneName.put("SceneCidi1d", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(400,  91, "imgChar" ));
			dialogsBySceneName.put("SceneCidi1e", tempDialogs);
		}
		//==========
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(400, 515, "imgChar" ));
			// Put before SceneCidi2a, so its saved index is 5 and SceneCidi2a's is 6.
			dialogsBySceneName.put("SceneCidi2e", tempDialogs);
		}		
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(401,  75, "imgChar" ));
			dialogsBySceneName.put("SceneCidi2a", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(400,  76, "imgChar" ));
			dialogsBySceneName.put("SceneCidi2b", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(402,  93, "imgChar" ));
			dialogsBySceneName.put("SceneCidi2c", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(402, 513, "imgChar" ));
			dialogsBySceneName.put("SceneCidi2d", tempDialogs);
		}
		//==========
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(400, 518, "imgChar" ));
			dialogsBySceneName.put("SceneCidi3d", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(403, 521, "imgChar" ));
			dialogsBySceneName.put("SceneCidi3e", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(400,  77, "imgChar" ));
			dialogsBySceneName.put("SceneCidi3a", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(403,  94, "imgChar" ));
			dialogsBySceneName.put("SceneCidi3b", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(403, 519, "imgChar" ));
			dialogsBySceneName.put("SceneCidi3g", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(403, 520, "imgChar" ));
			dialogsBySceneName.put("SceneCidi3f", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(403, 502, "imgChar" ));
			dialogsBySceneName.put("SceneCidi3c", tempDialogs);
		}
		//==========
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 400, 78, "imgChar" ));
			dialogsBySceneName.put("SceneCidi4a", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			// Names the same particle actor that activateInput switches off first; here it is
			// turned back on after the portrait's entrance.
			tempDialogs.add(new MultiCharacterDialog( 410, 79, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi4b", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 410, 95, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi4c", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 406, 96, "imgChar" ));
			dialogsBySceneName.put("SceneCidi4d", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 406, 522, "imgChar" ));
			dialogsBySceneName.put("SceneCidi4f", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 406, 503, "imgChar" ));
			dialogsBySceneName.put("SceneCidi4e", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 406, 523, "imgChar" ));
			dialogsBySceneName.put("SceneCidi4g", tempDialogs);
		}
		//==========
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 400, 80, "imgChar" ));
			dialogsBySceneName.put("SceneCidi5a", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 411, 81, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi5b", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 411, 97, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi5c", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 412, 98, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi5d", tempDialogs);
		}
		//==========
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 412, 82, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi6a", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 400, 99, "imgChar" ));
			dialogsBySceneName.put("SceneCidi6b", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 408, 511, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi6c", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 408, 100, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi6d", tempDialogs);
		}
		//==========
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 408, 528, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi7h", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 417, 514, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi7a", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			// Three entries, so the dialog ends on the third click after the first line appears.
			tempDialogs.add(new MultiCharacterDialog( 405, 83, "imgChar" ));
			tempDialogs.add(new MultiCharacterDialog( 407, 84, "imgChar2" ));
			tempDialogs.add(new MultiCharacterDialog( 405, 85, "imgChar" ));
			dialogsBySceneName.put("SceneCidi7b", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 405, 524, "imgChar" ));
			dialogsBySceneName.put("SceneCidi7g", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 405, 86, "imgChar" ));
			dialogsBySceneName.put("SceneCidi7c", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 405, 87, "imgChar" ));
			dialogsBySceneName.put("SceneCidi7d", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 408, 88, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi7e", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 405, 525, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi7f", tempDialogs);
		}
		//==========
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 400, 526, "imgChar" ));
			dialogsBySceneName.put("SceneCidi8e", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 407, 101, "imgChar" ));
			dialogsBySceneName.put("SceneCidi8a", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 407, 102, "imgChar" ));
			dialogsBySceneName.put("SceneCidi8b", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 407, 103, "imgChar" ));
			dialogsBySceneName.put("SceneCidi8c", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 407, 104, "imgChar" ));
			dialogsBySceneName.put("SceneCidi8d", tempDialogs);
		}
		//==========
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			// Particles show on the first and third lines and stop on the second, because each
			// line turns them off before deciding.
			tempDialogs.add(new MultiCharacterDialog(416, 105, "imgChar", "particles_cidi" ));
			tempDialogs.add(new MultiCharacterDialog(404, 106, "imgChar2" ));
			tempDialogs.add(new MultiCharacterDialog(416, 107, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi9a", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(400, 108, "imgChar" ));
			dialogsBySceneName.put("SceneCidi9b", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(401, 109, "imgChar" ));
			dialogsBySceneName.put("SceneCidi9c", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(404, 110, "imgChar" ));
			dialogsBySceneName.put("SceneCidi9d", tempDialogs);
		}
		//==========
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(400, 111, "imgChar" ));
			dialogsBySceneName.put("SceneCidi10a", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog(416, 112, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi10b", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 416, 113, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi10c", tempDialogs);
		}
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 416, 114, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidi10d", tempDialogs);
		}
		//==========
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			// dispose2 looks lists up by this.sceneName, so only a scene created with exactly this
			// name gets this list.
			tempDialogs.add(new MultiCharacterDialog( 400, 136, "imgChar", "particles_cidi" ));
			dialogsBySceneName.put("SceneCidiFinal", tempDialogs);
		}
		//==========
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 135, 516, "imgChar2" ));
			// A single imgChar2 line, chosen like any other entry by the scene's name.
			dialogsBySceneName.put("SceneCidiTutorial", tempDialogs);
		}
		//==========
		{   Array<MultiCharacterDialog> tempDialogs = new Array<SceneCidi.MultiCharacterDialog>();
			tempDialogs.add(new MultiCharacterDialog( 135, 517, "imgChar2" ));
			dialogsBySceneName.put("SceneCidiMinigames", tempDialogs);
		}
	}
}

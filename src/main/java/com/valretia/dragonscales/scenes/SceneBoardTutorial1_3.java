/*
 * Runs the third tutorial board, where the player picks a cell and then clicks that same cell
 * again before free play begins. loadBoardView builds the play chain on a fixed tutorial feed and
 * adds its status view, the HUD and the overlays. onLevelReady clones hint images into the avatar
 * talk window, and startSequence places them, reveals them after a delay and has the avatar talk.
 * The two click callbacks share firstClickedCell and secondClickDone to gate taps through the
 * Normal controller, so setupClickControllers must run before setupCallbacks. showVictory applies
 * rewards and queues the scene change.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.dragonscales3.boards.SequentialBoardSpec;
import com.valretia.dragonscales3.boards.ShuffledBoardSpec;
import com.valretia.dragonscales3.boards.PlayChainView;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription;
import com.valretia.dragonscales3.scenes.LevelRewardsTutorial;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.HexagonClickControllerEdit;
import com.valretia.dragonscales3.scenes.controllers.HexagonClickControllerPlayTutorial1_3;
import com.valretia.dragonscales3.scenes.controllers.SequenceGotoScene;
import com.valretia.dragonscales3.scenes.controllers.SequenceWellDone;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;

public class SceneBoardTutorial1_3 extends SceneBoardTutorial {
	public SceneBoardTutorial1_3(String name, IKIApplicationListener hub) {
		super(name, hub);
	} //SceneBoardTutorial1_3


	public SceneBoardTutorial1_3(String name, IKIApplicationListener hub, String path) {
		super(name, hub, path);
	} //SceneBoardTutorial1_3


	@Override public final void onStep1() {
	} //onStep1


	/**
	 * The view is detached while useFastPool changes and attached again after; isNew drives both
	 * that flag and the debug views.
	 */
	@Override public final void loadBoardView(boolean isNew) {
		board.detachView(boardView);
		boardView.useFastPool = isNew ? true : false;
		board.attachView(boardView);
		setUseDebugViews(isNew ? true : false);
		// The sequential spec with the TUTORIAL_3 feed gives the lesson a set order;
		// playChainCallback later swaps in a shuffled spec of the same chain type.
		final SequentialBoardSpec b = new SequentialBoardSpec(PlayChainDescription.PlayChainType.PLAYCHAIN_3_FROM_4, PlayChainDescription.Feed.TUTORIAL_3);
		final BoardModel bm = new BoardModel(b);
		board.setPlayChain(bm);

		PlayChainView v;
		v = viewCreator.createStatus();
		board.getPlayChain().attachView(v);
		v.setPosition(SceneScaling.scaleX(200), SceneScaling.scaleY(900));
		stages.get("default").stage.addActor(v);

		board.getPlayChain().tryGenerate();

		hudView = createHudView();
		board.getTarget().attachView(hudView);
		hudView.setPosition(SceneScaling.scaleX(10), SceneScaling.scaleY(900));
		stages.get("default").stage.addActor(hudView);

		// The previous overlay is disposed before a new one is made, and the registry gets the
		// result even when createBoardOverlay returns null.
		if (boardOverlay != null) boardOverlay.dispose();
		boardOverlay = createBoardOverlay();
		if (boardOverlay != null) boardView.addActor(boardOverlay);
		BoardRegistry.setScaleKind(boardOverlay);

		extraOverlay = createExtraOverlay();
		if (extraOverlay != null) getDefaultStage().addActor(extraOverlay);
		BoardRegistry.setHexagonView(extraOverlay);
	} //loadBoardView


	/**
	 * Runs when the avatar finishes message 3: enables touch on the board view, shows play controls and feeds
	 * the play chain a shuffled 3-from-4 spec in place of the fixed tutorial feed.
	 */
	final Callback playChainCallback = new Callback() {
		@Override public void run(Object param) {
			boardView.enableTouch();
			showPlayControls();
			final ShuffledBoardSpec b = new ShuffledBoardSpec(PlayChainDescription.PlayChainType.PLAYCHAIN_3_FROM_4, PlayChainDescription.PlayChainType.PLAYCHAIN_3_FROM_4.palette);
			board.getPlayChain().setSpec(b);
		}
	};

	/**
	 * Normal, the active controller, checks each tap with firstClickCallback before the click and
	 * passes it to secondClickCallback after it. Clearing first drops every controller left from
	 * an earlier call.
	 */
	@Override protected final void setupClickControllers() {
		if (!hexagonControllers.isEmpty()) hexagonControllers.clear();
		final HexagonClickControllerPlayTutorial1_3 c = new HexagonClickControllerPlayTutorial1_3(this, board);
		c.cancelAllowed = true;
		c.onBeforeClick = firstClickCallback;
		c.onAfterClick = secondClickCallback;
		hexagonControllers.put(SceneBoardBasic.HexagonClickControllerType.Normal, c);
		hexagonControllers.put(SceneBoardBasic.HexagonClickControllerType.Edit, new HexagonClickControllerEdit(board, this.editModule));
		switchClickController(SceneBoardBasic.HexagonClickControllerType.Normal);
	} //setupClickControllers

	/**
	 * Swaps close-play callbacks: the board gets back the one it had before setCallbackHandler,
	 * and the one the Classic handler installed goes to the controller as previousCallback. The
	 * cast needs the Normal entry to be the tutorial controller; if setupClickControllers has not
	 * run, get returns null and the assignment throws.
	 */
	@Override protected final void setupCallbacks() {
		final Callback b = board.getClosePlayCallback();
		setCallbackHandler(BoardCallbackHandler.Kind.Classic);
		final Callback b2 = board.getClosePlayCallback();
		board.setClosePlayCallback(b);
		final HexagonClickControllerPlayTutorial1_3 controller = (HexagonClickControllerPlayTutorial1_3) hexagonControllers.get(SceneBoardBasic.HexagonClickControllerType.Normal);
		controller.previousCallback = b2;
	} //setupCallbacks


	/**
	 * State shared by both click callbacks: the first picked cell, and whether it has been clicked
	 * again; once secondClickDone is true no click is restricted.
	 */
	Hexagon firstClickedCell = null;
	boolean secondClickDone = false;

	/**
	 * Reset to false at the start of each before-click check and set true only when the tap
	 * passes.
	 */
	public boolean clickAllowed = false;
	final Callback firstClickCallback = new Callback() {
		@Override public void run(Object param) {
			final Hexagon cell = (Hexagon)param;
			clickAllowed = false;
			// Until the step is done, a different cell after a first pick is refused with message
			// 38, which is not shown again while it is on screen, and a first pick must be a cell
			// where board.canPlayHere holds.
			if (!secondClickDone) {
				if (firstClickedCell != null && firstClickedCell != cell) {
					if (!(smallAvatarTalk.talkView.isVisible() && smallAvatarTalk.isShowing(MessageBase.getMessage(38)))) smallAvatarTalk.showAction(MessageBase.getMessage(38), SceneScaling.scaleX(1050), SceneScaling.scaleY(190));
					return;
				}
				if (firstClickedCell == null && !board.canPlayHere(cell)) return;
			}
			clickAllowed = true;
		}
	};

	/**
	 * Example: tapping playable cell A stores it and shows message 38; tapping B is refused by
	 * firstClickCallback; tapping A again sets secondClickDone, clears the stored cell and shows
	 * message 39.
	 */
	final Callback secondClickCallback = new Callback() {
		@Override public void run(Object param) {
			final Hexagon cell = (Hexagon)param;
			if (secondClickDone) return;
			if (firstClickedCell == null) {
				firstClickedCell = (Hexagon)param;
				if (!(smallAvatarTalk.talkView.isVisible() && smallAvatarTalk.isShowing(MessageBase.getMessage(38)))) smallAvatarTalk.showAction(MessageBase.getMessage(38), SceneScaling.scaleX(1050), SceneScaling.scaleY(190));
			} else {
				if (cell == firstClickedCell) {
					secondClickDone = true;
					firstClickedCell = null;
					smallAvatarTalk.show(MessageBase.getMessage(39), SceneScaling.scaleX(1095), SceneScaling.scaleY(540), 9.f);
				}
			}
		}
	};


	/**
	 * Clones made in onLevelReady inside the avatar talk window: a selected-hexagon frame, a red
	 * hexagon centered on it and particles under them.
	 */
	protected IKIImage selectedHexView;
	protected IKIImage avatarHexView;
	protected IKIParticles avatarParticles;
	protected Callback defaultCallback = Callback.NOOP;


	/**
	 * Clones are looked up by name first, so calling this again adds no duplicates. The particles
	 * start inactive and hidden until the delayed action set up in startSequence turns them on.
	 */
	@Override protected final void onLevelReady() {
		final IKIWindow w = (IKIWindow)getActor("winAvatarTalk");
		if (w.findActor("basehexagonselectedClone") == null) {
			selectedHexView = (IKIImage)((IKIImage)getActor("basehexagonselected")).cloneWidget(w);
			selectedHexView.setName("basehexagonselectedClone");
		}
		if (w.findActor("avatarHexView") == null) {
			avatarHexView = (IKIImage)((IKIImage)getActor("redhexagonnormal")).cloneWidget(w);
			avatarHexView.setName("avatarHexView");
		}
		if (w.findActor("avatarHexViewParticles") == null) {
			avatarParticles = (IKIParticles)((IKIParticles)getActor("particlesHexUnder")).cloneWidget(w);
			avatarParticles.setName("avatarHexViewParticles");
		}
		assert(avatarParticles != null);
		avatarParticles.setActive(false);
		avatarParticles.setVisible(false);
		super.onLevelReady();
		getActor("btnLevelSelection").setVisible(false);
		getActor("btnMagilog").setVisible(false);
		getActor("lblBtnMagilogCaption").setVisible(false);
		getActor("lblBtnLevelsCaption").setVisible(false);
	} //onLevelReady


	@Override public final void refreshBoardState() {
		saveCurrentLocation();
		startSequence();	
	} //refreshBoardState

	/**
	 * Order matters: pending sequences are dropped and rewards apply first, then "well done" is queued,
	 * then the next scene after 1.3 s. SceneCidiTutorialAfter is shown only the first time.
	 */
	@Override public final void showVictory() {
		boardViewClicker.setVisible(false);
		if (smallAvatarTalk.talkView.isVisible()) smallAvatarTalk.hide();
		sequences.clear();
		final LevelRewardsTutorial r = new LevelRewardsTutorial(this);
		r.compute(getUserProfile());
		r.apply(getUserProfile());
		sequences.add(new SequenceWellDone(this), Callback.NOOP, 0.f);
		final User user = (User)(hub.userManager.getActiveUser());
		// The flag is set before queueing, so a later victory on this board goes to
		// SceneModeSelect.
		if (!user.isCidiTutorialSeen()) {
			user.setCidiTutorialSeen();
			sequences.add(new SequenceGotoScene(this, "SceneCidiTutorialAfter"), Callback.NOOP, 1.3f);
		} else {
			sequences.add(new SequenceGotoScene(this, "SceneModeSelect"), Callback.NOOP, 1.3f);
		}
		sequences.start();
	} //showVictory


	@Override protected final void saveCurrentLocation() {
		final User user = (User)(getUserProfile().getActiveUser());
		user.setSavedWhere("SceneBoardTutorial1_3");
		getUserProfile().save();
	} //saveCurrentLocation


	@Override public final void startSequence() {
		refreshSpecifics();

		// hintX and hintY are read only after refreshSpecifics has run; the frame sits 190 scaled
		// units below that point.
		selectedHexView.setPosition(hintX, hintY - SceneScaling.scaleY(190.f));

		// Half the size difference centers the avatar hexagon on the frame: with pref widths 120
		// and 100, dx is (120 - 100) * 0.5 = 10. The particles add fixed, unscaled offsets of 65
		// and 50 on top.
		final float dx = (selectedHexView.getPrefWidth() - avatarHexView.getPrefWidth()) * .5f;
		final float dy = (selectedHexView.getPrefHeight() - avatarHexView.getPrefHeight()) * .5f;

		avatarHexView.setPosition(selectedHexView.getX() + dx, selectedHexView.getY() + dy);
		avatarParticles.setPosition(dx + selectedHexView.getX() + 65.f, dy + selectedHexView.getY() + 50.f);

		// All three appear together after 8.8 s; clearing actions first keeps a repeated
		// startSequence from stacking a second reveal.
		avatarHexView.setVisible(false);
		selectedHexView.setVisible(false);
		avatarHexView.clearActions();
		avatarHexView.addAction(Actions.sequence(Actions.delay(8.8f), Actions.show()));
		selectedHexView.clearActions();
		selectedHexView.addAction(Actions.sequence(Actions.delay(8.8f), Actions.show()));

		avatarParticles.colorize(ScaleKind.RED.color);
		avatarParticles.clearActions();
		avatarParticles.addAction(Actions.sequence(Actions.delay(8.8f), Actions.run(new Runnable() {
			@Override public void run() {
				avatarParticles.setActive(true);
				avatarParticles.setVisible(true);
			}
		})));
		

		// In this order the avatar hexagon ends on top, the frame under it and the particles below
		// both.
		avatarParticles.toFront();
		selectedHexView.toFront();
		avatarHexView.toFront();

		if (boardUI != null) hidePlayControls();
		// When message 3 completes, playChainCallback turns touch and play controls back on.
		if (avatarTalk != null) avatarTalk.say(MessageBase.getMessage(3), playChainCallback);
	} //startSequence


} //SceneBoardTutorial1_3

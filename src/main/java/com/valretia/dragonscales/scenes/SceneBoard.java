/*
 * Runs one puzzle board from loading to completion. Showing the scene calls dispose2, which looks
 * up the shared stage actors and calls loadBoard; loadBoard reads the level file and calls
 * setupBoard, which rebuilds every view, effect group, timer and controller and wires the scene
 * callbacks into the board and its BoardDynamics. From then on the dynamics call back into the
 * scene for sounds, scores, stalls and victory, while render advances the zoom, the camera shake
 * and the trigger programs each frame. A victory saves progress and then works through the queued
 * callbacks one at a time before onBoardCompleted moves on. The static inputLocked flag is shared
 * with the cell views through releaseInput and gates buttons and powers while a column moves.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIImageButton;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.LevelCards;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.Ability;
import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.dynamics.BoardDynamics;
import com.valretia.dragonscales.boards.effects.BoardAnchor;
import com.valretia.dragonscales.boards.effects.FadingImageSwarm;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexFlyGroup;
import com.valretia.dragonscales.boards.effects.HexHighlight;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.HexUnderlayGroup;
import com.valretia.dragonscales.boards.effects.MessageBoxView;
import com.valretia.dragonscales.boards.effects.RoundResult;
import com.valretia.dragonscales.boards.effects.ScoreDisplay;
import com.valretia.dragonscales.boards.effects.ScoreStyle;
import com.valretia.dragonscales.boards.effects.StopWatch;
import com.valretia.dragonscales.boards.gate.ActionGate;
import com.valretia.dragonscales.boards.setup.BoardBuilder;
import com.valretia.dragonscales.boards.setup.BoardState;
import com.valretia.dragonscales.boards.trigger.TriggerRunner;
import com.valretia.dragonscales.scenes.extra.HeroPower;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.PlayChainView;
import com.valretia.dragonscales3.boards.effects.BoardParticleEffects;
import com.valretia.dragonscales3.boards.effects.EffectManager;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;

/**
 * Board scene of the older engine: one BasicBoard shown through a BoardAnchor, driven by a
 * BoardDynamics and a TriggerRunner, with hero powers, helper sounds and the level-complete flow.
 * The battle, colosseum and tutorial boards extend it through the protected hooks.
 */
public class SceneBoard extends StageScene {

    public SceneBoard(String name, IKIApplicationListener listener) {
        super(name, listener);
    }

    public SceneBoard(String name, IKIApplicationListener listener, String resourceName) {
        super(name, listener, resourceName);
    }

    /**
     * Replaced by createBoard on every setup; the item and destroyed-hexagon callbacks are
     * attached to each new board.
     */
    protected BasicBoard board = null;
    protected BoardAnchor boardView = null;
    /**
     * Built in setupBoard; render calls runEntries on it every frame, so render expects setupBoard
     * to have run first.
     */
    protected TriggerRunner chainController = null;
    /**
     * Set only through setController, which also injects the views and callbacks it needs.
     */
    protected BoardDynamics controller = null;

    /**
     * Taken from the grid in the level file; they are only logged here.
     */
    protected int rows = 0;
    protected int cols = 0;
    /**
     * One-based, as kept by SceneBoardReset.
     */
    protected int level = 1;
    protected int subLevel = 1;

    /**
     * Running totals shown on the top bar; they start from the user's totals when the board loads,
     * so the round's own gains are the difference to startScore and startCoins.
     */
    protected int coinsEarned = 0;
    protected int scoreGained = 0;
    /**
     * Snapshot of scoreGained taken in setupBoard. For example, a user score of 1200 at load
     * followed by chains worth 350 gives scoreGained 1550 and getScore 350.
     */
    int startScore = 0;
    int startCoins = 0;
    /**
     * Reset on every setup and raised by spendCoins.
     */
    int heroPowerCoinsSpent = 0;

    /**
     * Added to the ray charge for every scored chain; the ray power shows up at 100.
     */
    protected float powerChargeAmount = 10f;
    /**
     * Reset on setup and when the ray fires. With the default charge of 10, the tenth scored chain
     * reaches 100. Every further chain while the ray is not active schedules another show of the
     * ray power.
     */
    float powerCharge = 0f;

    /**
     * False until the level-id message sequence has run to its end.
     */
    protected boolean levelIdShown = false;
    /**
     * While true, render jitters the camera each frame.
     */
    protected boolean cameraShaking = false;
    /**
     * True while the silence power can be used. Using it clears the flag, and silenceEffect sets
     * it again three seconds later.
     */
    protected boolean silenceActive = true;
    /**
     * activateRay does nothing unless this is true. scoreCallback schedules the ray power to
     * appear only while it is false.
     */
    protected boolean rayActive = false;

    /**
     * Set while a column moves; buttons and powers ignore clicks until releaseInput runs.
     */
    static boolean inputLocked = false;

    /**
     * First in, first out. runPendingCallbacks takes one entry per call, and setupBoard empties
     * the queue.
     */
    final Array<Callback> pendingCallbacks = new Array<Callback>();

    /**
     * Replaced by a new StopWatch on each setup before the RoundResult is built, since that result
     * is given this timer.
     */
    StopWatch timer = StopWatch.NONE;
    /**
     * Set to 0.5 by shakeCamera and counted down by render; the shake ends once it drops below
     * zero.
     */
    float shakeTimeLeft = 0f;
    /**
     * Zoom state advanced by render. zoomProgress runs from 0 past 1, and targetZoom is the cell
     * width reached at the end.
     */
    boolean zooming = false;
    float zoomProgress = 0f;
    float targetZoom = 0f;
    /**
     * The camera position before shaking. It is captured only when a shake starts from rest, so a
     * shake that restarts mid-shake still returns to the unshaken position.
     */
    final Vector3 shakeOrigin = new Vector3();

    /**
     * These labels are looked up by name in dispose2.
     */
    protected IKILabel gotRivalHitLabel = null;
    protected IKILabel topBarLevelLabel = null;
    protected IKILabel messageLabel = null;
    protected IKILabel scoreLabel = null;
    protected IKILabel coinsLabel = null;

    /**
     * Particle actors from the scene layout. Each one is hidden in dispose2 until an effect shows
     * it.
     */
    protected IKIParticles silenceParticles = null;
    protected IKIParticles silenceBreakParticles = null;
    protected IKIParticles boardMessageParticles = null;
    protected IKIParticles hintsParticles = null;

    protected Actor chainLeftImage = null;
    protected Actor chainRightImage = null;
    protected Actor targetBarImage = null;
    protected Actor goalBarCaptionLabel = null;
    protected Actor scalesBase = null;

    /**
     * Rebuilt on each setup. It also hosts the delayed Actions.run steps of this scene, so
     * removing it on the next setup stops those steps from running.
     */
    protected Group effectsGroup = null;
    /**
     * Holds one registered effect per EffectType, each bound to a layout actor and drawn in
     * effectsGroup.
     */
    protected EffectManager effectsManager = null;
    /**
     * setupBoard clears it; when it is set, completionOkListener hides it.
     */
    protected IKIWindow modalWindow = null;
    /**
     * Rebuilt by dispose2 on every setup, after the previous box has released the shared window.
     */
    protected MessageBoxView avatarTalkView = null;

    /**
     * Views owned by this scene. setupBoard removes each one and, where it is disposable, disposes
     * it before building a replacement.
     */
    PlayChainView chainView = null;
    HexFlyGroup dragView = null;
    HexUnderlayGroup selectionView = null;
    HexHighlight highlightView = null;
    ScoreDisplay scoreDisplay = null;
    FadingImageSwarm sparkleLights = null;

    /**
     * Looked up again by name in initButtons on each setup.
     */
    protected Actor exitLevelButton = null;
    protected Actor resetLevelButton = null;
    protected Actor levelSelectionButton = null;
    protected Actor magilogButton = null;

    /**
     * Kept as fields because activateRay and the silence callback toggle their visibility
     * directly.
     */
    protected HeroPower rayPower = null;
    protected HeroPower silencePower = null;
    /**
     * Filled in the order ray, berserk, fury storm, silence. savedPowerStates relies on this order
     * by index.
     */
    final Array<HeroPower> heroPowers = new Array<HeroPower>();
    /**
     * Holds one unlocked flag per entry of heroPowers, at the same index.
     */
    final Array<Boolean> savedPowerStates = new Array<Boolean>();

    /**
     * OK of a modal window shown after a victory: closes it and goes on with the next pending
     * callback, or completes the board when none is left.
     */
    protected final InputListener completionOkListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The window reference is dropped once it is hidden, so a second click cannot hide a
            // stale window.
            if (modalWindow != null) {
                modalWindow.setVisible(false);
                modalWindow = null;
            }
            // Each click moves the queue on by exactly one entry.
            runPendingCallbacks();
        }
    };

    protected final InputListener exitLevelListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Clicks during a column move are ignored rather than queued.
            if (!inputLocked)
                goToModeSelect();
        }
    };

    protected final InputListener resetLevelListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (!inputLocked)
                goToBoardReset();
        }
    };

    /**
     * The old map is the level selection of this engine.
     */
    final InputListener levelSelectionListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Guarded by inputLocked like the other top-bar buttons.
            if (!inputLocked)
                hub.mainScene.setScene("SceneMap");
        }
    };

    /**
     * Opens or closes the window that describes the hero powers.
     */
    protected final InputListener magilogListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // toFront is called before the toggle, so the window opens above the board views added
            // since the last setup.
            Actor window = getActor("winPowerInfo");
            window.toFront();
            window.setVisible(!window.isVisible());
        }
    };

    /**
     * The board dynamics report their sounds by key.
     */
    final Callback playSoundCallback = new Callback() {
        @Override
        public void run(Object key) {
            // Keys from the dynamics go straight to the sound controller.
            showHelperMessage((String) key);
        }
    };

    /**
     * Receives the evaluated RoundResult: stores it, records the progress and then runs the
     * pending callbacks (each may open a modal window) before the board is completed.
     */
    final Callback victoryCallback = new Callback() {
        @Override
        public void run(Object result) {
            // The timer is paused first, so it no longer runs while the result is handled and
            // saved.
            timer.pause();
            // Board touch, buttons and powers are all shut off, so nothing can change the board
            // during the victory flow.
            disableBoardTouch();
            disableButtons();
            setPowersEnabled(false);
            // Runs the hide step that the level-id sequence ends with, immediately.
            new BoardMessageHideRunnable(SceneBoard.this).run();
            showHelperMessage("boardVictory");
            handleRoundResult((RoundResult) result);
            // saveProgress runs before markSavedWhere, and each of them saves the user manager.
            saveProgress();
            markSavedWhere();
            // The queue starts two seconds after victory. Each queued callback can open a modal
            // window whose OK moves the queue on.
            effectsGroup.addAction(Actions.sequence(Actions.delay(2f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    runPendingCallbacks();
                }
            })));
        }
    };

    final Callback stalledCallback = new Callback() {
        @Override
        public void run(Object stats) {
            showHelperMessage("boardLocked");
        }
    };

    /**
     * The ScoreDisplay reports the points of every scored chain; they also charge the ray power.
     */
    final Callback scoreCallback = new Callback() {
        @Override
        public void run(Object value) {
            // For example, a score of 1550 plus a chain worth 250 shows 1800, and the charge rises
            // from 90 to 100.
            scoreGained += (Integer) value;
            scoreLabel.setText(String.format("%d", scoreGained));
            powerCharge += powerChargeAmount;
            if (powerCharge >= 100f && !rayActive) {
                // The ray power appears one second after the charge reaches 100.
                effectsGroup.addAction(Actions.sequence(Actions.delay(1f), Actions.run(new RayPowerShowRunnable(SceneBoard.this))));
            }
        }
    };

    final Callback voiceCallback = new Callback() {
        @Override
        public void run(Object voice) {
            showHelperMessage((String) voice);
        }
    };

    /**
     * Items placed by triggers: the bomb explodes over its cell and breaks the blocks of its row
     * and column half a second later.
     */
    final Callback itemUsedCallback = new Callback() {
        @Override
        public void run(Object target) {
            Hexagon hexagon = (Hexagon) target;
            // Only a pending BOMB is acted on here; any other pending ability passes through with
            // no effect.
            if (board.pendingAbility == Ability.BOMB) {
                ((BoardParticleEffects) effectsManager.effectsByType.get(EffectType.ItemBombExplosion)).playAboveTile(hexagon);
                showHelperMessage("boardBombExplosion");
                // The runnable gets the scene and the cell, and applies the bomb half a second
                // after the explosion starts.
                BombAbilityRunnable bomb = new BombAbilityRunnable();
                bomb.board = SceneBoard.this;
                bomb.hexagon = hexagon;
                effectsGroup.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(bomb)));
            }
        }
    };

    final Callback hexagonDestroyedCallback = new Callback() {
        @Override
        public void run(Object hexagon) {
            // A destroyed hexagon gets the same small explosion and break sound that the ray uses.
            explodeHexagon((Hexagon) hexagon);
        }
    };

    /**
     * Run by a cell view when its block is broken; the cell pulses for 2.4 s before it shatters.
     */
    final Callback blockBrokenCallback = new Callback() {
        @Override
        public void run(Object cell) {
            // The cell view is handed to BrokenBlockRunnable after the delay.
            effectsGroup.addAction(Actions.sequence(Actions.delay(2.4f), Actions.run(new BrokenBlockRunnable(SceneBoard.this, (HexCellView) cell))));
        }
    };

    /**
     * Setup: stops the sounds, starts the board music, looks up the shared actors and loads the
     * board.
     */
    @Override
    public void dispose2() {
        // Sounds from the previous board are stopped before the board music starts.
        hub.soundController.stopAll();
        // Subclasses choose the track through getBackgroundName.
        hub.musicController.play(getBackgroundName());

        gotRivalHitLabel = (IKILabel) getActor("lblGotRivalHit");
        gotRivalHitLabel.setVisible(false);
        topBarLevelLabel = (IKILabel) getActor("lblLevelIDTopBar");
        messageLabel = (IKILabel) getActor("lblMessage");
        // The board message never takes touches, so it cannot block the board beneath it.
        messageLabel.setTouchable(Touchable.disabled);
        messageLabel.setVisible(false);
        scoreLabel = (IKILabel) getActor("lblScoreTopBar");
        coinsLabel = (IKILabel) getActor("lblCoinsTopBar");

        silenceParticles = (IKIParticles) getActor("particlesSilence");
        silenceParticles.setVisible(false);
        silenceBreakParticles = (IKIParticles) getActor("particlesSilenceBreak");
        // The silence-break effect plays once per show.
        silenceBreakParticles.setLoop(false);
        silenceBreakParticles.setVisible(false);
        boardMessageParticles = (IKIParticles) getActor("particles_boardMessage");
        boardMessageParticles.setTouchable(Touchable.disabled);
        boardMessageParticles.setVisible(false);
        hintsParticles = (IKIParticles) getActor("particlesHints");
        hintsParticles.setTouchable(Touchable.disabled);
        hintsParticles.setVisible(false);

        chainLeftImage = getActor("imgChainLeft");
        chainLeftImage.setVisible(false);
        chainRightImage = getActor("imgChainRight");
        chainRightImage.setVisible(false);
        targetBarImage = getActor("imgTargetBar");
        goalBarCaptionLabel = getActor("lblGoalBarCaption");
        scalesBase = getActor("imgScalesBase");
        // The power info window starts hidden; the magilog button toggles it.
        getActor("winPowerInfo").setVisible(false);

        // The message box is rebuilt on every setup; the old one is closed first so its listeners
        // do not stay on the reused window.
        IKIWindow talkWindow = (IKIWindow) getActor("winAvatarTalk");
        talkWindow.setVisible(false);
        // Closing the old box drops its pending callback and its close listener before a new box
        // takes over the same window and button.
        if (avatarTalkView != null) avatarTalkView.onClose();
        avatarTalkView = new MessageBoxView(talkWindow, (IKILabel) getActor("lblAvatarTalk"), (IKITextButton) getActor("btnCloseWinAvatarTalk"));
        // Positions are in window coordinates, scaled to the screen.
        avatarTalkView.setTypewriterPosition(SceneScaling.scaleX(450f), SceneScaling.scaleY(340f));
        avatarTalkView.setTypewriterWidth(SceneScaling.scaleX(790f));
        avatarTalkView.setTypewriterColor(Color.BLACK);

        // Everything above must be looked up first, because setupBoard uses these actors.
        loadBoard();
    }

    /**
     * Shown again: the board is set up from the start.
     */
    @Override
    public void prepare() {
        super.prepare();
        // Every time the scene is shown, the board is built again from its level file.
        dispose2();
    }

    /**
     * Reads the board of the current level and sub-level from the level files.
     */
    protected void loadBoard() {
        level = SceneBoardReset.getCurrentLevel();
        subLevel = SceneBoardReset.getCurrentSubLevel();
        // For example, level 3 sub-level 2 is read from the internal file lv/3-2.
        BoardState boardState = BoardState.load(Gdx.files.internal("lv").child(String.format("%d-%d", level, subLevel)));
        rows = boardState.grid.rows;
        cols = boardState.grid.cols;
        User user = (User) hub.userManager.getActiveUser();
        // Without an active user, the totals keep whatever values they already had.
        if (user != null) {
            coinsEarned = user.getCoins();
            scoreGained = user.getScore();
        }
        Gdx.app.log("SceneBoard", "readBoard/rows x cols:" + rows + " x " + cols);
        // setupBoard snapshots these totals as the round's starting point.
        setupBoard(boardState);
    }

    /**
     * Override point for boards built differently from the same state.
     */
    protected BasicBoard createBoard(BoardState boardState) {
        return BoardBuilder.build(boardState);
    }

    /**
     * Builds the board and its views. Views of an earlier setup are removed first, so setting up
     * again never stacks a second set on the stage.
     */
    protected void setupBoard(BoardState boardState) {
        // Clears the shared gate and input lock, so a lock left by an earlier board does not carry
        // over.
        ActionGate.reset();
        inputLocked = false;
        pendingCallbacks.clear();
        modalWindow = null;
        // Taken after loadBoard has copied the user's totals, so getScore and getCoinsEarned start
        // at zero.
        startScore = scoreGained;
        startCoins = coinsEarned;
        heroPowerCoinsSpent = 0;
        powerCharge = 0f;
        rayActive = false;
        silenceActive = true;
        // The top bar shows running totals, not the round's gains.
        scoreLabel.setText(String.format("%d", scoreGained));
        coinsLabel.setText(String.format("%d", coinsEarned));

        board = createBoard(boardState);

        // Each view is removed before it is replaced, so repeated setups do not stack copies on
        // the stage.
        if (boardView != null) boardView.remove();
        boardView = new BoardAnchor(board);
        boardView.setName("boardView");
        boardView.setTouchable(Touchable.disabled);
        getDefaultStage().addActor(boardView);
        // The cell size is set before the views below are built, since they read it then.
        HexMetrics.setCellWidth(boardView.computeHexSize(boardView.bottomMargin - boardView.topMargin));
        // Lays the cells out at the cell width just computed.
        boardView.layoutBoard();

        if (chainView != null) chainView.remove();
        chainView = new PlayChainView();
        // The play chain renders itself into this view.
        board.getPlayChain().attachView(chainView);
        chainView.setPosition(SceneScaling.scaleX(200f), SceneScaling.scaleY(900f));
        getDefaultStage().addActor(chainView);

        // Centred on x 960, half the 1920-wide layout, and placed 25 scaled units below the chain
        // strip. For example, a 400-wide base goes to x 760.
        scalesBase.setPosition(960f - scalesBase.getWidth() * 0.5f, chainView.getY() - SceneScaling.scaleY(25));
        scalesBase.setVisible(true);

        if (selectionView != null) {
            selectionView.dispose();
            selectionView.remove();
        }
        // Sized by the play chain's capacity, with the selected-hexagon region and the underlay
        // particle template.
        selectionView = new HexUnderlayGroup(board.getPlayChain().capacity(), getRegion2("basehexagonselected"), (IKIParticles) getActor("particlesHexUnder"));
        selectionView.setName("chainHighlightView");
        getDefaultStage().addActor(selectionView);

        if (dragView != null) {
            dragView.dispose();
            dragView.remove();
        }
        // The static trail template is set before HexFlyGroup is constructed.
        HexFlyGroup.hexTrailTemplate = (IKIParticles) getActor("baseHexTrail");
        // Flights end 10 scaled units above the scales base, which is placed above.
        dragView = new HexFlyGroup(board, boardView, scalesBase.getY() + SceneScaling.scaleY(10));
        dragView.setName("boardFlyView");
        getDefaultStage().addActor(dragView);

        if (highlightView != null) highlightView.remove();
        // The new layer becomes the one that HexHighlight.refresh brings to the front.
        highlightView = new HexHighlight();
        getDefaultStage().addActor(highlightView);

        if (sparkleLights != null) {
            sparkleLights.dispose();
            sparkleLights.remove();
        }
        sparkleLights = new FadingImageSwarm((IKIImage) getActor("imgSparkLight"));
        sparkleLights.setTouchable(Touchable.disabled);
        getDefaultStage().addActor(sparkleLights);

        // Styles are keyed 2 to 7. Keys 3, 4 and 5 share the Great image and voice and differ only
        // in their number.
        final ArrayMap<Integer, ScoreStyle> scoreStyles = new ArrayMap<Integer, ScoreStyle>();
        scoreStyles.put(2, new ScoreStyle((IKIImage) getActor("imgCongratsSuperCombo"), 200, "voiceSuperCombo", true));
        scoreStyles.put(3, new ScoreStyle((IKIImage) getActor("imgCongratsGreat"), 100, "voiceGreat"));
        scoreStyles.put(4, new ScoreStyle((IKIImage) getActor("imgCongratsGreat"), 250, "voiceGreat"));
        scoreStyles.put(5, new ScoreStyle((IKIImage) getActor("imgCongratsGreat"), 350, "voiceGreat"));
        scoreStyles.put(6, new ScoreStyle((IKIImage) getActor("imgCongratsSupreme"), 500, "voiceSupreme"));
        scoreStyles.put(7, new ScoreStyle((IKIImage) getActor("imgCongratsAwesome"), 700, "voiceAwesome"));
        IKILabel afterPlayScore = (IKILabel) getActor("lblAfterPlayScore");
        afterPlayScore.setTouchable(Touchable.disabled);
        // Scores come back through scoreCallback and voice keys through voiceCallback.
        scoreDisplay = new ScoreDisplay(scoreStyles, afterPlayScore, sparkleLights, scoreCallback, voiceCallback);

        if (effectsGroup != null) effectsGroup.remove();
        effectsGroup = new Group();
        effectsGroup.setName("sfxGroup");
        // Effects never take touches, so the board under them stays playable.
        effectsGroup.setTouchable(Touchable.disabled);
        effectsManager = new EffectManager();
        effectsManager.register(EffectType.TinyExplosion, effectsGroup, getActor("animSFXExplode"));
        effectsManager.register(EffectType.AnimationHexagonShards, effectsGroup, getActor("animSFXShards"));
        effectsManager.register(EffectType.ItemBombExplosion, effectsGroup, getActor("particles_itembomb"));
        effectsManager.register(EffectType.RivalAttack, effectsGroup, getActor("particles_rival_attack"));
        effectsManager.register(EffectType.RivalAttackInvisible, effectsGroup, getActor("particles_rival_attack_invisible"));
        effectsManager.register(EffectType.PotionLanding, effectsGroup, getActor("particles_potion_landing"));
        effectsManager.register(EffectType.BattleRay, effectsGroup, getActor("particles_battle_ray"));
        effectsManager.register(EffectType.Ray1, effectsGroup, getActor("particles_itemRay1"));
        effectsManager.register(EffectType.ArrowUp, effectsGroup, getActor("particles_arrow_up"));
        effectsManager.register(EffectType.ArrowDown, effectsGroup, getActor("particles_arrow_down"));
        effectsManager.register(EffectType.ScaleStorm, effectsGroup, getActor("particles_scalestorm"));
        getDefaultStage().addActor(effectsGroup);
        // Added last and brought to the front, so effects draw over every view above.
        effectsGroup.toFront();

        board.setItemUsedCallback(itemUsedCallback);
        board.setHexagonDestroyedCallback(hexagonDestroyedCallback);
        // The block-broken callback is handed over here for the cell views to call.
        BoardRegistry.setPreviousLayoutMode(blockBrokenCallback);

        // A fresh timer for each board; it must exist before setController builds the RoundResult.
        timer = new StopWatch();
        // The trigger runner is given this scene as well as the board.
        chainController = new TriggerRunner(board, this);
        // Runs after the views and timer exist, since setController injects them.
        setupInteraction();

        initButtons();
        // Powers are built after the buttons, and their enabled state depends on the coin total
        // set above.
        initHeroPowers();
        setLevelText(level, subLevel);
        updateLevelLabel();

        // The timer starts only after the whole setup has finished.
        timer.start();
        setupLevelIdAnimation(level, subLevel);
        // Touch is enabled only once everything is wired.
        onBoardReady();
    }

    protected void setupInteraction() {
        // Subclasses can supply their own dynamics but should pass them through setController.
        setController(new BoardDynamics(board, boardView, chainController));
    }

    /**
     * Injects the views, the outcome and the scene callbacks the board dynamics need.
     */
    protected final void setController(BoardDynamics dynamics) {
        controller = dynamics;
        dynamics.setHintParticles((IKIParticles) getActor("particlesFallingTilePlaced"));
        dynamics.setDragState(dragView);
        dynamics.setHighlight(highlightView);
        dynamics.setSelectionState(selectionView);
        dynamics.setBoardRenderer(scoreDisplay);
        // The result is given the level, the user manager and this board's timer.
        dynamics.setOutcome(new RoundResult(board, this, level, subLevel, hub.userManager, timer));
        dynamics.onPlaySound = playSoundCallback;
        // The dynamics call victoryCallback, which leads to runPendingCallbacks and finally
        // onBoardCompleted.
        dynamics.onVictory = victoryCallback;
        dynamics.onStalled = stalledCallback;
    }

    protected void initButtons() {
        exitLevelButton = getActor("btnExitLevel");
        exitLevelButton.setVisible(true);
        // Buttons are found and wired again on every setup.
        addListenerOnce(exitLevelButton, exitLevelListener);

        resetLevelButton = getActor("btnResetLevel");
        resetLevelButton.setVisible(true);
        addListenerOnce(resetLevelButton, resetLevelListener);

        levelSelectionButton = getActor("btnLevelSelection");
        levelSelectionButton.setVisible(true);
        addListenerOnce(levelSelectionButton, levelSelectionListener);

        magilogButton = getActor("btnMagilog");
        magilogButton.setVisible(true);
        addListenerOnce(magilogButton, magilogListener);
    }

    /**
     * Actor names come from name and index. For example, Ray with index 1 uses btnPowerRay,
     * particlesHeroPowerAssigned1, imgHeroPowerRayInactive, lblPower1 and imgHeroPowerBadge1.
     */
    private HeroPower createHeroPower(String name, int index, int cost, Callback action) {
        return new HeroPower((IKIImageButton) getActor("btnPower" + name),
                (IKIParticles) getActor("particlesHeroPowerAssigned" + index),
                (IKIParticles) getActor("particlesHeroPowerHover" + index),
                (IKIParticles) getActor("particlesHeroPowerClick" + index),
                (IKIImage) getActor("imgHeroPower" + name + "Inactive"),
                (IKILabel) getActor("lblPower" + index),
                (IKIImage) getActor("imgHeroPowerBadge" + index),
                cost, action);
    }

    /**
     * Ray and silence cost nothing: the ray shows up once the chains have charged it, and the
     * silence comes back after the silenced turn. Berserk and fury storm are paid with coins.
     */
    private void initHeroPowers() {
        // Cleared first, so a second setup does not keep the powers of the first.
        heroPowers.clear();
        rayPower = createHeroPower("Ray", 1, 0, new Callback() {
            @Override
            public void run(Object arg) {
                activateRay();
            }
        });
        final HeroPower berserkPower = createHeroPower("Berserk", 2, Ability.BERSERK.cost, new Callback() {
            @Override
            public void run(Object arg) {
                activateBerserk();
            }
        });
        final HeroPower furyStormPower = createHeroPower("FuryStorm", 3, Ability.SUPER_SLAYER.cost, new Callback() {
            @Override
            public void run(Object arg) {
                activateFuryStorm();
            }
        });
        silencePower = createHeroPower("Silence", 4, 0, new Callback() {
            @Override
            public void run(Object arg) {
                // The silence power acts only when input is not locked and the power is available;
                // otherwise a click does nothing.
                if (!inputLocked && silenceActive) {
                    silenceActive = false;
                    // Hidden for the length of the effect; silenceEffect shows it again.
                    silencePower.setShown(false);
                    showHelperMessage("heroPowerSilence");
                    silenceEffect();
                }
            }
        });
        heroPowers.add(rayPower);
        heroPowers.add(berserkPower);
        heroPowers.add(furyStormPower);
        heroPowers.add(silencePower);

        // Visibility follows the flags reset in setupBoard, so the ray starts hidden and silence
        // starts shown.
        rayPower.setShown(rayActive);
        berserkPower.setShown(true);
        furyStormPower.setShown(true);
        silencePower.setShown(silenceActive);
        // Each power is then checked against isPowerBlocked, including the coin cost.
        setPowersEnabled(canUseHeroPower());
    }

    protected String getBackgroundName() {
        return "BoardBgTraveler";
    }

    /**
     * The level id shows as a board message with a thunder, and hides itself after 3 s.
     */
    protected void setupLevelIdAnimation(int levelId, int subLevelId) {
        levelIdShown = false;
        // For example, level 3 sub-level 2 shows message 148 followed by 3-2.
        messageLabel.setText(String.format("%s %d-%d", MessageBase.getMessage(148), levelId, subLevelId));
        messageLabel.autosize();
        // Centred on x 960 using the label's preferred width after autosize.
        messageLabel.setPosition(960f - messageLabel.getPrefWidth() * 0.5f, SceneScaling.scaleY(600f));
        messageLabel.toFront();
        messageLabel.clearActions();
        // Alpha is set to zero before the label is shown, so it fades in with no flash at full
        // opacity.
        messageLabel.addAction(Actions.sequence(Actions.alpha(0f), Actions.show(), Actions.fadeIn(0.5f)));
        boardMessageParticles.setPosition(960f, SceneScaling.scaleY(620f));
        boardMessageParticles.toFront();
        boardMessageParticles.setActive(true);
        boardMessageParticles.clearActions();
        // The particles show 0.3 s in together with the thunder. After three more seconds the
        // message is hidden and levelIdShown is set.
        boardMessageParticles.addAction(Actions.sequence(
                Actions.delay(0.3f),
                Actions.run(new ParticlesShowRunnable(this, boardMessageParticles)),
                Actions.run(new ThunderMessageRunnable(this)),
                Actions.delay(3f),
                Actions.run(new BoardMessageHideRunnable(this)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        levelIdShown = true;
                    }
                })));
    }

    protected void onBoardReady() {
        enableBoardTouch();
        refreshHints();
    }

    protected void onBoardCompleted() {
        // The last sub-level of a level leads to the first one of the next level.
        if (SceneBoardReset.getCurrentSubLevel() >= LevelCards.getPreviousCardId(SceneBoardReset.getCurrentLevel())) {
            // The level moves on through SceneBoardReset.addButtonSounds, and the sub-level
            // restarts at 1.
            SceneBoardReset.setCurrentSubLevel(1);
            SceneBoardReset.addButtonSounds();
        } else {
            SceneBoardReset.nextSubLevel();
        }
        User user = (User) hub.userManager.getActiveUser();
        if (user != null) {
            // The user stores zero-based values: level 3, sub-level 1 is saved as 2 and 0.
            user.setLevel(SceneBoardReset.getCurrentLevel() - 1);
            user.setSubLevel(SceneBoardReset.getCurrentSubLevel() - 1);
            hub.userManager.save();
        }
        // Setting up the next board is left to SceneBoardReset.
        goToBoardReset();
    }

    protected void handleRoundResult(RoundResult result) {
        // Subclasses can extend this with their own rewards.
        result.saveBestTime();
    }

    protected void saveProgress() {
        User user = (User) hub.userManager.getActiveUser();
        if (user != null) {
            // For example, level 3 sub-level 2 is stored as setProgress(2, 2).
            user.setProgress(level - 1, subLevel);
            hub.userManager.save();
        }
    }

    protected void markSavedWhere() {
        if (hub.userManager.getActiveUser() != null) {
            // Records SceneBoardReset as the place to resume from.
            hub.userManager.getActiveUser().setSavedWhere("SceneBoardReset");
            hub.userManager.save();
        }
    }

    protected void setLevelText(int levelId, int subLevelId) {
        ((IKILabel) getActor("lblLevelID")).setText(String.format("%d-%d", levelId, subLevelId));
    }

    protected void updateLevelLabel() {
        // The assert is checked only when assertions are enabled; a null label would otherwise
        // fail on setText.
        assert topBarLevelLabel != null;
        topBarLevelLabel.setText(String.format("%s %d-%d", MessageBase.getMessage(148), level, subLevel));
    }

    protected void goToBoardReset() {
        hub.mainScene.setScene("SceneBoardReset");
    }

    protected void goToModeSelect() {
        hub.mainScene.setScene("SceneModeSelect");
    }

    protected final void goToEnding() {
        hub.mainScene.setScene("SceneEnding");
    }

    protected boolean canUseHeroPower() {
        // Subclasses return false to block every power.
        return true;
    }

    /**
     * A power may be used while it is shown.
     */
    protected boolean isPowerAllowed(HeroPower power) {
        return power.isUnlocked();
    }

    protected boolean isPowerBlocked(HeroPower power) {
        // Blocked if powers are off, the power is not unlocked, or coins fall short. For example,
        // 40 coins block a power that costs 50.
        return !canUseHeroPower() || !isPowerAllowed(power) || coinsEarned < power.cost;
    }

    /**
     * Shows the hint particles over the first cell where the current scale can be played.
     */
    public void refreshHints() {
        // Hidden first, so if no cell is playable the hint stays off.
        hintsParticles.setVisible(false);
        for (Hexagon hexagon : board.getHexagons()) {
            if (board.canPlayHexagon(hexagon)) {
                // Uses the first view of the hexagon and centres the particles on it.
                HexCellView view = (HexCellView) hexagon.getViews().first();
                hintsParticles.setPosition(view.getX() + view.getWidth() * 0.5f, view.getY() + view.getHeight() * 0.5f);
                hintsParticles.toFront();
                hintsParticles.setVisible(true);
                hintsParticles.setActive(true);
                // Only the first playable cell in board order gets the hint.
                break;
            }
        }
    }

    public int getMaxCoins() {
        return 50;
    }

    /**
     * The bonus for a new best time.
     */
    public int addButtonSounds() {
        return 100;
    }

    /**
     * The ray strikes a random cell that can be destroyed; the ability applies once the explosion
     * has started.
     */
    protected void activateRay() {
        if (inputLocked || !rayActive)
            return;
        // The charge, the flag and the button are used up before a target is chosen. If no cell
        // can be destroyed, the ray is spent with no strike.
        rayActive = false;
        rayPower.setShown(false);
        powerCharge = 0f;
        showHelperMessage("boardBattleAttackRay");
        Array<Hexagon> targets = new Array<Hexagon>();
        for (Hexagon hexagon : board.getHexagons()) {
            if (board.canBeDestroyed(hexagon))
                targets.add(hexagon);
        }
        if (targets.size > 0) {
            // The target is drawn at random among the cells that can be destroyed.
            Hexagon target = targets.random();
            ((BoardParticleEffects) effectsManager.effectsByType.get(EffectType.Ray1)).playAboveTile(target);
            // The explosion plays at once, and the ray ability applies to the same cell half a
            // second later.
            explodeHexagon(target);
            effectsGroup.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new RayAbilityRunnable(this, target))));
        }
    }

    protected void activateBerserk() {
        // inputLocked is checked first, so a click during a column move costs no coins.
        if (inputLocked || !spendCoins(Ability.BERSERK.cost))
            return;
        showHelperMessage("heroPowerBerserk");
        shakeCamera();
        // The shake and sound come first; the ability applies half a second later.
        effectsGroup.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                board.applyAbility(null, Ability.BERSERK);
            }
        })));
    }

    protected void activateFuryStorm() {
        if (inputLocked || !spendCoins(Ability.SUPER_SLAYER.cost))
            return;
        // Only the storm effect, the sound and the shake follow the coin payment here.
        furyStormEffect();
    }

    protected void furyStormEffect() {
        // Uses the same sound key as berserk.
        showHelperMessage("heroPowerBerserk");
        ((BoardParticleEffects) effectsManager.effectsByType.get(EffectType.ScaleStorm)).showCentered(960f, 600f);
        shakeCamera();
    }

    /**
     * Without a rival there is no turn to silence; the chains close around the board for a while.
     */
    protected void silenceEffect() {
        // Centred on the 1920x1200 layout.
        silenceParticles.setPosition(960f, 600f);
        silenceParticles.toFront();
        silenceParticles.setVisible(true);
        silenceParticles.setActive(true);
        // After three seconds the effect hides and the power becomes usable again.
        effectsGroup.addAction(Actions.sequence(Actions.delay(3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                silenceParticles.setVisible(false);
                silenceActive = true;
                silencePower.setShown(true);
            }
        })));
    }

    private boolean spendCoins(int cost) {
        // If coins are short, nothing changes and the caller returns.
        if (coinsEarned < cost)
            return false;
        coinsEarned -= cost;
        heroPowerCoinsSpent += cost;
        // For example, 120 coins and a cost of 50 leave 70 with 50 spent.
        coinsLabel.setText(String.format("%d", coinsEarned));
        // Re-checks every power against the coins left; in that example, a power costing more than
        // 70 is switched off.
        setPowersEnabled(true);
        return true;
    }

    protected final void setPowersEnabled(boolean enabled) {
        for (HeroPower power : heroPowers) {
            // A power is enabled only when enabling is requested and it is not blocked.
            power.setEnabled(enabled && !isPowerBlocked(power));
        }
    }

    protected final void saveHeroPowerState() {
        savedPowerStates.clear();
        for (HeroPower power : heroPowers) {
            // States are saved by index, in heroPowers order.
            savedPowerStates.add(power.isUnlocked());
        }
    }

    protected final void clearHeroPowers() {
        for (HeroPower power : heroPowers) {
            power.setShown(false);
        }
    }

    protected final void restoreHeroPowerState() {
        // Bounded by both lists, so a save from a different number of powers restores only the
        // overlap.
        for (int i = 0; i < savedPowerStates.size && i < heroPowers.size; i++) {
            heroPowers.get(i).setShown(savedPowerStates.get(i));
        }
    }

    /**
     * Plays the sound named by key (board, battle and hero power sounds).
     */
    public final void showHelperMessage(String key) {
        // A missing or unknown key goes to the sound controller unchanged.
        hub.soundController.play(key);
    }

    /**
     * Jitters the camera for half a second; render moves it back.
     */
    protected final void shakeCamera() {
        if (!cameraShaking) {
            // Starting again mid-shake keeps the first origin and only resets the half-second
            // timer.
            shakeOrigin.set(getDefaultStage().getCamera().position);
        }
        cameraShaking = true;
        shakeTimeLeft = 0.5f;
    }

    /**
     * Jolts the chain strip three times and puts it back where it was.
     */
    protected final void jitterChains() {
        float x = chainView.getX();
        float y = chainView.getY();
        chainView.clearActions();
        // Three jolts of up to 8 units on each axis, each one followed by a return to the start.
        // That makes 0.3 s in total and ends exactly where the strip began.
        chainView.addAction(Actions.sequence(
                Actions.moveBy(MathUtils.random(-8f, 8f), MathUtils.random(-8f, 8f), 0.05f), Actions.moveTo(x, y, 0.05f),
                Actions.moveBy(MathUtils.random(-8f, 8f), MathUtils.random(-8f, 8f), 0.05f), Actions.moveTo(x, y, 0.05f),
                Actions.moveBy(MathUtils.random(-8f, 8f), MathUtils.random(-8f, 8f), 0.05f), Actions.moveTo(x, y, 0.05f)));
    }

    /**
     * The cells grow from a width of 5 to the size that fits the board; render lays the board out
     * again on every step.
     */
    protected final void startZoom() {
        // The final width is computed before the cells shrink to 5, and render grows them towards
        // it.
        targetZoom = boardView.computeHexSize(boardView.bottomMargin - boardView.topMargin);
        zoomProgress = 0f;
        zooming = true;
        HexMetrics.setCellWidth(5f);
        boardView.layoutBoard();
    }

    protected final void explodeHexagon(Hexagon hexagon) {
        // The explosion effect plays first, then the break sound.
        effectsManager.playTinyExplosion(hexagon);
        showHelperMessage("boardHexagonBreak");
    }

    protected final void battleAttackInvisible(Hexagon hexagon) {
        ((BoardParticleEffects) effectsManager.effectsByType.get(EffectType.RivalAttackInvisible)).playAboveTile(hexagon);
    }

    protected final void battleAttackDestroySlayer(Hexagon hexagon) {
        ((BoardParticleEffects) effectsManager.effectsByType.get(EffectType.BattleRay)).showAboveBoard(hexagon);
        showHelperMessage("boardBattleAttackDestroySlayer");
    }

    protected final void battleAttackRay(Hexagon hexagon) {
        ((BoardParticleEffects) effectsManager.effectsByType.get(EffectType.BattleRay)).showAboveBoard(hexagon);
        showHelperMessage("boardBattleAttackRay");
    }

    protected final void battleAttackPotion(Hexagon hexagon) {
        ((BoardParticleEffects) effectsManager.effectsByType.get(EffectType.PotionLanding)).playAboveTile(hexagon);
        showHelperMessage("boardBattleAttackPotion");
    }

    protected final void battleAttackScale(Hexagon hexagon) {
        ((BoardParticleEffects) effectsManager.effectsByType.get(EffectType.RivalAttack)).playAboveTile(hexagon);
        showHelperMessage("boardRivalHit");
    }

    /**
     * A column moves up: the arrow plays under the trigger cell, and input stays locked until the
     * cell views finish the move.
     */
    public final void arrowUpActivated(Hexagon owner) {
        // The lock holds until releaseInput is called; the scene itself never clears it here.
        inputLocked = true;
        ((BoardParticleEffects) effectsManager.effectsByType.get(EffectType.ArrowUp)).playBelowBoard(owner);
        showHelperMessage("boardArrowActivated");
    }

    public final void arrowDownActivated(Hexagon owner) {
        inputLocked = true;
        ((BoardParticleEffects) effectsManager.effectsByType.get(EffectType.ArrowDown)).showAboveBoard(owner);
        showHelperMessage("boardArrowActivated");
    }

    public static void releaseInput() {
        // Static so that code without a reference to the scene can clear the lock.
        inputLocked = false;
    }

    public void enableBoardTouch() {
        boardView.setTouchable(Touchable.enabled);
    }

    public final void disableBoardTouch() {
        boardView.setTouchable(Touchable.disabled);
    }

    protected final void enableButtons() {
        // Touch is restored on all four top-bar buttons; the victory flow turns them off.
        exitLevelButton.setTouchable(Touchable.enabled);
        resetLevelButton.setTouchable(Touchable.enabled);
        levelSelectionButton.setTouchable(Touchable.enabled);
        magilogButton.setTouchable(Touchable.enabled);
    }

    protected final void disableButtons() {
        exitLevelButton.setTouchable(Touchable.disabled);
        resetLevelButton.setTouchable(Touchable.disabled);
        levelSelectionButton.setTouchable(Touchable.disabled);
        magilogButton.setTouchable(Touchable.disabled);
    }

    /**
     * Queued callbacks run one by one after a victory, before the board is completed.
     */
    protected final void addPendingCallback(Callback callback) {
        // Callbacks queued during play run only after a victory.
        pendingCallbacks.add(callback);
    }

    private void runPendingCallbacks() {
        if (pendingCallbacks.size > 0) {
            // Runs the oldest callback; for the queue to move on, a later call such as
            // completionOkListener must follow. For example, with two queued callbacks, the
            // victory delay runs the first, its OK runs the second, and the next OK completes the
            // board.
            pendingCallbacks.removeIndex(0).run(null);
        } else {
            // With an empty queue the board completes straight away.
            onBoardCompleted();
        }
    }

    public final BoardAnchor getBoardView() {
        return boardView;
    }

    /**
     * Points scored in this round.
     */
    public final int getScore() {
        // Computed from the snapshot taken in setupBoard.
        return scoreGained - startScore;
    }

    /**
     * Coins won in this round, less those spent on hero powers.
     */
    public final int getCoinsEarned() {
        // For example, starting with 100, winning 30 and spending 50 gives -20.
        return coinsEarned - startCoins;
    }

    public final int getHeroPowerCoinsSpent() {
        // Reset on each setup.
        return heroPowerCoinsSpent;
    }

    /**
     * The trigger programs run after the stage has drawn; a camera shake is moved back once its
     * time is up, and a zoom moves on by twice the frame time, at most 0.5 per frame.
     */
    @Override
    public void render(float delta) {
        // The stage acts and draws before the zoom, the shake and the triggers move on.
        super.render(delta);
        if (zooming) {
            // At 60 frames per second each frame adds about 0.033, so the zoom takes about 30
            // frames. The 0.5 cap keeps a long frame from skipping most of it.
            zoomProgress += Math.min(delta * 2f, 0.5f);
            // Exponential ease-in from a width of 5 to the target width.
            float zoom = Interpolation.exp10In.apply(5f, targetZoom, zoomProgress);
            // Once progress passes 1 the width snaps to the target and the zoom stops.
            if (zoomProgress > 1f) {
                zoom = targetZoom;
                zooming = false;
            }
            HexMetrics.setCellWidth(zoom);
            boardView.layoutBoard();
        }
        if (cameraShaking) {
            Camera camera = getDefaultStage().getCamera();
            // Offsets add up from frame to frame, so the camera wanders until the reset below.
            camera.translate(MathUtils.random(-4.5f, 4.5f), MathUtils.random(-4.5f, 4.5f), 0);
            shakeTimeLeft -= delta;
            if (shakeTimeLeft < 0) {
                // Put back to the position saved by shakeCamera.
                camera.position.set(shakeOrigin);
                cameraShaking = false;
            }
        }
        // The trigger programs advance every frame, after drawing.
        chainController.runEntries();
    }
}

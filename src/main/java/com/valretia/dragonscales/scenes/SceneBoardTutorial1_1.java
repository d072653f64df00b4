/*
 * First board tutorial. It builds a play chain from the first tutorial feed and walks the player
 * through twelve cells in four groups of three. startSequence saves the location, clears the
 * labels, plays the intro speech, and places the first group after a 3-second delay. When the
 * speech ends, the board and the hint clicker are enabled. onStep1 to onStep3 place the later
 * groups. Wrong and right hexagon clicks reach this class through the tutorial click controller as
 * callbacks. Victory applies tutorial rewards and queues the move to tutorial index 1.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.dragonscales3.boards.PlayChainView;
import com.valretia.dragonscales3.boards.SequentialBoardSpec;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription;
import com.valretia.dragonscales3.scenes.LevelRewardsTutorial;
import com.valretia.dragonscales3.scenes.controllers.HexagonClickControllerEdit;
import com.valretia.dragonscales3.scenes.controllers.HexagonClickControllerPlayTutorial;
import com.valretia.dragonscales3.scenes.controllers.SequenceNextSceneTutorial;
import com.valretia.dragonscales3.scenes.controllers.SequenceWellDone;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.Pair;

public class SceneBoardTutorial1_1 extends SceneBoardTutorial
{
    public SceneBoardTutorial1_1(String id, IKIApplicationListener appContext)
    {
        super(id, appContext);
    }

    public SceneBoardTutorial1_1(String id, IKIApplicationListener appContext, String scene_board_variant)
    {
        super(id, appContext, scene_board_variant);
    }

    @Override
    protected final void saveCurrentLocation() {
        // Records this scene's name on the active user and saves the profile, so play can resume
        // here.
        User user = (User) getUserProfile().getActiveUser();
        user.setSavedWhere("SceneBoardTutorial1_1");
        getUserProfile().save();
    }

    @Override
    public final void refreshBoardState() {
        // The location is saved before the sequence starts.
        saveCurrentLocation();
        startSequence();
    }

    @Override
    public final void startSequence(){
        refreshSpecifics();
        // The labels appear three seconds after the sequence starts, through an action on the
        // board view. The speech below starts at once.
        boardView.addAction(Actions.sequence(Actions.delay(3f), Actions.run(new Runnable() {
            @Override public void run() { placeLabels(0,1,2); }}))
        );

        // The play controls stay hidden until the intro speech ends and tutorialDoneListener shows
        // them.
        if(null != boardUI) hidePlayControls();

        if(null != avatarTalk)
            avatarTalk.say( MessageBase.getMessage(1), tutorialDoneListener);
    }

    @Override
    public final void onStep1(){
        // Each step places the next three entries of cellPositions: 3–5 here, 6–8 and 9–11 in the
        // next two steps.
        placeLabels(3,4,5);
    }
    @Override
    public final void onStep2(){
        placeLabels(6,7,8);
    }
    @Override
    public final void onStep3(){
        placeLabels(9,10,11);
    }
    @Override
    protected final void onBoardClicked(){
        final String mssg = MessageBase.getMessage(37);

        // The hint is shown only if the small talk view is hidden or is showing a different
        // message, so repeated clicks do not restart it.
        if ( !smallAvatarTalk.talkView.isVisible() || !smallAvatarTalk.isShowing(mssg) ) {
            smallAvatarTalk.show( mssg,
                                SceneScaling.scaleX(1050), SceneScaling.scaleY(800), 8.f );
        }
    }
    @Override
    public final void loadBoardView(boolean is_flipped) {
        // The view is detached before the debug-view flag changes and attached again afterwards,
        // so the board takes its cells from the matching pool.
        board.detachView(boardView);
        boardView.useFastPool = is_flipped;
        board.attachView(boardView);
        setUseDebugViews(is_flipped);

        // The board's play chain is replaced with one built from the first tutorial feed.
        SequentialBoardSpec spec =
            new SequentialBoardSpec(PlayChainDescription.PlayChainType.PLAYCHAIN_3_FROM_4,
                                    PlayChainDescription.Feed.TUTORIAL_1);
        BoardModel model = new BoardModel(spec);
        board.setPlayChain(model);

        PlayChainView playChainView = viewCreator.createStatus();
        // The status view is attached and put on the stage before tryGenerate runs.
        board.getPlayChain().attachView(playChainView);
        playChainView.setPosition(SceneScaling.scaleX(200), SceneScaling.scaleY(900));
        stages.get("default").stage.addActor(playChainView);
        board.getPlayChain().tryGenerate();

        // A fresh HUD view is attached to the board's target and placed at the top left of the
        // default stage.
        hudView = createHudView();
        board.getTarget().attachView(hudView);
        hudView.setPosition(SceneScaling.scaleX(10), SceneScaling.scaleY(900));
        stages.get("default").stage.addActor(hudView);

        if (this.boardOverlay != null) {
            // The old overlay is disposed before a new one is created, so each load leaves only
            // one.
            this.boardOverlay.dispose();
        }
        this.boardOverlay = this.createBoardOverlay();
        if (this.boardOverlay != null) {
            this.boardView.addActor(this.boardOverlay);
        }
        // setScaleKind is called even when the overlay is null.
        BoardRegistry.setScaleKind(this.boardOverlay);

        this.extraOverlay = this.createExtraOverlay();
        if (this.extraOverlay != null) {
            this.getDefaultStage().addActor(this.extraOverlay);
        }
        // As with the scale kind, the hexagon view is registered even when the extra overlay is
        // null.
        BoardRegistry.setHexagonView(this.extraOverlay);
    }
    @Override
    protected final void setupClickControllers() {
        // Clearing first means repeated setup does not keep controllers from an earlier call.
        if(!hexagonControllers.isEmpty())
            hexagonControllers.clear();

        HexagonClickControllerPlayTutorial interactor = new HexagonClickControllerPlayTutorial(this, board);
        // With cancelAllowed off, and both hexagon outcomes routed to this scene's callbacks, the
        // tutorial controller drives every move.
        interactor.cancelAllowed = false;
        interactor.onWrongHex = incorrectClickListener;
        interactor.onRightHex = correctClickListener;

        // NOTE: The special Play Chain tutorial controller handles the clicks
        hexagonControllers.put(HexagonClickControllerType.Normal, interactor);
        hexagonControllers.put(HexagonClickControllerType.Edit, new HexagonClickControllerEdit(board, editModule));

        // Normal is active from the start. Edit is only registered.
        switchClickController(HexagonClickControllerType.Normal);
    }
    @Override
    protected final void onLevelReady() {
        // The list is cleared and refilled on each ready call. Twelve entries cover the step
        // triples 0–2 to 9–11 used by placeLabels.
        this.cellPositions.clear();
        this.cellPositions.add( new Pair<>(2, 0) );
        this.cellPositions.add( new Pair<>(4, 0) );
        this.cellPositions.add( new Pair<>(5, 1) );

        this.cellPositions.add( new Pair<>(4, 2) );
        this.cellPositions.add( new Pair<>(3, 3) );
        this.cellPositions.add( new Pair<>(2, 4) );

        this.cellPositions.add( new Pair<>(0, 4) );
        this.cellPositions.add( new Pair<>(1, 3) );
        this.cellPositions.add( new Pair<>(0, 2) );

        this.cellPositions.add( new Pair<>(0, 0) );
        this.cellPositions.add( new Pair<>(1, 1) );
        this.cellPositions.add( new Pair<>(2, 2) );

        super.onLevelReady();

        // Hide menu
        getActor("btnLevelSelection").setVisible(false);
        getActor("btnMagilog").setVisible(false);
        getActor("lblBtnMagilogCaption").setVisible(false);
        getActor("lblBtnLevelsCaption").setVisible(false);
    }

    @Override
    public final void showVictory() {
        // The hint clicker and any small speech are removed so they do not cover the victory
        // sequence.
        boardViewClicker.setVisible(false);
        if(smallAvatarTalk.talkView.isVisible()) smallAvatarTalk.hide();
        sequences.clear();
        LevelRewardsTutorial rewards = new LevelRewardsTutorial(this);
        // Rewards are computed and then applied to the same user profile, in that order.
        rewards.compute( getUserProfile() );
        rewards.apply( getUserProfile() );

        final int nextTutorialIndex = 1;
        // "Well done" runs with no delay. The move to tutorial index 1 follows with a delay of
        // 1.3.
        sequences.add(new SequenceWellDone(this), Callback.NOOP, 0.f);
        sequences.add(new SequenceNextSceneTutorial(this, nextTutorialIndex), Callback.NOOP, 1.3f);
        sequences.start();
    }

    final Callback incorrectClickListener = new Callback() {
        @Override
        public void run(Object arg) {
            Gdx.app.log("SceneBoardTutorial", "Incorrect hexagon clicked");
            final String mssg = MessageBase.getMessage(36);
            // As with the board hint, the warning is not restarted while the same message is
            // showing.
            if ( !smallAvatarTalk.talkView.isVisible() || !smallAvatarTalk.isShowing(mssg) )
                smallAvatarTalk.show( mssg,
                                      SceneScaling.scaleX(1050), SceneScaling.scaleY(190), 8.f);
        }
    };
    final Callback correctClickListener = new Callback() {
        @Override
        public void run(Object arg) {
            Gdx.app.log("SceneBoardTutorial", "Correct hexagon clicked");
            // A correct click removes any warning or hint still on screen.
            dismissSmallAvatarTalk();
        }
    };
    final Callback tutorialDoneListener = new Callback() {
        @Override
        public void run(Object arg) {
            // Runs after the intro speech. It enables touch on the board and the full-board clicker,
            // whose clicks show the hint message.
            boardView.enableTouch();
            showPlayControls();

            boardViewClicker.toFront();
            boardViewClicker.setTouchable(Touchable.enabled);
            boardViewClicker.setVisible(true);
        }
    };
}

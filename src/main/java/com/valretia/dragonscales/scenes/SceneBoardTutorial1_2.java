/*
 * Second board tutorial. It follows the same flow as the first, but uses the second tutorial feed
 * and a shorter walk of six cells in two groups of three. startSequence saves the location, clears
 * the labels, plays intro message 2, and places the first group after a 3-second delay. When the
 * speech ends, the board and the hint clicker are enabled. Only onStep1 is overridden, so the
 * second and third steps keep the base class's empty methods. Victory applies tutorial rewards and
 * queues the move to tutorial index 2.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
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

public class SceneBoardTutorial1_2 extends SceneBoardTutorial
{
    public SceneBoardTutorial1_2(String id, IKIApplicationListener appContext)
    {
        super(id, appContext);
    }
    public SceneBoardTutorial1_2(String id, IKIApplicationListener appContext, String scene_board_variant)
    {
        super(id, appContext, scene_board_variant);
    }

    @Override
    protected final void saveCurrentLocation() {
        // Saves this scene's name on the active user so play can resume in this tutorial.
        User user = (User) getUserProfile().getActiveUser();
        user.setSavedWhere("SceneBoardTutorial1_2");
        getUserProfile().save();
    }

    @Override
    public final void refreshBoardState() {
        // The location is saved before the sequence begins, so it is stored even if the tutorial
        // is left midway.
        saveCurrentLocation();
        startSequence();
    }

    @Override
    public final void startSequence(){
        refreshSpecifics();
        // The first three cells get labels after a 3-second delay. The intro speech starts at
        // once.
        boardView.addAction(Actions.sequence(Actions.delay(3f), Actions.run(new Runnable() {
            @Override public void run() { placeLabels(0,1,2); }}))
        );

        // The play controls stay hidden until tutorialDoneListener runs at the end of the speech.
        if(null != boardUI) hidePlayControls();

        if(null != avatarTalk)
            avatarTalk.say( MessageBase.getMessage(2), tutorialDoneListener);
    }
    @Override
    public final void onStep1(){
        // Places the second group, cellPositions 3–5. No later groups exist in this tutorial.
        placeLabels(3,4,5);
    }
    @Override
    protected final void onBoardClicked(){
        final String mssg = MessageBase.getMessage(37);
        // The hint is shown only when no small speech is visible or a different message is
        // showing.
        if ( !smallAvatarTalk.talkView.isVisible() || !smallAvatarTalk.isShowing(mssg) ) {
            smallAvatarTalk.show( mssg, SceneScaling.scaleX(1050), SceneScaling.scaleY(800), 8.f );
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

        // Same chain type as the first tutorial, but fed by the second tutorial's sequence.
        SequentialBoardSpec spec =
            new SequentialBoardSpec(PlayChainDescription.PlayChainType.PLAYCHAIN_3_FROM_4,
                                    PlayChainDescription.Feed.TUTORIAL_2);
        BoardModel model = new BoardModel(spec);
        board.setPlayChain(model);

        PlayChainView playChainView = viewCreator.createStatus();
        // The status view is attached and added to the stage before tryGenerate runs.
        board.getPlayChain().attachView(playChainView);
        playChainView.setPosition(SceneScaling.scaleX(200), SceneScaling.scaleY(900));
        stages.get("default").stage.addActor(playChainView);
        board.getPlayChain().tryGenerate();

        // A new HUD is attached to the board target and placed at the top left of the default
        // stage.
        hudView = createHudView();
        board.getTarget().attachView(hudView);
        hudView.setPosition(SceneScaling.scaleX(10), SceneScaling.scaleY(900));
        stages.get("default").stage.addActor(hudView);

        if (this.boardOverlay != null) {
            // The old overlay is disposed before a replacement is made, so reloads do not build up
            // overlays.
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
        // The hexagon view is registered even when the extra overlay is null.
        BoardRegistry.setHexagonView(this.extraOverlay);
    }
    @Override
    protected final void setupClickControllers() {
        // The controller map is cleared so a repeated setup leaves only the two controllers added
        // below.
        if(!hexagonControllers.isEmpty())
            hexagonControllers.clear();

        HexagonClickControllerPlayTutorial interactor = new HexagonClickControllerPlayTutorial(this, board);
        // Cancelling is off, and wrong or right hexagon picks go to this scene's callbacks.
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
        // Six entries for the two triples 0–2 and 3–5. Cell (1, 1) is both the last target of the
        // first group and the first of the second.
        this.cellPositions.clear();

        this.cellPositions.add( new Pair<>(4, 2) ); //0
        this.cellPositions.add( new Pair<>(3, 1) ); //1
        this.cellPositions.add( new Pair<>(1, 1) ); //2

        this.cellPositions.add( new Pair<>(1, 1) ); //3
        this.cellPositions.add( new Pair<>(2, 2) );
        this.cellPositions.add( new Pair<>(3, 3) );

        // Runs after the list is filled, so later placeLabels calls can index into it.
        super.onLevelReady();

        // Hide menu
        getActor("btnLevelSelection").setVisible(false);
        // The level-selection and Magilog buttons and their captions are hidden during the
        // tutorial.
        getActor("btnMagilog").setVisible(false);
        getActor("lblBtnMagilogCaption").setVisible(false);
        getActor("lblBtnLevelsCaption").setVisible(false);
    }

    @Override
    public final void showVictory() {
        // The hint clicker and any visible small speech are removed before the victory sequence
        // plays.
        boardViewClicker.setVisible(false);
        if(smallAvatarTalk.talkView.isVisible()) smallAvatarTalk.hide();

        sequences.clear();

        LevelRewardsTutorial rewards = new LevelRewardsTutorial(this);
        // Rewards are computed and then applied to the same profile.
        rewards.compute( getUserProfile() );
        rewards.apply( getUserProfile() );

        final int nextTutorialIndex = 2;
        // "Well done" starts at once. The move to tutorial index 2 follows with a delay of 1.3.
        sequences.add(new SequenceWellDone(this), Callback.NOOP, 0.f);
        sequences.add(new SequenceNextSceneTutorial(this,nextTutorialIndex), Callback.NOOP, 1.3f);

        sequences.start();
    }

    final InputListener boardClickHandler = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            onBoardClicked();
        }
    };
    final Callback incorrectClickListener = new Callback() {
        @Override
        public void run(Object arg) {
            Gdx.app.log("SceneBoardTutorial", "Incorrect hexagon clicked");
            final String mssg = MessageBase.getMessage(36);
            // The warning is not restarted while the same message is already showing.
            if ( !smallAvatarTalk.talkView.isVisible() || !smallAvatarTalk.isShowing(mssg) )
                smallAvatarTalk.show( mssg, SceneScaling.scaleX(1050), SceneScaling.scaleY(190), 8.f);
        }
    };
    final Callback correctClickListener = new Callback() {
        @Override
        public void run(Object arg) {
            Gdx.app.log("SceneBoardTutorial", "Correct hexagon clicked");
            // A correct pick removes any warning or hint still on screen.
            dismissSmallAvatarTalk();
        }
    };
    final Callback tutorialDoneListener = new Callback() {
        @Override
        public void run(Object arg) {
            // Runs when the intro speech ends. It enables touch on the board, shows the play controls and
            // enables the full-board hint clicker.
            boardView.enableTouch();
            showPlayControls();
            boardViewClicker.toFront();
            boardViewClicker.setTouchable(Touchable.enabled);
            boardViewClicker.setVisible(true);
        }
    };
}

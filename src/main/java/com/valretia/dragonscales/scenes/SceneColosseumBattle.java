/*
 * Runs a single colosseum boss battle on top of the shared SceneBoardBattle flow. Its setup comes
 * from static fields that SceneColosseum fills through configure before switching to a scene named
 * "SceneColosseumBattle" plus the battle index. The overrides build the board from the pending
 * BossType's tier and level, bind the board dynamics and rival callbacks, label the level, and
 * record a defeat for the 1-based level number when progress is saved. When the board is
 * completed, the stored callback decides where play goes next.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Align;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.CellGrid;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.ScaleList;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.rival.BossType;
import com.valretia.dragonscales.boards.setup.BoardState;
import com.valretia.dragonscales.boards.setup.PlayChainType;
import com.valretia.dragonscales.boards.dynamics.RivalBattleBoardDynamics;
import com.valretia.dragonscales.boards.effects.RoundResult;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;

public class SceneColosseumBattle extends SceneBoardBattle {
    
    public SceneColosseumBattle(String id, IKIApplicationListener app) {
        super(id, app);
    }
    
    public SceneColosseumBattle(String id, IKIApplicationListener app, String sectionName) {
        super(id, app, sectionName);
    }

    /**
     * Static, so they are shared by every instance and survive scene switches. configure must run
     * before a battle scene sets up, or setupBattle's assert fails on NONE.
     */
    private static BossType pendingLevel = BossType.NONE;
    private static int levelNumber = -1;
    private static int battleIndex = -1;
    private static Callback onExitCallback = Callback.NOOP;
    
    /**
     * levelPosition is the 1-based rival number, and btlIndex is the suffix of the scene name to
     * return to on reset.
     */
    public static void configure (BossType level, int levelPosition, int btlIndex, Callback callback) {
        pendingLevel = level;
        levelNumber = levelPosition;
        battleIndex = btlIndex;
        onExitCallback = callback;
    }
    
    @Override
    protected final void initButtons () {
        exitLevelButton = getActor("btnExitLevel");
        exitLevelButton.setVisible(true);
        addListenerOnce(exitLevelButton, exitLevelListener);
        
        resetLevelButton = getActor("btnResetLevel");
        resetLevelButton.setVisible(true);
        addListenerOnce(resetLevelButton, resetLevelListener);
        
        levelSelectionButton = getActor("btnLevelSelection");
        levelSelectionButton.setVisible(false);
        
        magilogButton = getActor("btnMagilog");
        // The magilog button takes the hidden level-selection button's x position, so it sits in
        // that slot instead.
        magilogButton.setX(levelSelectionButton.getX());
        magilogButton.setVisible(true);
        getActor("lblBtnMagilogCaption").setVisible(true);
        addListenerOnce(magilogButton, magilogListener);
        
        IKILabel resetLabel = (IKILabel) getActor("lblBtnResetCaption");
        IKILabel levelsLabel = (IKILabel) getActor("lblBtnLevelsCaption");
        IKILabel magilogLabel = (IKILabel) getActor("lblBtnMagilogCaption");
        resetLabel.setAlignment(Align.left);
        magilogLabel.setAlignment(Align.left);
        
        resetLabel.autosize();
        magilogLabel.autosize();
        // Each caption is centred horizontally on its button and raised by a scaled 6. For
        // example, a 200-wide button with a 120-wide caption shifts the caption 40 right.
        resetLabel.setPosition(resetLevelButton.getX() + (resetLevelButton.getWidth() - resetLabel.getPrefWidth()) * 0.5f, resetLevelButton.getY() + SceneScaling.scaleY(6));
        magilogLabel.setPosition(magilogButton.getX() + (magilogButton.getWidth() - magilogLabel.getPrefWidth()) * 0.5f, magilogButton.getY() + SceneScaling.scaleY(6));
        resetLabel.setVisible(true);
        levelsLabel.setVisible(false);
        magilogLabel.setVisible(true);
    }
    
    @Override
    protected final void goToBoardReset () {
        // Resetting reloads the same numbered battle scene, which rebuilds the board from the
        // still-set statics.
        hub.mainScene.setScene("SceneColosseumBattle" + battleIndex);
    }
    
    @Override
    protected final void goToModeSelect () {
        hub.mainScene.setScene("SceneColosseum");
    }
    
    @Override
    protected final void onBoardCompleted () {
        // Completion hands control to whatever callback configure stored, with a null parameter.
        // The default is NOOP.
        onExitCallback.run(null);
    }
    
    @Override
    protected final void launchMinigame () {
        // Beating the Elf unlocks boss 17
        if (BossType.Elf == this.battleData) {
            User user = (User) hub.userManager.getActiveUser();
            assert user != null;
            // Checking the lock first means the unlock and its pending callback happen only while
            // boss 17 is still locked.
            if (user.hasLockedBoss(17)) {
                user.setLockedBoss(17, false);
                addPendingCallback(bossUnlockCallback);
            }
        }
    }
    
    @Override
    protected final IKIImage createBossImage () {
        assert colosseumUnlockWindow != null;
        return (IKIImage) ((IKIImage) getActor(BossType.DarkMentor.imageName)).cloneWidget(colosseumUnlockWindow);
    }
    
    @Override
    protected final BoardState createBoardData () {
        BoardState data = new BoardState();
        int dimension = pendingLevel.tier;
        int type = pendingLevel.level;
        // The grid's dimension comes from the boss tier and its type from the boss level. The
        // chain type and colour set are fixed for every colosseum battle.
        data.grid = new CellGrid(dimension, type);
        data.randomSource = new BoardTarget();
        data.spareLayout = new ScaleList();
        data.layout = new ScaleList();
        data.chainType = PlayChainType.PLAYCHAIN_3_FROM_4;
        data.colors = Combination._3;
        
        return data;
    }
    
    @Override
    protected final void setupBattle (int levelNumber) {
        // The levelNumber argument is not used; the boss comes from the static set by configure.
        assert BossType.NONE != pendingLevel; // should be properly set by now
        this.battleData = pendingLevel;
        this.rivalState = createRivalState();
    }
    
    @Override
    protected final void setLevelText (int level, int subLevel) {
        ((IKILabel) getActor("lblLevelID")).setText(String.format("%s %d", MessageBase.getMessage(66), this.levelNumber));
    }
    
    @Override
    protected final void handleRoundResult (RoundResult result) {
        result.saveColosseumTime();
    }
    
    @Override
    protected final String getBossNameText () {
        return MessageBase.getMessage(BossType.DarkMentor.battleId);
    }
    
    @Override
    protected final void loadBoard () {
        BoardState data = createBoardData();
        rows = data.grid.rows;
        cols = data.grid.cols;
        // The level field holds the battle index rather than the rival number, and subLevel is
        // always 1.
        level = SceneColosseumBattle.battleIndex;
        subLevel = 1;
        
        User user = (User) hub.userManager.getActiveUser();
        if (user != null) {
            // Snapshots the user's current coins and score when a user is active; otherwise the
            // fields are left unchanged.
            coinsEarned = user.getCoins();
            scoreGained = user.getScore();
        }

        Gdx.app.log("SceneBoardBattle", "readBoard/rows x cols:" + rows + " x " + cols);
        setupBoard(data);
    }
    
    @Override
    protected final void markSavedWhere () {
        assert hub.userManager.getActiveUser() != null;
        hub.userManager.getActiveUser().setSavedWhere("SceneColosseum");
    }

    @Override
    protected final void setupInteraction () {
// set up rival client/view
        rivalState.board = this.board; // give the pointer to the rival
        rivalState.onDamage = new Callback() {
            @Override
            public void run (Object param) {
                // The damage callback's parameter must be an Integer, or the cast throws.
                int damage = (Integer) param;
                showDamageText(damage);
            }
        };

// set up game interaction
        RivalBattleBoardDynamics rbb = new RivalBattleBoardDynamics(this.board, this.boardView, this.chainController, this.rivalState);
        this.battleBoard = rbb;
        setController(this.battleBoard);

        rbb.onRivalPotionUsed = new Callback() {
            @Override
            public void run (Object param) {
                tryRecoverRivalEnergy();
            }
        };
        
        rbb.onRivalHit = new Callback() {
            @Override
            public void run (Object param) {
                // While the rival lives, a hit enables a bonus and skipping, advances the minigame
                // counter and shows a miss line for 3 seconds. If the rival still has pieces on
                // the board, powers are also disabled and summon particles spawn. A dead rival
                // instead shows a win line for 8 seconds.
                if (!rivalState.isDead()) {
                    pendingBonus = true;
                    skipAllowed = true;
                    advanceMinigameCounter();
                    showRivalMessage(rivalState.randomMiss(), 3.0f);
                    if (battleBoard.rivalPieces.size > 0) {
                        healing = true;
                        setPowersEnabled(false); // disable powers
                        spawnSummonParticles();
                    }
                } else {
                    showRivalMessage(rivalState.randomWin(), 8.0f);
                }
            }
        };
        
        rbb.onStalled = rivalMessageCallback;
    }
    
    @Override
    protected final void saveProgress () {
        User user = (User) hub.userManager.getActiveUser();
        // Converts the 1-based level number back to the 0-based Character index. For example,
        // level 5 increments the defeat count at index 4, which SceneColosseum then reads in
        // isDefeated.
        int defeats = user.getBossDefeatCount(SceneColosseumBattle.levelNumber - 1);
        user.setBossDefeatCount(SceneColosseumBattle.levelNumber - 1, defeats + 1);
        hub.userManager.save();
    }
    
    @Override
    protected final void updateLevelLabel () {
        assert topBarLevelLabel != null;
        // Same text as setLevelText, written to the top bar label instead.
        topBarLevelLabel.setText(String.format("%s %d", MessageBase.getMessage(66), this.levelNumber));
    }
}

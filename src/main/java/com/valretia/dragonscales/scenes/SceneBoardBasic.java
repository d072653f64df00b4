/*
 * A libGDX scene that hosts one hexagon-board level and its heads-up views, edit console, dialogs
 * and victory flow. Every prepare() runs dispose2, which rebuilds the whole scene. It makes the
 * board model in activateInput, from a default board or from a "world-level" file under
 * "workingLevels". It then attaches the board, chain and goal views in loadBoardView, and wires
 * the click controllers, callback handler and item handler into the shared BoardRegistry. The
 * static requestedLevel chooses which level the next rebuild loads. Board clicks reach whichever
 * controller is currently active. End-of-level windows run one after another through the Sequences
 * queue.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.effects.BoardView;
import com.valretia.dragonscales.boards.effects.FlightLayer;
import com.valretia.dragonscales.boards.effects.GoalsPanel;
import com.valretia.dragonscales.boards.effects.MessageBoxView;
import com.valretia.dragonscales.boards.effects.SlidingMessageBox;
import com.valretia.dragonscales.boards.effects.StopWatch;
import com.valretia.dragonscales.boards.effects.SuperChainView;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales.views.View;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.dragonscales3.boards.ConsoleTextField;
import com.valretia.dragonscales3.boards.PlayChainFeedView;
import com.valretia.dragonscales3.boards.PlayChainView;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.boards.builder.BoardFactory;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription;
import com.valretia.dragonscales3.scenes.FallingImages;
import com.valretia.dragonscales3.scenes.HeroPowerDeck;
import com.valretia.dragonscales3.scenes.LevelRewards;
import com.valretia.dragonscales3.scenes.LevelStats;
import com.valretia.dragonscales3.scenes.ViewCreator;
import com.valretia.dragonscales3.scenes.ViewCreatorDebug;
import com.valretia.dragonscales3.scenes.ViewCreatorNonDebug;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.BoardEditModule;
import com.valretia.dragonscales3.scenes.controllers.BoardHexagonDestroyer;
import com.valretia.dragonscales3.scenes.controllers.BoardItemHandler;
import com.valretia.dragonscales3.scenes.controllers.CurrentLevel;
import com.valretia.dragonscales3.scenes.controllers.HexagonClickController;
import com.valretia.dragonscales3.scenes.controllers.HexagonClickControllerEdit;
import com.valretia.dragonscales3.scenes.controllers.HexagonClickControllerPlay;
import com.valretia.dragonscales3.scenes.controllers.SceneBoardBasicOperations;
import com.valretia.dragonscales3.scenes.controllers.SceneBoardBattleUI;
import com.valretia.dragonscales3.scenes.controllers.SceneBoardFX;
import com.valretia.dragonscales3.scenes.controllers.SceneBoardUI;
import com.valretia.dragonscales3.scenes.controllers.Sequence;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceGotBadge;
import com.valretia.dragonscales3.scenes.controllers.SequenceNextScene;
import com.valretia.dragonscales3.scenes.controllers.SequenceStalledWindow;
import com.valretia.dragonscales3.scenes.controllers.SequenceVictoryWindow;
import com.valretia.dragonscales3.scenes.controllers.SequenceWellDone;
import com.valretia.dragonscales3.scenes.specifics.SceneSpecifics;
import com.valretia.osiki.app.GameHub;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.app.scenes.SceneActions;
import com.valretia.osiki.app.users.UserManager;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.Pair;

import java.util.EnumMap;
import java.util.Map;

/**
 * Most collaborators are recreated on each rebuild. Before a replacement is made, the previous
 * instance is removed or released, so repeated prepare calls do not leave stale actors or
 * listeners on the stage.
 */
public class SceneBoardBasic extends StageScene {

    /**
     * Static, so it outlives scene instances. activateInput and dispose2 compare it with DEFAULT
     * by identity to decide between the built-in default board and a level file.
     */
    public static SceneBoardBasicRequestedLevel requestedLevel = SceneBoardBasicRequestedLevel.DEFAULT;
    /**
     * Holds the world and level numbers for the next board rebuild. Both stay -1 in the
     * no-argument form.
     */
    public static class SceneBoardBasicRequestedLevel {
        /**
         * The sentinel for "no level requested". A separately constructed instance, even one
         * holding -1 and -1, is a different object, so it is treated as a real request.
         */
        static SceneBoardBasicRequestedLevel DEFAULT = new SceneBoardBasicRequestedLevel();
        int worldNumber = -1;
        int levelNumber = -1;
        public SceneBoardBasicRequestedLevel() {
        }
        /**
         * Example: new SceneBoardBasicRequestedLevel(3, 7) makes the next rebuild look for the
         * file "workingLevels/3-7".
         */
        public SceneBoardBasicRequestedLevel(int worldNumber, int levelNumber) {
            this.worldNumber = worldNumber;
            this.levelNumber = levelNumber;
        }
    }

    protected MessageBoxView avatarTalk;                ///window "winAvatarTalk" with label "lblAvatarTalk" and close button "btnCloseWinAvatarTalk"
    protected SlidingMessageBox smallAvatarTalk;        ///window "winAvatarTalkSmall" with label "lblAvatarTalkSmall"
        /**
         * Recreated by each loadBoardView and attached as a view of the board's target. onEnter
         * reads goal positions from it.
         */
        public GoalsPanel hudView;
        public BoardView boardView;
        /**
         * Replaced on every activateInput. clearBoard asserts it is non-null.
         */
        public BasicBoard board;
    /**
     * Removed from the stage and recreated on every rebuild. clearBoard keeps its visibility
     * across hideActors.
     */
    ConsoleTextField levelCodeInput;
        public FallingImages fallingImages;
        public LevelStats levelStats;
        /**
         * Always points at one of the next two creators. setUseDebugViews picks which one, so both
         * must exist before it is called.
         */
        ViewCreator viewCreator;
        ViewCreatorDebug debugViewCreator;
        ViewCreatorNonDebug nonDebugViewCreator;
        /**
         * Created through setCallbackHandler and also registered in BoardRegistry.
         */
        public BoardCallbackHandler callbackHandler;
        BoardEditModule editModule;

    public BoardHexagonDestroyer hexagonDestroyer;
    public BoardItemHandler itemHandler;
    public CurrentLevel currentLevel;
    public SceneBoardBasicOperations operations;
        /**
         * Null when the view creator returns no overlay and after clearBoard. Code that uses it
         * checks for null first.
         */
        FlightLayer boardOverlay = null;
        public SuperChainView extraOverlay = null;
    /**
     * EMPTY_DECK is a sentinel; refreshBoardState checks it by identity before touching hero
     * powers.
     */
    public HeroPowerDeck heroPowerDeck = HeroPowerDeck.EMPTY_DECK;
        /**
         * Stays the NONE placeholder until dispose2 creates a real StopWatch, so pause and resume
         * before the first prepare go to NONE.
         */
        public StopWatch gameClock = StopWatch.NONE;
    /**
     * Replaced through refreshSpecifics whenever the level changes.
     */
    public SceneSpecifics specifics = SceneSpecifics.noop;
    /**
     * Both stay null until dispose2 builds them, and render dereferences both.
     */
    public SceneBoardUI boardUI = null;
    public SceneBoardFX boardFX = null;

    /**
     * Holds one controller per HexagonClickControllerType. It is refilled by setupClickControllers
     * on each rebuild.
     */
    Map<HexagonClickControllerType,HexagonClickController> hexagonControllers = new EnumMap<HexagonClickControllerType, HexagonClickController>(HexagonClickControllerType.class);
        /**
         * Starts as NOOP, so the first switchClickController has a controller to deactivate.
         */
        public HexagonClickController clickController = HexagonClickController.NOOP;
        /**
         * Given to each new BoardView. It forwards the clicked cell to the controller active at
         * click time, so switching modes needs no rewiring of the view.
         */
        final Callback boardViewCallback = new Callback() {
            @Override
            public void run(Object arg) {
                assert(clickController != null);
                // The view passes the clicked Hexagon as the argument. Any other argument type
                // fails at this cast.
                clickController.onHexClicked((Hexagon) arg);
            }
        };
        /**
         * Queue for end-of-level windows. clearBoard and showVictory empty it before queuing new
         * steps.
         */
        final Sequences sequences = new Sequences(this);

    /**
     * Mirrors the deck's hidden state. It is set only through setHeroPowerEnabled.
     */
    public boolean heroPowerEnabled = false;

    final FileHandle levelDirectory = Gdx.files.internal("lv");

    /////////////Low level scene work
    public SceneBoardBasic (String sname, IKIApplicationListener callbacks) { super(sname, callbacks); }
    /**
     * Both constructors only pass through to StageScene. All board content is built later, when
     * prepare calls dispose2.
     */
    public SceneBoardBasic (String sname, IKIApplicationListener callbacks, String subname) { super(sname, callbacks, subname); }

    /**
     * Giving the field keyboard focus when shown sends typed keys to it. Clearing focus when
     * hidden stops keys going to an invisible field.
     */
    private void toggleLevelCodeInput() {
        levelCodeInput.setVisible(!levelCodeInput.isVisible());
        if(levelCodeInput.isVisible())
            getDefaultStage().setKeyboardFocus(levelCodeInput);
        else
            getDefaultStage().setKeyboardFocus(null);
    }

    /**
     * Keeps the flag and the deck in step: enabled means powers shown, disabled means hidden.
     */
    private void setHeroPowerEnabled(boolean value) {
        heroPowerEnabled = value;
        heroPowerDeck.setPowersHidden(!value);
    }

    /**
     * Creates specifics for the current level and then configures the board. It must run after
     * currentLevel changes, as in selectLevel and dispose2.
     */
    private void refreshSpecifics() { specifics = SceneSpecifics.create(this); specifics.configureBoard(); }

    ///cell coordinates for the fixed-pattern stages of levels 10 and 12, null for any other level
    public final Array<Pair<Integer,Integer>> getBoardCoordinates() {
        // Reads level and stage from currentLevel, which must be set. All thirteen arrays are
        // built fresh on every call, so a caller may change the returned array without affecting
        // later calls.
        int l = SceneBoardBasic.this.currentLevel.level, s = SceneBoardBasic.this.currentLevel.stage;

        // Level 10 has patterns for stages 4 to 8. Stages 1 to 3 fall through to null.
        Array<Pair<Integer,Integer>> currentLevelLongMatches10_4 = new Array<Pair<Integer, Integer>>();
        Array<Pair<Integer,Integer>> currentLevelLongMatches10_5 = new Array<Pair<Integer, Integer>>();
        Array<Pair<Integer,Integer>> currentLevelLongMatches10_6 = new Array<Pair<Integer, Integer>>();
        Array<Pair<Integer,Integer>> currentLevelLongMatches10_7 = new Array<Pair<Integer, Integer>>();
        Array<Pair<Integer,Integer>> currentLevelLongMatches10_8 = new Array<Pair<Integer, Integer>>();

        // Level 12 has patterns for stages 1 to 8.
        Array<Pair<Integer,Integer>> currentLevelLongMatches12_1 = new Array<Pair<Integer, Integer>>();
        Array<Pair<Integer,Integer>> currentLevelLongMatches12_2 = new Array<Pair<Integer, Integer>>();
        Array<Pair<Integer,Integer>> currentLevelLongMatches12_3 = new Array<Pair<Integer, Integer>>();

        Array<Pair<Integer,Integer>> currentLevelLongMatches12_4 = new Array<Pair<Integer, Integer>>();
        Array<Pair<Integer,Integer>> currentLevelLongMatches12_5 = new Array<Pair<Integer, Integer>>();
        Array<Pair<Integer,Integer>> currentLevelLongMatches12_6 = new Array<Pair<Integer, Integer>>();
        Array<Pair<Integer,Integer>> currentLevelLongMatches12_7 = new Array<Pair<Integer, Integer>>();
        Array<Pair<Integer,Integer>> currentLevelLongMatches12_8 = new Array<Pair<Integer, Integer>>();


        currentLevelLongMatches10_4.add(new Pair(4,4));
        currentLevelLongMatches10_4.add(new Pair(5,3));
        currentLevelLongMatches10_4.add(new Pair(4,2));
        currentLevelLongMatches10_4.add(new Pair(3,3));
        currentLevelLongMatches10_4.add(new Pair(2,2));
        currentLevelLongMatches10_4.add(new Pair(0,2));

        currentLevelLongMatches10_5.add(new Pair(5,1));
        currentLevelLongMatches10_5.add(new Pair(4,2));
        currentLevelLongMatches10_5.add(new Pair(6,2));
        currentLevelLongMatches10_5.add(new Pair(3,3));
        currentLevelLongMatches10_5.add(new Pair(5,3));
        currentLevelLongMatches10_5.add(new Pair(7,3));

        currentLevelLongMatches10_6.add(new Pair(2,0));
        currentLevelLongMatches10_6.add(new Pair(3,1));
        currentLevelLongMatches10_6.add(new Pair(2,2));
        currentLevelLongMatches10_6.add(new Pair(4,2));
        currentLevelLongMatches10_6.add(new Pair(6,2));
        currentLevelLongMatches10_6.add(new Pair(7,3));
        currentLevelLongMatches10_6.add(new Pair(6,4));
        currentLevelLongMatches10_6.add(new Pair(7,5));
        currentLevelLongMatches10_6.add(new Pair(5,5));

        currentLevelLongMatches10_7.add(new Pair(7,1));
        currentLevelLongMatches10_7.add(new Pair(8,2));
        currentLevelLongMatches10_7.add(new Pair(7,3));
        currentLevelLongMatches10_7.add(new Pair(5,1));
        currentLevelLongMatches10_7.add(new Pair(4,0));
        currentLevelLongMatches10_7.add(new Pair(2,0));
        currentLevelLongMatches10_7.add(new Pair(6,0));
        currentLevelLongMatches10_7.add(new Pair(5,1));
        currentLevelLongMatches10_7.add(new Pair(3,1));
        currentLevelLongMatches10_7.add(new Pair(6,2));
        currentLevelLongMatches10_7.add(new Pair(5,3));
        currentLevelLongMatches10_7.add(new Pair(4,4));

        currentLevelLongMatches10_8.add(new Pair(1,1));
        currentLevelLongMatches10_8.add(new Pair(3,1));
        currentLevelLongMatches10_8.add(new Pair(5,1));
        currentLevelLongMatches10_8.add(new Pair(5,1));
        currentLevelLongMatches10_8.add(new Pair(7,1));
        currentLevelLongMatches10_8.add(new Pair(8,2));
        currentLevelLongMatches10_8.add(new Pair(5,3));
        currentLevelLongMatches10_8.add(new Pair(6,2));
        currentLevelLongMatches10_8.add(new Pair(7,3));
        currentLevelLongMatches10_8.add(new Pair(0,4));
        currentLevelLongMatches10_8.add(new Pair(2,4));
        currentLevelLongMatches10_8.add(new Pair(3,3));
        currentLevelLongMatches10_8.add(new Pair(2,6));
        currentLevelLongMatches10_8.add(new Pair(3,5));
        currentLevelLongMatches10_8.add(new Pair(5,5));


        currentLevelLongMatches12_1.add(new Pair(0,2));
        currentLevelLongMatches12_1.add(new Pair(1,3));
        currentLevelLongMatches12_1.add(new Pair(2,4));
        currentLevelLongMatches12_1.add(new Pair(4,2));
        currentLevelLongMatches12_1.add(new Pair(3,1));
        currentLevelLongMatches12_1.add(new Pair(1,1));

        currentLevelLongMatches12_2.add(new Pair(0,4));
        currentLevelLongMatches12_2.add(new Pair(2,4));
        currentLevelLongMatches12_2.add(new Pair(3,3));
        currentLevelLongMatches12_2.add(new Pair(1,1));
        currentLevelLongMatches12_2.add(new Pair(2,0));
        currentLevelLongMatches12_2.add(new Pair(0,0));


        currentLevelLongMatches12_3.add(new Pair(2,0));
        currentLevelLongMatches12_3.add(new Pair(1,1));
        currentLevelLongMatches12_3.add(new Pair(2,2));
        currentLevelLongMatches12_3.add(new Pair(2,6));
        currentLevelLongMatches12_3.add(new Pair(1,5));
        currentLevelLongMatches12_3.add(new Pair(2,4));


        currentLevelLongMatches12_4.add(new Pair(2,0));
        currentLevelLongMatches12_4.add(new Pair(3,1));
        currentLevelLongMatches12_4.add(new Pair(1,1));
        currentLevelLongMatches12_4.add(new Pair(0,0));
        currentLevelLongMatches12_4.add(new Pair(2,0));
        currentLevelLongMatches12_4.add(new Pair(4,0));

        currentLevelLongMatches12_5.add(new Pair(0,2));
        currentLevelLongMatches12_5.add(new Pair(1,3));
        currentLevelLongMatches12_5.add(new Pair(2,4));
        currentLevelLongMatches12_5.add(new Pair(1,5));
        currentLevelLongMatches12_5.add(new Pair(3,5));
        currentLevelLongMatches12_5.add(new Pair(4,6));
        currentLevelLongMatches12_5.add(new Pair(6,4));
        currentLevelLongMatches12_5.add(new Pair(5,3));
        currentLevelLongMatches12_5.add(new Pair(4,2));
        currentLevelLongMatches12_5.add(new Pair(2,0));
        currentLevelLongMatches12_5.add(new Pair(3,1));
        currentLevelLongMatches12_5.add(new Pair(5,1));

        currentLevelLongMatches12_6.add(new Pair(2,6));
        currentLevelLongMatches12_6.add(new Pair(3,5));
        currentLevelLongMatches12_6.add(new Pair(2,4));

        currentLevelLongMatches12_6.add(new Pair(6,6));
        currentLevelLongMatches12_6.add(new Pair(5,5));
        currentLevelLongMatches12_6.add(new Pair(6,4));

        currentLevelLongMatches12_6.add(new Pair(3,3));
        currentLevelLongMatches12_6.add(new Pair(2,2));
        currentLevelLongMatches12_6.add(new Pair(3,1));
        currentLevelLongMatches12_6.add(new Pair(0,2));
        currentLevelLongMatches12_6.add(new Pair(1,1));
        currentLevelLongMatches12_6.add(new Pair(2,0));
        currentLevelLongMatches12_6.add(new Pair(6,2));
        currentLevelLongMatches12_6.add(new Pair(5,1));
        currentLevelLongMatches12_6.add(new Pair(6,0));

        currentLevelLongMatches12_7.add(new Pair(5,1));
        currentLevelLongMatches12_7.add(new Pair(4,2));
        currentLevelLongMatches12_7.add(new Pair(3,3));

        currentLevelLongMatches12_7.add(new Pair(1,1));
        currentLevelLongMatches12_7.add(new Pair(0,2));
        currentLevelLongMatches12_7.add(new Pair(1,3));


        currentLevelLongMatches12_7.add(new Pair(3,3));
        currentLevelLongMatches12_7.add(new Pair(5,3));
        currentLevelLongMatches12_7.add(new Pair(6,2));
        currentLevelLongMatches12_7.add(new Pair(6,4));
        currentLevelLongMatches12_7.add(new Pair(5,5));
        currentLevelLongMatches12_7.add(new Pair(3,5));
        currentLevelLongMatches12_7.add(new Pair(0,4));
        currentLevelLongMatches12_7.add(new Pair(1,5));
        currentLevelLongMatches12_7.add(new Pair(2,6));

        currentLevelLongMatches12_8.add(new Pair(5,3));
        currentLevelLongMatches12_8.add(new Pair(6,4));
        currentLevelLongMatches12_8.add(new Pair(7,5));

        currentLevelLongMatches12_8.add(new Pair(0,2));
        currentLevelLongMatches12_8.add(new Pair(2,2));
        currentLevelLongMatches12_8.add(new Pair(4,2));

        currentLevelLongMatches12_8.add(new Pair(1,5));
        currentLevelLongMatches12_8.add(new Pair(0,4));
        currentLevelLongMatches12_8.add(new Pair(1,3));
        currentLevelLongMatches12_8.add(new Pair(0,2));
        currentLevelLongMatches12_8.add(new Pair(1,1));
        currentLevelLongMatches12_8.add(new Pair(3,1));

        currentLevelLongMatches12_8.add(new Pair(4,4));
        currentLevelLongMatches12_8.add(new Pair(3,3));
        currentLevelLongMatches12_8.add(new Pair(4,2));


        // Example: level 12 with stage 6 returns the fifteen-pair array built above. Level 10 with
        // stage 2, or any level other than 10 or 12, reaches the final return null.
        if(l == 10) {
            if (s == 4)
                return currentLevelLongMatches10_4;
            else if (s == 5)
                return currentLevelLongMatches10_5;
            else if (s == 6)
                return currentLevelLongMatches10_6;
            else if (s == 7)
                return currentLevelLongMatches10_7;
            else if (s == 8)
                return currentLevelLongMatches10_8;

        }

        else if(l == 12) {
            if (s == 1)
                return currentLevelLongMatches12_1;
            else  if (s == 2)
                return currentLevelLongMatches12_2;
            else  if (s == 3)
                return currentLevelLongMatches12_3;
            else  if (s == 4)
                return currentLevelLongMatches12_4;
            else  if (s == 5)
                return currentLevelLongMatches12_5;
            else  if (s == 6)
                return currentLevelLongMatches12_6;
            else  if (s == 7)
                return currentLevelLongMatches12_7;
            else  if (s == 8)
                return currentLevelLongMatches12_8;
        }

        return null;
    }

    /**
     * These three factories delegate to whichever creator setUseDebugViews selected. They may
     * return null, so callers check the overlays.
     */
    protected final GoalsPanel createHudView() {
        return viewCreator.createRules();
    }
    protected final FlightLayer createBoardOverlay() {
        return viewCreator.createSpawner();
    }
    protected final SuperChainView createExtraOverlay() {
        return viewCreator.createScorer();
    }

    /**
     * The scene holder is the hub's main scene, which also runs the name-based scene switch in
     * returnToLevelSelection.
     */
    @Override public final SceneActions getSceneHolder() { return hub.mainScene; }
    public final UserManager getUserProfile() { return hub.userManager; }

    /**
     * Changes only the level selection and specifics. The board itself is not rebuilt until the
     * next prepare or reload.
     */
    public final void selectLevel(int worldNumber, int levelNumber) { currentLevel.setLevelAndStage(worldNumber, levelNumber); refreshSpecifics(); }

    /**
     * Deactivates the old controller, activates the new one and publishes it to BoardRegistry. The
     * type must already be in hexagonControllers; with assertions off, a missing entry makes
     * onActivate throw NullPointerException.
     */
    protected final void switchClickController(HexagonClickControllerType ctype) {
        if(clickController != null)
            clickController.onDeactivate();
        clickController = hexagonControllers.get(ctype);
        assert(clickController != null);
        clickController.onActivate();
        BoardRegistry.setClickController(clickController);
    }
    /**
     * The chosen kind builds its handler around this scene, and the handler is registered globally
     * so board code can reach it.
     */
    public final void setCallbackHandler(BoardCallbackHandler.Kind callbackHandlerKind) { callbackHandler = callbackHandlerKind.createHandler(this); BoardRegistry.setCallbackHandler(callbackHandler); }

    public final void playSound(String id) { hub.soundController.play(id); }
    /**
     * true selects the debug creator and false the normal one. loadBoardView calls this before
     * asking for any view.
     */
    protected final void setUseDebugViews(boolean useDebugViews) { viewCreator = (useDebugViews) ? debugViewCreator : nonDebugViewCreator; }
    public final TextureRegion getTextureRegion(String name) { return super.getRegion2(name); }

    /**
     * Rebuild order matters. The level is chosen before activateInput builds the board. Both view
     * creators exist before loadBoardView uses them. editModule needs levelCodeInput and the board
     * before setupClickControllers. onEnter needs the controller set there.
     */
    @Override public final void dispose2() {
        boolean verbose = GameHub.verbose;
        hideActors();
        // A new CurrentLevel each rebuild, overridden only when a level was explicitly requested.
        currentLevel = new CurrentLevel();
        if(requestedLevel != SceneBoardBasicRequestedLevel.DEFAULT)
            currentLevel.setLevelAndStage(requestedLevel.worldNumber, requestedLevel.levelNumber);

        // Builds the board and boardView. The following clearBoard and loadBoardView then attach
        // the chain, goal and overlay views to it.
        activateInput();
        nonDebugViewCreator = new ViewCreatorNonDebug(this,hub);
        debugViewCreator = new ViewCreatorDebug(this);
        setUseDebugViews(false);
        clearBoard();
        loadBoardView(false);

        if (verbose) {
            // The stage's addListener attaches to the root. Clearing the root's listeners first
            // keeps repeated rebuilds from stacking copies of the key listener.
            getDefaultStage().getRoot().clearListeners();
            ///Ctrl+Alt+key 17 toggles the level code console
            getDefaultStage().addListener(new InputListener() {
                @Override
                public boolean keyDown(InputEvent event, int keycode) {
                    boolean handled = false;
                    if (UIUtils.ctrl() && UIUtils.alt()) {
                        if (keycode == 17)
                            toggleLevelCodeInput();
                        // InputListener's default keyDown returns false, so handled is false
                        // whether or not the toggle ran.
                        handled = super.keyDown(event, keycode);
                    }
                    return handled;
                }
            });
        }

        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        BitmapFont bitmapFont = new BitmapFont();
        textFieldStyle.font = bitmapFont;
        textFieldStyle.fontColor = Color.GREEN;
        // Level operations read from the "workingLevels" internal directory, the same place
        // activateInput looks for level files.
        operations = new SceneBoardBasicOperations(this, Gdx.files.internal("workingLevels") );

        // The old console field is taken off the stage before a new one is added, so rebuilds
        // leave only one.
        if(levelCodeInput != null)
            levelCodeInput.remove();
        levelCodeInput = new ConsoleTextField(this, "", SkinRegistry.getSkin("uiskin").get("default", TextField.TextFieldStyle.class));
        stages.get("default").stage.addActor(levelCodeInput);
        levelCodeInput.setPosition(50f, 90f); levelCodeInput.setWidth(500f); levelCodeInput.setHeight(50f);
        levelCodeInput.setVisible(false);

        // The edit module shares the same board, console field and current level that the Edit
        // click controller uses.
        editModule = new BoardEditModule(board, getDefaultStage(), levelCodeInput, currentLevel, hub.mainScene);
        setupClickControllers();
        setupCallbacks();
        this.itemHandler = new BoardItemHandler(this);
            // The item handler is registered so code reaching it through BoardRegistry gets this
            // scene's instance.
            BoardRegistry.setItemHandler(this.itemHandler);
        this.hexagonDestroyer = new BoardHexagonDestroyer(this);
        FallingImages.StayOnTopWidgets onTop = new FallingImages.StayOnTopWidgets(
                findActor2("windowBackgroundActor"),
                getActor("winConfirmExitLevel"),
                getActor("winConfirmResetLevel"),
                getActor("winStalled"), getActor("winPowerInfo")
        );
        // Particles of the previous FallingImages are released and its pending work removed before
        // it is replaced.
        if (fallingImages != null) {
            FallingImages fi = fallingImages;
            fi.fallingParticles.releaseAll();
            fi.placedParticles.releaseAll();
            FallingImages.removePending();
            fi.reset();
        }
        fallingImages = new FallingImages(this, onTop);

        heroPowerDeck = new HeroPowerDeck(this);
        // For levels without hero power, the deck, the button and its caption are all hidden.
        if(!hasHeroPower()) { heroPowerDeck.hide(); getActor("btnMagilog").setVisible(false); getActor("lblBtnMagilogCaption").setVisible(false); }
        BoardRegistry.setHeroPowerDeck(heroPowerDeck);
        gameClock = new StopWatch();
        levelStats = new LevelStats();

        refreshSpecifics();

        // The previous UI's views are disposed before the new UI is built and initialised.
        if(boardUI != null) boardUI.disposeViews();
        boardUI = new SceneBoardUI(this);
        boardUI.init();

        // clickController here is the Normal controller chosen by setupClickControllers.
        clickController.onEnter();

        // The previous effect group is removed from the stage before a new FX instance is made and
        // registered.
        if(boardFX != null) {
            boardFX.effectGroup.remove();
        }
        boardFX = new SceneBoardFX(this);
        BoardRegistry.setBoardFx(boardFX);

        // Despite the variable name, this first fetches the full "winAvatarTalk" window. The
        // variable is reused below for the small one.
        IKIWindow smallTalk = (IKIWindow) getActor("winAvatarTalk");
        smallTalk.setVisible(false);
        IKITextButton close = (IKITextButton) getActor("btnCloseWinAvatarTalk");
        IKILabel label = (IKILabel) getActor("lblAvatarTalk");
        // The previous message box is closed before a new one takes over the same window widgets.
        if(avatarTalk != null) avatarTalk.onClose();
        avatarTalk = new MessageBoxView(smallTalk, label, close);
        // Positions and widths go through SceneScaling, so they follow the scene's scale rather
        // than raw pixels.
        avatarTalk.setTypewriterPosition(SceneScaling.scaleX(450f), SceneScaling.scaleY(340f));
        avatarTalk.setTypewriterWidth(SceneScaling.scaleX(790f));
        avatarTalk.setTypewriterColor(Color.BLACK);

        smallTalk = (IKIWindow)getActor("winAvatarTalkSmall");
        label = (IKILabel) getActor("lblAvatarTalkSmall");
        // The old sliding box's touch listener is removed so it does not stay attached to the
        // reused window.
        if(smallAvatarTalk != null) smallAvatarTalk.removeTouchListener();
        smallAvatarTalk = new SlidingMessageBox(smallTalk, label);
        smallAvatarTalk.setTypewriterPosition(SceneScaling.scaleX(250f), SceneScaling.scaleY(170f));
        smallAvatarTalk.setTypewriterWidth(SceneScaling.scaleX(560f));
        smallAvatarTalk.setTypewriterColor(Color.BLACK);

        // onLevelReady is an empty hook here. The level is then reloaded through addButtonSounds,
        // which calls operations.reloadLevel.
        onLevelReady();
        refreshBoardState();
        addButtonSounds();
    }

    public final void switchScene(String mscene) { hub.musicController.play(mscene); }

    /**
     * Can run after activateInput, or after clearBoard for a mode switch. The boardView is
     * detached before it is re-attached, so the board never holds it twice.
     */
    public void loadBoardView(boolean useDebugViews) {
        board.detachView(boardView);
        boardView.useFastPool = useDebugViews;
        board.attachView(boardView);
        boardView.setVisible(true);
        // Must come before createStatus so the status view comes from the creator matching
        // useDebugViews.
        setUseDebugViews(useDebugViews);

        PlayChainView playChainView = viewCreator.createStatus();
        board.getPlayChain().attachView(playChainView);
        playChainView.setPosition(SceneScaling.scaleX(200f), SceneScaling.scaleY(900f));
        stages.get("default").stage.addActor(playChainView);

        // A separate feed view is added only for chains whose feed kind is not RANDOM.
        if(board.getPlayChain().getSpec().getKind() != PlayChainDescription.Feed.RANDOM) {
            PlayChainFeedView playChainFeedView = new PlayChainFeedView();
            board.getPlayChain().attachView(playChainFeedView);
            stages.get("default").stage.addActor(playChainFeedView);
            playChainFeedView.setName("playChainViewFeed");

            playChainFeedView.setPosition(SceneScaling.scaleX(500f), SceneScaling.scaleY(860f));
            playChainFeedView.toFront();
            playChainFeedView.setVisible(true);
        }
        // Runs before the HUD and overlays exist. It only touches the play chain, the hero power
        // deck and the saved location.
        refreshBoardState();

        hudView = createHudView();
        board.getTarget().attachView(hudView);
        hudView.setPosition(SceneScaling.scaleX(10f), SceneScaling.scaleY(900f));
        stages.get("default").stage.addActor(hudView);

        // Disposes an overlay left from an earlier load when clearBoard did not already clear it.
        if(boardOverlay != null) boardOverlay.dispose();
        boardOverlay = createBoardOverlay();
        if (boardOverlay != null) boardView.addActor(boardOverlay);
        // Publishes the overlay, which may be null, so registry users always see the current one.
        BoardRegistry.setScaleKind(boardOverlay);


        extraOverlay = createExtraOverlay();
        if(extraOverlay != null) getDefaultStage().addActor(extraOverlay);
        BoardRegistry.setHexagonView(extraOverlay);
    }

    /**
     * Delegates to the level selection scene using the current level and stage.
     */
    public boolean isCurrentLevelUnlocked() { return SceneLevelSelection.isLevelUnlocked(currentLevel.level, currentLevel.stage); }

    public final Actor findActor3(String name) { return super.getActor(name); }

    ///levels other than 20 map to their own card; the stages of level 20 map to the cards after it
    public boolean hasHeroPower() { return (currentLevel.level != 20) ? SceneLevelSelection.Card.values()[currentLevel.level - 1].heroPower : SceneLevelSelection.Card.values()[currentLevel.stage + 20 - 1 - 1].heroPower; }

    public final Actor findActorByName(String name) { return super.findActor2(name); }

    /**
     * Re-entry reruns the full rebuild.
     */
    @Override public final void prepare() { super.prepare(); dispose2(); }

    /**
     * Always false in this scene.
     */
    public boolean isTutorialMode() { return false; }

    /**
     * Used at the end of dispose2, by ResetLevelCallback and after the stalled window. Each call
     * runs operations.reloadLevel.
     */
    protected void addButtonSounds() { operations.reloadLevel(); }

    /**
     * Replaces the board. Without a request it is the factory default; otherwise it is read from
     * the level file. The old boardView is detached and removed, and a fresh one is attached to
     * the new board.
     */
    protected void activateInput() {
            // Views of the previous board are cleared before that board is dropped.
            if(board != null) {
                clearBoard();
            }

        if(requestedLevel == SceneBoardBasicRequestedLevel.DEFAULT) {
            board = BoardFactory.createDefaultBoard();
        }
        else {
            FileHandle levelDirectory = Gdx.files.internal("workingLevels");
            if(levelDirectory == null) {
                Gdx.app.error("shell", "Command error: read (" + ((levelDirectory == null) ? "null directory" : "path does not exist:" + levelDirectory.path()) + ")");
                return;
            }
            // The file name is world and level joined by a dash. Example: world 3 and level 7 give
            // "3-7".
            FileHandle levelFile = levelDirectory.child((requestedLevel.worldNumber + "-" + requestedLevel.levelNumber));
            Gdx.app.log(SceneBoardBasic.class.getSimpleName(), "Loading level file: " + levelFile.name());
            // A missing file falls back to the default board rather than failing.
            if(!levelFile.exists()) {
                board = BoardFactory.createDefaultBoard();
            }
            else {
                BoardDescription desc = BoardDescription.read( levelFile );
                board = BoardFactory.buildBoard(desc);
            }
        }

        if(boardView != null) {
            // contains uses identity, true here, so only this exact view instance is detached.
            if(board.getViews().contains(boardView, true)) board.detachView(boardView);
            boardView.remove();
        }
            boardView = new BoardView();
            boardView.setName("boardView3");
            board.attachView(boardView);
                boardView.setPosition(SceneScaling.scaleX(200f), SceneScaling.scaleY(200f));
                // Routes clicks on this view through boardViewCallback to the active controller.
                boardView.setHexClickedCallback(boardViewCallback);

            // Only the default board gets a goal added here: collect 10 RED scales. Level files
            // bring their own goals.
            if(requestedLevel == SceneBoardBasicRequestedLevel.DEFAULT)
                        board.getTarget().addGoal(new GoalCollect(ScaleKind.RED,10));

            stages.get("default").stage.addActor(boardView);
    }

        /**
         * Hides battle elements, talk and queued sequences. It then strips every chain and goal
         * view, the overlays and their registry entries, leaving the board ready for
         * loadBoardView.
         */
        public final void clearBoard() {
            SceneBoardBattleUI.hideBattleElements(this);
            BoardRegistry.setDefaultLayoutMode(Callback.NOOP);
            SequenceCharacterTalk.clearTalk(this);
            SequenceCharacterEnemyTalk.hideBossTalk(this);
            sequences.clear();
            // hideActors would also hide the console. Its visibility is recorded and restored so
            // edit mode survives a clear.
            boolean wasEditModeActive = levelCodeInput != null && levelCodeInput.isVisible();
            hideActors();
            if (wasEditModeActive)
                levelCodeInput.setVisible(true);

        assert(board != null);
        // Each chain and goal view must be an IKIGroup. It is emptied and taken off the stage
        // before the model forgets it.
        for(View<BoardModel.BoardEvent> view : board.getPlayChain().getViews()) {
            ((IKIGroup) view).clear();
            ((IKIGroup) view).remove();
        }
        board.getPlayChain().detachAllViews();
        for(View<BoardTarget.Event2> view : board.getTarget().getViews()) {
            ((IKIGroup) view).clear();
            ((IKIGroup) view).remove();
        }
        board.getTarget().detachAllViews();

        // Overlays are removed and set to null together with their registry entries, so nothing
        // keeps pointing at a detached actor.
        if(boardOverlay != null) {
            boardOverlay.remove();
            boardOverlay = null;
            BoardRegistry.setScaleKind(null);
        }
        if(extraOverlay != null) {
            extraOverlay.remove();
            extraOverlay = null;
            BoardRegistry.setHexagonView(null);
        }

    }

    public final void reloadBoard() {
        // Keeps the current mode. The debug views stay in use only when the debug creator is
        // active.
        loadBoardView(viewCreator == debugViewCreator);
    }

    protected void setupClickControllers() {
        // Old controllers are dropped so both new ones are built around the current board and
        // editModule.
        if(!hexagonControllers.isEmpty()) hexagonControllers.clear();
        hexagonControllers.put(HexagonClickControllerType.Normal, new HexagonClickControllerPlay(this, board));
        hexagonControllers.put(HexagonClickControllerType.Edit, new HexagonClickControllerEdit(board, editModule));
        // Play mode is always the mode on entry.
        switchClickController(HexagonClickControllerType.Normal);
    }
    protected void setupCallbacks() {
        setCallbackHandler(BoardCallbackHandler.Kind.Classic);
    }

    /**
     * Hides the small talk box only when it is currently shown.
     */
    protected final void dismissSmallAvatarTalk() { if(smallAvatarTalk.talkView.isVisible()) smallAvatarTalk.hide(); }

    protected void onLevelReady() { }

    /**
     * Generates the play chain, then hides hero powers unless this is the tutorial scene or no
     * real deck exists yet. It saves the user's location each time.
     */
    public void refreshBoardState() {
        board.getPlayChain().tryGenerate();
        if(!(this instanceof SceneBoardTutorial) && heroPowerDeck != HeroPowerDeck.EMPTY_DECK)
            setHeroPowerEnabled(false);
        saveCurrentLocation();
    }

    /**
     * Play mode reloads with normal views. Edit mode reloads with debug views, and edit-mode
     * clicks go to the Edit controller.
     */
    public final void resetToPlayMode() { switchClickController(HexagonClickControllerType.Normal); clearBoard(); loadBoardView(false); }
    public final void switchToEditMode() { switchClickController(HexagonClickControllerType.Edit); clearBoard(); loadBoardView(true); }

        /**
         * Talk is cleared and any queued steps dropped before the victory queue is built. Rewards
         * are computed now but applied only when the victory step's callback runs.
         */
        public void showVictory() {
            SequenceCharacterTalk.clearTalk(this);
            SequenceCharacterEnemyTalk.hideBossTalk(this);
            sequences.clear();
            // Levels 10 and 12 use the two-argument SequenceWellDone with 0f. Every other level
            // uses the one-argument form.
            sequences.add(currentLevel.level != 10 && currentLevel.level != 12 ? new SequenceWellDone(this) : new SequenceWellDone(this, 0f), Callback.NOOP, 0f);
            final LevelRewards rewards = new LevelRewards(this);
                rewards.compute(hub.userManager);
            boardUI.setGhostTimeInteractive(false);

            final Sequence victory = new SequenceVictoryWindow(this, rewards);
            final SceneBoardBasic sceneRef = this;
            // Queued after WellDone, with a 1.2 second delay passed to executeAfterDelay. Example
            // trace: the queue holds victory then WellDone, start pops WellDone first, and its
            // NOOP callback leads to victory.
            sequences.add(victory, new Callback() { @Override public void run(Object arg0) {
                rewards.apply(getUserProfile());
                victory.execute();

                // Badges and the next-scene step are queued inside the callback. advanceCallback
                // runs this callback before calling start, so these steps run next, in the order
                // added.
                for(Pair<Integer,Integer> badge : ((User)getUserProfile().getActiveUser()).getBadgesQueueSequence())
                    sequences.add(new SequenceGotBadge(sceneRef, badge), Callback.NOOP, 0f);

                sequences.add(new SequenceNextScene(sceneRef), Callback.NOOP, 0f);
            }}, 1.2f);
            sequences.start();

        }

        /**
         * The game clock stops and resumes with the application lifecycle.
         */
        @Override public void pause() { super.pause(); gameClock.pause(); }

        public final void showStalledWindow() {
            final Sequence stalledWindow = new SequenceStalledWindow(this);
            // When the stalled window's sequence finishes, the level is reloaded and the same
            // sequence is executed again.
            stalledWindow.executeThen(new Callback() { @Override public void run(Object arg0) {
                addButtonSounds();
                stalledWindow.execute();
            }});
        }

    protected void returnToLevelSelection() {  hub.mainScene.setScene("SceneLevelSelection"); }

        /**
         * boardFX and boardUI are built by dispose2, so rendering before the first prepare would
         * dereference null.
         */
        @Override public void render(float delta) { super.render(delta); boardFX.update(delta); boardUI.updateGhostTimer(); }

        @Override public void resume() {
            super.resume();
            gameClock.resume();
        }

    /**
     * Starts the clock, refills the overlay's goal targets from the HUD, then enables touch, the
     * exit and reset buttons (the victory disabled them) and hero powers.
     */
    public final void onEnter() {
        // The clock starts when play begins. The best-time bar's interactivity follows the active
        // user's setting.
        gameClock.start();
        User active = (User) hub.userManager.getActiveUser();
        boardUI.setGhostTimeInteractive(active.isBestTimeBarVisible());
        if(specifics != null)
           specifics.onStart();
        if(boardOverlay != null) {
            // Target positions are cleared before being refilled from the HUD, so repeated entries
            // do not pile up stale positions.
            boardOverlay.targetX.clear();
            hudView.fillGoalPositions(boardOverlay.targetX);
        }
        refreshBoardView();
        // Tutorial scenes leave the play controls for their own flow to enable.
        if(!(this instanceof SceneBoardTutorial)) showPlayControls();
    }

    /**
     * Records this scene as the user's saved place and persists it immediately through the user
     * manager.
     */
    protected void saveCurrentLocation() {
        User active = (User) hub.userManager.getActiveUser();
        active.setSavedWhere("SceneBoardBasic");
        hub.userManager.save();
    }

    public void refreshBoardView() { boardView.enableTouch(); }

    /**
     * Falling images are reset before the board resolves falls, so the new falls start from a
     * clean image set.
     */
    public final void refreshFallingAndBoard() { fallingImages.reset(); board.resolveFalls(); }

        /**
         * These two are the only paths in this class that turn hero powers back on or off together
         * with the board buttons.
         */
        protected final void showPlayControls() { boardUI.enableButtons(); setHeroPowerEnabled(true); }
        protected final void hidePlayControls() { boardUI.disableButtons(); setHeroPowerEnabled(false); }

    ///runs queued sequences one after another, each followed by its callback
    static class Sequences {
        SceneBoardBasic owner;
        Array<Sequence> sequenceQueue = new Array<Sequence>();
        Array<Float> delays = new Array<Float>();
        Array<Callback> callbacks = new Array<Callback>();

        Sequences(SceneBoardBasic owner) { this.owner = owner; }

        public final void clear() { sequenceQueue.clear(); callbacks.clear(); delays.clear(); }
        public final void add(Sequence seq, Callback callback, float delaySeconds) {
            sequenceQueue.insert(0, seq);
            callbacks.insert(0, callback);
            delays.insert(0, delaySeconds);
        }
        /**
         * The callback of the step that is running now. advanceCallback runs it and then calls
         * start for the next step.
         */
        Callback currentCallback = Callback.NOOP;
        final Callback advanceCallback = new Callback() { @Override public void run(Object arg) { currentCallback.run(arg); start(); } };
        public final void start() {
            // An empty queue ends the chain quietly.
            if(sequenceQueue.size == 0) return;
            assert(sequenceQueue.size == callbacks.size);
            assert(sequenceQueue.size == delays.size);
            Sequence sequence = sequenceQueue.pop();
            currentCallback = callbacks.pop();
            float delay = delays.pop().floatValue();
            // The next step is started only when this step's sequence invokes advanceCallback.
            sequence.executeAfterDelay(advanceCallback, delay);
        }
    }
    /**
     * Keys for hexagonControllers. Normal maps to the play controller and Edit to the edit
     * controller.
     */
    enum HexagonClickControllerType { Normal, Edit }

    /**
     * Switches to the level selection scene and then executes the given sequence.
     */
    public static class ExitToLevelSelectionCallback implements Callback {
        final SceneBoardBasic scene;
        final Sequence sequence;

        public ExitToLevelSelectionCallback(SceneBoardBasic scene, Sequence sequence) {
            this.scene = scene;
            this.sequence = sequence;
        }

        @Override
        public void run(Object arg) {
            scene.returnToLevelSelection();
            sequence.execute();
        }
    }

    /**
     * When run, reloads the level and then executes (closes) the given sequence.
     */
    public static class ResetLevelCallback implements Callback {
        final SceneBoardBasic scene;
        final Sequence sequence;

        public ResetLevelCallback(SceneBoardBasic scene, Sequence sequence) {
            this.scene = scene;
            this.sequence = sequence;
        }

        @Override
        public void run(Object arg) {
            scene.addButtonSounds();
            sequence.execute();
        }
    }

    /**
     * Only executes the given sequence. The stored scene is not used when it runs.
     */
    public static class RunSequenceCallback implements Callback {
        final SceneBoardBasic scene;
        final Sequence sequence;

        public RunSequenceCallback(SceneBoardBasic scene, Sequence sequence) {
            this.scene = scene;
            this.sequence = sequence;
        }

        @Override
        public void run(Object arg) {
            sequence.execute();
        }
    }
}

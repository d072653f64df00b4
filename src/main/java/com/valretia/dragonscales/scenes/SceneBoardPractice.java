/*
 * Generates a random practice level each time input is activated: a hex grid of 10 to 15 rows and
 * columns, up to five hidden cells, collect goals that depend on the user's practice count, five
 * to twelve coloured starting scales, and on high counts a few colour restrictions.
 * createBoardDescription runs these steps in a fixed order. After the hidden-cell step, each
 * placement step skips positions already in placedCells and then adds its own. The neighbour
 * checks all reuse the neighborRows/neighborCols scratch arrays filled by
 * BasicBoard.fillNeighbors, so each check must finish reading them before the next refill.
 * activateInput turns the description into a live board and view, and showVictory raises the
 * practice count, applies rewards, saves and reopens this same scene for another round.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.GoalCapture;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.ScaleList;
import com.valretia.dragonscales.boards.effects.BoardView;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.BoardGrid;
import com.valretia.dragonscales3.boards.PairSet;
import com.valretia.dragonscales3.boards.TileList;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.boards.builder.BoardFactory;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription;
import com.valretia.dragonscales3.scenes.LevelRewardsNoTime;
import com.valretia.dragonscales3.scenes.controllers.Sequence;
import com.valretia.dragonscales3.scenes.controllers.SequenceNextSceneCustom;
import com.valretia.dragonscales3.scenes.controllers.SequenceVictoryWindowNoTime;
import com.valretia.dragonscales3.scenes.controllers.SequenceWellDone;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.Pair;

/**
 * A practice mode which will start from very easy to high difficult levels
 * depending on User progress.
 */
public class SceneBoardPractice extends SceneBoardBasic {

    // ------------------------------------------------------
    // Constructors
    // ------------------------------------------------------

    public SceneBoardPractice(String name, IKIApplicationListener listener) {
        super(name, listener);
    }

    public SceneBoardPractice(String name, IKIApplicationListener listener, String savedRequest) {
        super(name, listener, savedRequest);
    }

    // ------------------------------------------------------
    // Methods
    // ------------------------------------------------------

    /**
     * Returns the user practice count, or 1 when there is no user.
     *
     * @return practice count of the user.
     */
    public final int getPracticeCount() {
        // Falls back to 1 with no active user, which lands in the lowest goal tier used by
        // createBoardDescription.
        final User user = (User) this.hub.userManager.getActiveUser();
        return user != null ? user.getPracticeCount() : 1;
    }

    /**
     * Builds a new random level description and resizes board2 to match, so that later neighbour
     * lookups use the new grid. The order (hidden cells, goals, initial scales, restrictions)
     * matters because scale placement reads the goals and both scales and restrictions read
     * placedCells.
     */
    public final BoardDescription createBoardDescription() {
        BoardDescription descriptor = BoardDescription.create();

        // Cleared first; otherwise isPlaced would reject positions left over from the previous
        // level.
        placedCells.clear();

        // Create random board of a random size or reset it.
        int rows = MathUtils.random(10, 15);
        // libGDX MathUtils.random(int, int) is inclusive, so each side is 10 to 15; the column
        // count is also kept in the cols field.
        cols = MathUtils.random(10, 15);
        descriptor.rows = rows;
        descriptor.cols = cols;
        // The grid object is created once and reset on later levels, so its size always follows
        // the current description.
        if (this.board2 == null) {
            // The constructor and reset both take columns first.
            this.board2 = new BoardGrid(descriptor.cols, descriptor.rows);
        }
        else {
            this.board2.reset(descriptor.cols, descriptor.rows);
        }

        // Add no_playable cells to the board and sometimes hidden cells too

        descriptor.hidden = new PairSet();
        descriptor.nonPlayable = new PairSet();

        // Add hidden cells to the board
        int hidden = MathUtils.random(0, 5);
        // Zero to five cells are hidden; zero skips the whole step.
        if (hidden != 0) {
            TileList tiles = this.board2.tiles;
            TileList tiles2 = new TileList();
            tiles2.addAllTiles(tiles);

            // Shuffle a copy of the board tiles.
            tiles2.tiles.shuffle();

            // Insert a hidden cell on the board if it fits the requirements
            loop2:
                for (Hexagon cell : tiles2) {
                    // Only visible cells are candidates, so a cell is never hidden twice.
                    if (cell.isVisible()) {
                        // Overwrites the shared scratch arrays with the six neighbour coordinates
                        // of this cell.
                        BasicBoard.fillNeighbors(cell, this.neighborRows, this.neighborCols);

                        boolean add = true;
                        // Check that no neighbor is already hidden
                        for (int i = 0; i < 6; i++) {
                            // getCell takes column first. A null result is skipped, so cells on
                            // the border check fewer than six neighbours.
                            Hexagon cell2 = this.board2.getCell(this.neighborCols[i], this.neighborRows[i]);
                            if (cell2 != null) {
                                if (!cell2.isVisible()) {
                                    add = false;
                                    break;
                                }
                            }
                        }

                        // Make cells invisible
                        if (add) {
                            // The hidden cell is recorded in its visibility flag, in
                            // descriptor.hidden and in placedCells, so the scale and restriction
                            // steps skip this position.
                            cell.setVisible(false);
                            descriptor.hidden.add(cell.getRow(), cell.getCol());

                            // Keep where the cell has been placed
                            this.placedCells.add(new Pair<>(cell.getRow(), cell.getCol()));
                            hidden--;

                            // Stops once the requested count is reached; if the shuffled tiles run
                            // out first, fewer cells end up hidden.
                            if (hidden <= 0) {
                                break loop2;
                            }
                        }
                    }
                }
        }

        // Create board requirements
        descriptor.target = new BoardTarget();
        // New, empty goal, scale and restriction containers for each level; the steps below fill
        // them.
        descriptor.initialScaleSet = new ScaleList();
        descriptor.restriction = new ScaleList();

        // Use the default combination
        descriptor.combination = Combination._3;

        // Progress
        final User user = (User) this.hub.userManager.getActiveUser();
        // With no active user this method adds no goals; activateInput may still add its red goal.
        if (user != null) {
            // Tiers by practice count: 0 to 2 get one ANY goal; 3 to 39 get the four colour goals;
            // 40 and above pick at random.
            int practice = user != null ? user.getPracticeCount() : 1;

            // Add level goals
            if (practice < 3) {
                SceneBoardPractice.addAnyGoal(descriptor);
            }
            else if (practice < 10) {
                SceneBoardPractice.addColorGoals(descriptor);
            }
            else if (practice < 20) {
                SceneBoardPractice.addColorGoals(descriptor);
            }
            else if (practice < 40) {
                SceneBoardPractice.addColorGoals(descriptor);
            }
            else {
                // Inclusive 1 to 4: a value of 1 (one chance in four) gives the ANY goal and 2 to
                // 4 give the colour goals; default is never reached.
                int v = MathUtils.random(1, 4);
                switch (v) {
                    case 1:
                        SceneBoardPractice.addAnyGoal(descriptor);
                        break;
                    case 2:
                        SceneBoardPractice.addColorGoals(descriptor);
                        break;
                    case 3:
                        SceneBoardPractice.addColorGoals(descriptor);
                        break;
                    case 4:
                        SceneBoardPractice.addColorGoals(descriptor);
                        break;
                    default:
                        break;
                }
            }
        }

        // Add initial scales
        // Trying not to add a scale on a place next to a capture goal
        // or next to another initial scale of the same color.
        int initialScalesCount = MathUtils.random(5, 12);
        if (initialScalesCount != 0) {
            TileList tiles = this.board2.tiles;
            TileList tiles2 = new TileList();
            tiles2.addAllTiles(tiles);

            // Shuffle a copy of the board tiles.
            tiles2.tiles.shuffle();

            // Counts down as scales are placed; if the shuffled tiles run out first, fewer scales
            // are placed.
            int scaleCount = initialScalesCount;

            // The colour is drawn before the first candidate and kept until a scale is actually
            // placed, so a rejected cell passes the same colour on to the next candidate.
            ScaleKind color = SceneBoardPractice.randomColor();
            loop2:
                for (Hexagon cell : tiles2) {

                    // Java asserts run only when enabled with -ea.
                    assert cell.getRow() < descriptor.rows;
                    assert cell.getCol() < descriptor.cols;

                    boolean add = cell.isVisible();

                    if (add) {
                        // Rejects the cell if a visible neighbour is a capture coordinate of a
                        // capture goal with this same colour.
                        if (this.hasCaptureGoalNear(descriptor, cell, color)) {
                            add = false;
                        }
                    }
                    if (add) {
                        // Only a neighbouring scale of the same colour blocks the cell; scales of
                        // different colours may touch.
                        if (this.touchesInitialScale(descriptor, cell, color)) {
                            add = false;
                        }
                    }

                    if (add) {
                        // Skips hidden-cell positions and cells that already hold a scale.
                        if (this.isPlaced(cell.getRow(), cell.getCol())) {
                            add = false;
                        }
                    }

                    if (add) {
                        descriptor.initialScaleSet.add(cell.getRow(), cell.getCol(), color);

                        // Keep where the cell has been placed
                        this.placedCells.add(new Pair<>(cell.getRow(), cell.getCol()));
                        scaleCount--;

                        // A new colour is drawn for each following scale; after the last one the
                        // loop exits.
                        if (scaleCount > 0) {
                            color = SceneBoardPractice.randomColor();
                        }
                        else {
                            break loop2;
                        }
                    }
                }
        }

        // Add color restrictions only for the hardest levels
        final User user1 = (User) this.hub.userManager.getActiveUser();
        // Hard means a practice count of 36 or more. With no user the fallback of 1 keeps this
        // false.
        final boolean isHard = (user1 != null ? user1.getPracticeCount() : 1) > 35;

        if (isHard) {
            // Even hard levels get restrictions only half the time.
            if (MathUtils.randomBoolean()) {
                this.addRestrictions(descriptor);
            }
        }

        // No sequence by default.
        descriptor.playChainDescription = new PlayChainDescription();
        // The returned description's board shape matches board2, which the neighbour helpers read.
        return descriptor;
    }

    /**
     * One ANY collect goal of 20 to 40 scales, inclusive.
     */
    private static void addAnyGoal(BoardDescription descriptor) {
        final int amount = MathUtils.random(20, 40);
        descriptor.target.addGoal(new GoalCollect(ScaleKind.ANY, amount));
    }

    /**
     * Returns true when any visible on-board neighbour is a capture coordinate of a CAPTURE goal
     * whose scale kind equals color. Hidden neighbours are ignored. It refills the shared
     * neighbour arrays.
     */
    private boolean hasCaptureGoalNear(BoardDescription descriptor, Hexagon cell, ScaleKind color) {
        // Retrieve cell neighborhood.
        BasicBoard.fillNeighbors(cell, this.neighborRows, this.neighborCols);
        for (int i = 0; i < 6; i++) {
            Hexagon cell2 = this.board2.getCell(this.neighborCols[i], this.neighborRows[i]);
            if (cell2 != null) {
                if (cell2.isVisible()) {
                    for (Goal goal : descriptor.target.getGoals()) {
                        if (goal.getKind() == Goal.GoalKind.CAPTURE) {
                            final GoalCapture goal2 = (GoalCapture) goal;
                            if (goal2.isCaptureCoordinate(cell2.getRow(), cell2.getCol())) {
                                // A scale of the same type as the capture goal is too close
                                // to the capture goal.
                                if (goal2.getScaleKind() == color) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true when any on-board neighbour already holds an initial scale of the given colour.
     * Neighbour visibility is not checked here. It refills the shared neighbour arrays.
     */
    private boolean touchesInitialScale(BoardDescription descriptor, Hexagon cell, ScaleKind color) {
        // Retrieve cell neighborhood.
        boolean r1 = false;

        BasicBoard.fillNeighbors(cell, this.neighborRows, this.neighborCols);
        for (int i = 0; i < 6; i++) {
            final Hexagon cell2 = this.board2.getCell(this.neighborCols[i], this.neighborRows[i]);
            if (cell2 != null) {
                if (descriptor.initialScaleSet.contains(cell2.getRow(), cell2.getCol(), color)) {
                    r1 = true;
                    break;
                }
            }
        }

        return r1;
    }

    /**
     * MathUtils.random(3) returns 0 to 3 inclusive, so each of the four colours has a one-in-four
     * chance; for example, 2 gives BLUE.
     */
    private static ScaleKind randomColor() {
        int index = MathUtils.random(3);
        return index == 0 ? ScaleKind.RED : index == 1 ? ScaleKind.GREEN : index == 2 ? ScaleKind.BLUE : ScaleKind.PINK;
    }

    /**
     * Four independent collect goals of 10 to 20 scales each, so a level asks for 40 to 80
     * coloured scales in total.
     */
    private static void addColorGoals(BoardDescription descriptor) {
        int red = MathUtils.random(10, 20);
        int blue = MathUtils.random(10, 20);
        int green = MathUtils.random(10, 20);
        int pink = MathUtils.random(10, 20);

        descriptor.target.addGoal(new GoalCollect(ScaleKind.RED, red));
        descriptor.target.addGoal(new GoalCollect(ScaleKind.BLUE, blue));
        descriptor.target.addGoal(new GoalCollect(ScaleKind.GREEN, green));
        descriptor.target.addGoal(new GoalCollect(ScaleKind.PINK, pink));
    }

    /**
     * Callers pass row then column, matching the (row, col) order of the pairs stored in
     * placedCells. It is a linear scan.
     */
    private boolean isPlaced(int v0, int v1) {
        for (Pair<Integer, Integer> pair : this.placedCells) {
            if (pair.getFirst().intValue() == v0 && pair.getSecond().intValue() == v1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Draws 0 to 3 restrictions, where 0 places none. No restriction goes next to another
     * restriction or on a position in placedCells, and each new restriction gets a freshly drawn
     * colour.
     */
    private void addRestrictions(BoardDescription descriptor) {
        int restrictions = MathUtils.random(0, 3);
        if (restrictions != 0) {

            TileList tiles = this.board2.tiles;
            TileList tiles2 = new TileList();
            tiles2.addAllTiles(tiles);

            // Shuffle a copy of the board tiles.
            tiles2.tiles.shuffle();

            // Add some restrictions
            ScaleKind color = SceneBoardPractice.randomColor();
            loop2:
            for (Hexagon cell : tiles2) {
                // Hidden cells never receive a restriction.
                if (!cell.isVisible()) {
                    continue;
                }

                boolean add = true;
                BasicBoard.fillNeighbors(cell, this.neighborRows, this.neighborCols);

                // Avoid adding restrictions next to other restrictions
                loop1:
                for (int i = 0; i < 6; i++) {
                    final Hexagon cell2 = this.board2.getCell(this.neighborCols[i], this.neighborRows[i]);
                    if (cell2 != null) {
                        // No restriction around
                        if (descriptor.restriction.contains(cell2.getRow(), cell2.getCol())) {
                            add = false;
                            break loop1;
                        }
                    }
                }

                if (add) {
                    if (this.isPlaced(cell.getRow(), cell.getCol())) {
                        add = false;
                    }
                }

                // Add a restriction
                if (add) {
                    descriptor.restriction.add(cell.getRow(), cell.getCol(), color);
                    // Recorded in placedCells as well, so later restriction candidates skip this
                    // position through isPlaced.
                    this.placedCells.add(new Pair<>(cell.getRow(), cell.getCol()));
                    restrictions--;

                    if (restrictions > 0) {
                        color = SceneBoardPractice.randomColor();
                    }
                    else {
                        break loop2;
                    }
                }
            }
        }
    }

    // ------------------------------------------------------
    // Overrides
    // ------------------------------------------------------

    @Override
    public final boolean isCurrentLevelUnlocked() {
        return false;
    }

    @Override
    public final boolean hasHeroPower() {
        return true;
    }

    @Override
    public final boolean isTutorialMode() {
        return true;
    }

    @Override
    protected final void addButtonSounds() {
        // The active user is dereferenced without a null check, so this expects a user to be
        // logged in; the reload itself is operations.reloadPractice().
        User user = (User) this.hub.userManager.getActiveUser();
        user.getPracticeCount();
        this.operations.reloadPractice();
    }

    @Override
    protected final void activateInput() {
        // Remove the previous board
        if (this.board != null) {
            // The previous board is cleared before a new one is generated, so each activation
            // starts a fresh random level.
            this.clearBoard();
        }

        // createBoardDescription also resizes board2, so grid and board always share dimensions.
        this.board = BoardFactory.buildBoard(this.createBoardDescription());

        if (this.boardView != null) {
            // The old view is detached only if it is still attached, and then it is removed from
            // its stage before a new view replaces it.
            if (this.board.getViews().contains(this.boardView, true)) {
                this.board.detachView(this.boardView);
            }
            this.boardView.remove();
        }
        this.boardView = new BoardView();
        this.board.attachView(this.boardView);
        // The offset of 200 by 200 design units is converted to screen units by SceneScaling.
        this.boardView.setPosition(SceneScaling.scaleX(200.0F), SceneScaling.scaleY(200.0F));
        this.boardView.setHexClickedCallback(this.boardViewCallback);

        // A DEFAULT request adds a red collect goal of 10 on top of the generated goals.
        if (this.requestedLevel == SceneBoardBasicRequestedLevel.DEFAULT) {
            this.board.getTarget().addGoal(new GoalCollect(ScaleKind.RED, 10));
        }
        // The view is shown on the stage registered under "default", which must exist in stages.
        this.stages.get("default").stage.addActor(this.boardView);
    }

    @Override
    public final void showVictory() {
        // Clean up sequences before starting the victory sequence
        this.sequences.clear();
        this.sequences.add(new SequenceWellDone(this), Callback.NOOP, 0.0F);

        // Show only rewards
        final LevelRewardsNoTime rewards = new LevelRewardsNoTime(this);
        // Rewards are computed before the window so it can show them; they are applied only in the
        // callback.
        rewards.compute(this.getUserProfile());

        final Sequence victoryWindow = new SequenceVictoryWindowNoTime(this, rewards);
        // The callback raises the practice count before saving, so the next generated level uses
        // the new tier. It then applies the rewards, saves the profile and finally runs the
        // window.
        this.sequences.add(victoryWindow, new Callback() {
            @Override
            public void run(Object object2) {
                User user = (User) SceneBoardPractice.this.hub.userManager.getActiveUser();

                // Count the finished practice
                user.setPracticeCount(user.getPracticeCount() + 1);

                // Apply the rewards to the user profile
                rewards.apply(SceneBoardPractice.this.getUserProfile());

                // Save the user profile
                SceneBoardPractice.this.hub.userManager.save();

                victoryWindow.execute();
            }
        }, 1.2F);

        // Immediately steps to the next scene.
        this.sequences.add(new SequenceNextSceneCustom(this, "SceneBoardPractice"), Callback.NOOP, 0.0F);

        // Start the sequence
        this.sequences.start();
    }

    @Override
    protected final void returnToLevelSelection() {
        // Leaving practice goes to mode selection, not a level list.
        this.hub.mainScene.setScene("SceneModeSelect");
    }

    @Override
    protected final void saveCurrentLocation() {
        ((User) this.getUserProfile().getActiveUser()).setSavedWhere("SceneBoardPractice");
        // Stores this scene's name in the user profile and persists it.
        this.getUserProfile().save();
    }

    // ------------------------------------------------------
    // Attributes
    // ------------------------------------------------------
    final InputListener keyListener = new InputListener() {
        // Hands the key to the base libGDX InputListener only while both Shift and Ctrl are held;
        // otherwise it returns false, meaning unhandled.
        @Override
        public boolean keyDown(InputEvent event, int keycode) {
            // When shift and control are pressed at the same time
            if (UIUtils.shift() && UIUtils.ctrl()) {
                boolean v = super.keyDown(event, keycode);
                return v;
            }
            else {
                return false;
            }
        }
    };
    /**
     * Scratch arrays for the six neighbours filled by BasicBoard.fillNeighbors. They are
     * overwritten by every neighbour check.
     */
    int[] neighborRows = new int[6];
    int[] neighborCols = new int[6];

    /**
     * Grid used only for tile enumeration and neighbour lookup while the description is built; it
     * is created on first use and then reset.
     */
    BoardGrid board2 = null;
    /**
     * Column count of the most recently generated level.
     */
    int cols;

    // Board positions already used by hidden cells, initial scales or restrictions
    Array<Pair<Integer, Integer>> placedCells = new Array<>();
}

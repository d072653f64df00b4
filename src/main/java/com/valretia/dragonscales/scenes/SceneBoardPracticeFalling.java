/*
 * Generates a random practice level in which each column's first usable tile, scanning from the
 * last row down, starts with a scale, and consecutive scaled columns never share a colour.
 * createBoardDescription resets board3 and then takes exactly one of two paths: it hides up to
 * five cells, or (from falling-practice count 2 onward, on a coin flip) it marks every usable tile
 * past the first two to five in each column as non-playable. Goals use the same tiers as the plain
 * practice scene, driven by the falling count. hideCells, addFallingColors and addNonPlayable
 * share placedCells through isPlaced, and the hide step also uses the neighbour scratch arrays;
 * placedCells is cleared at the start of each level. The overrides build the board and view, and a
 * victory raises the falling count, saves and reopens this scene.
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
 * Practice mode where the lowest free cell of every column starts with a scale.
 */
public class SceneBoardPracticeFalling extends SceneBoardBasic
{

    // ------------------------------------------------------
    // Constructors
    // ------------------------------------------------------

    public SceneBoardPracticeFalling(String name,
                                     IKIApplicationListener listener)
    {
        super(name, listener);
    }

    public SceneBoardPracticeFalling(String name,
                                     IKIApplicationListener listener,
                                     String whereToSave)
    {
        super(name, listener, whereToSave);
    }

    // ------------------------------------------------------
    // Methods
    // ------------------------------------------------------

    /**
     * Returns the user falling practice count, or 1 when
     * there is no user.
     * @return falling practice count of the user.
     */
    public final int getPracticeFallingCount()
    {
        final User user = (User) this.hub.userManager.getActiveUser();
        // The fallback of 1 puts a missing user in the lowest goal tier.
        return user != null ? user.getPracticeFallingCount() : 1;
    }

    /**
     * Creates a playable level.
     * @return playable level created.
     */
    public final BoardDescription createBoardDescription()
    {
        BoardDescription descriptor = BoardDescription.create();

        // Must be cleared first; otherwise positions hidden on the previous level would still
        // block tiles.
        placedCells.clear();

        // Create random board of a random size or reset it.
        int rows = MathUtils.random(10,15);
        // Inclusive ranges, so each side is 10 to 15; cols is also stored in the field.
        cols = MathUtils.random(10,15);
        descriptor.rows = rows;
        descriptor.cols = cols;
        // The grid is reused across levels; it is built once and then resized by reset, columns
        // first.
        if(this.board3 == null)
        {
            // The constructor and reset both take columns first.
            this.board3 = new BoardGrid(descriptor.cols, descriptor.rows);
        }
        else
        {
            this.board3.reset(descriptor.cols, descriptor.rows);
        }

        // Add no_playable cells to the board and sometimes hidden cells too

        descriptor.hidden = new PairSet ();
        descriptor.nonPlayable = new PairSet ();

        // Either hide some cells or, later, add non-playable cells
        boolean hidden = false;
        User user = (User) this.hub.userManager.getActiveUser();
        // The assert only runs under -ea; the ternary below still handles a null user.
        assert user != null;

        int practice1 = user != null ? user.getPracticeFallingCount() : 1;

        // Below a count of 2 the flag stays false, so every early level takes the hide-cells path.
        if(practice1 >= 2)
        {
            hidden = MathUtils.randomBoolean();
        }

        // A false flag hides cells here; a true flag instead selects the non-playable step after
        // the scales are placed.
        if(hidden == false)
        {
            // Zero to five cells, inclusive; zero hides nothing.
            hideCells(descriptor, MathUtils.random(0, 5));
        }

        // Create board requirements
        descriptor.target = new BoardTarget();
        descriptor.initialScaleSet = new ScaleList();
        descriptor.restriction = new ScaleList();

        // Use the default combination
        descriptor.combination = Combination._3;

        // Progress
        final User user2 = (User) this.hub.userManager.getActiveUser();
        // With no active user no goals are generated; activateInput may still add its red goal.
        if (user2 != null)
        {
            int practice = user2 != null ? user2.getPracticeFallingCount() : 1;

            // Add level goals
            {
                // Counts 0 to 2 get one ANY goal, 3 to 39 get four colour goals, and 40 and above
                // pick at random.
                if(practice < 3)
                {
                    SceneBoardPracticeFalling.addAnyGoal(descriptor);
                }
                else if (practice < 10)
                {
                    SceneBoardPracticeFalling.addColorGoals(descriptor);
                }
                else if (practice < 20)
                {
                    SceneBoardPracticeFalling.addColorGoals(descriptor);
                }
                else if (practice < 40)
                {
                    SceneBoardPracticeFalling.addColorGoals(descriptor);
                }
                else
                {
                    // Inclusive 1 to 4: 1 gives the ANY goal and 2 to 4 give colour goals; default
                    // is never reached.
                    int v = MathUtils.random(1,4);
                    switch (v)
                    {
                        case 1:
                            SceneBoardPracticeFalling.addAnyGoal(descriptor);
                            break;
                        case 2:
                            SceneBoardPracticeFalling.addColorGoals(descriptor);
                            break;
                        case 3:
                            SceneBoardPracticeFalling.addColorGoals(descriptor);
                            break;
                        case 4:
                            SceneBoardPracticeFalling.addColorGoals(descriptor);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Runs after hideCells, so hidden positions are already in placedCells and never get a
        // scale.
        addFallingColors(descriptor);

        if(hidden)
        {
            // On this path placedCells is empty, so the tile that received a scale is the first
            // counted in its column and stays playable.
            addNonPlayable(descriptor);
        }

        descriptor.playChainDescription = new PlayChainDescription();
        return descriptor;
    }

    /**
     * One ANY collect goal of 20 to 40 scales.
     */
    private static void addAnyGoal(BoardDescription descriptor)
    {
        final int amount = MathUtils.random(20, 40);
        descriptor.target.addGoal(new GoalCollect(ScaleKind.ANY, amount));
    }

    /**
     * Four independent goals of 10 to 20 scales each, 40 to 80 in total.
     */
    private static void addColorGoals(BoardDescription descriptor)
    {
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
     * Walks a shuffled copy of the tiles and hides visible cells that have no hidden neighbour,
     * until the requested count is reached or the tiles run out. Each hidden cell is recorded in
     * descriptor.hidden and in placedCells.
     */
    private void hideCells(BoardDescription descriptor, int hidden)
    {
        if (hidden != 0)
        {
            TileList tiles = this.board3.tiles;
            TileList tiles2 = new TileList();
            tiles2.addAllTiles(tiles);

            // Shuffle a copy of the board tiles.
            tiles2.tiles.shuffle();

            // Insert a hidden cell on the board if it fits the requirements
            loop2:
            for (Hexagon cell : tiles2)
            {
                if (cell.isVisible())
                {
                    // Check that no neighbor is already hidden
                    boolean v = false;
                    // Refills the shared neighbour arrays for this candidate.
                    BasicBoard.fillNeighbors(cell, this.neighborRows, this.neighborCols);

                    loop1:
                    for (int j = 0; j < 6; j++)
                    {
                        Hexagon cell2 = this.board3.getCell(this.neighborCols[j], this.neighborRows[j]);
                        // Off-board (null) and visible neighbours do not block; only an already
                        // hidden neighbour does.
                        if (cell2 == null || cell2.isVisible())
                        {
                            continue;
                        }

                        // Found evidence that the cell will not be hidden
                        v = true;
                        break loop1;
                    }

                    // Make cells invisible
                    if (!v)
                    {
                        cell.setVisible(false);
                        descriptor.hidden.add(cell.getRow(), cell.getCol());

                        // Keep where the cell has been placed
                        this.placedCells.add(new Pair<>(cell.getRow(), cell.getCol()));

                        hidden--;
                        // Keeps scanning while more cells are requested and stops at zero.
                        if (hidden > 0)
                        {
                            continue;
                        }
                        else
                        {
                            break loop2;
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives one starting scale per column that has a usable tile. lastColor carries over between
     * columns, so each scaled column differs in colour from the previous scaled column.
     */
    private void addFallingColors(BoardDescription descriptor)
    {
        ScaleKind lastColor = ScaleKind.NONE;
        for(int c = 0; c < descriptor.cols; ++c)
        {
            Hexagon tile_v = Hexagon.EMPTY;
            // Scans from the last row toward row 0 and takes the first tile that is not null, not
            // the EMPTY sentinel and not in placedCells.
            for(int r = descriptor.rows-1; r >= 0; --r)
            {
                Hexagon tile = board3.getCell(c, r);
                if(tile != null && tile != Hexagon.EMPTY && !isPlaced(tile.getRow(), tile.getCol()))
                {
                    tile_v = tile;
                    break;
                }
            }

            // A column with no usable tile gets no scale and leaves lastColor unchanged for the
            // next column.
            if(tile_v == Hexagon.EMPTY)
            {
                continue;
            }

            if(lastColor == ScaleKind.NONE)
            {
                // The first scaled column draws uniformly from the four colours.
                int a = MathUtils.random(3);
                if(a == 0)
                {
                    lastColor = ScaleKind.RED;
                }
                else if(a == 1)
                {
                    lastColor = ScaleKind.GREEN;
                }
                else if(a == 2)
                {
                    lastColor = ScaleKind.BLUE;
                }
                else
                {
                    lastColor = ScaleKind.PINK;
                }
            }
            else
            {
                int a = MathUtils.random(3);
                ScaleKind[] colors = new ScaleKind[]
                        {
                                ScaleKind.RED, ScaleKind.GREEN, ScaleKind.BLUE, ScaleKind.PINK
                        };
                // On a clash, the colour just before it in the array is used, wrapping from index
                // 0 to 3. For example, if the last colour was GREEN and a is 1, the result is RED;
                // if the last was RED and a is 0, the result is PINK.
                if(colors[a] == lastColor)
                {
                    if(a-1 < 0)
                    {
                        lastColor = colors[3];
                    }
                    else
                    {
                        lastColor = colors[a-1];
                    }
                }
                else
                {
                    lastColor = colors[a];
                }
            }

            // Scale positions are not added to placedCells.
            descriptor.initialScaleSet.add(tile_v.getRow(), tile_v.getCol(), lastColor);
        }
    }

    /**
     * For each column, keeps the first 2 to 5 usable tiles, counted from the last row, playable
     * and marks every later usable tile non-playable. For example, with 12 usable tiles and a draw
     * of 3, rows 11 to 9 stay playable and rows 8 to 0 become non-playable.
     */
    private void addNonPlayable(BoardDescription descriptor)
    {
        for(int c = 0; c < descriptor.cols; ++c)
        {
            int not_playables = MathUtils.random(2, 5);
            for(int r = descriptor.rows-1; r >= 0; --r)
            {
                Hexagon tile = board3.getCell(c, r);
                // The isPlaced check uses the loop's row and column.
                if(tile != null && tile != Hexagon.EMPTY && !isPlaced(r, c))
                {
                    if(not_playables > 0)
                    {
                        not_playables--;
                    }
                    else
                    {
                        descriptor.nonPlayable.add(r, c);
                    }
                }
            }
        }
    }

    /**
     * Arguments are row then column, matching the stored pairs; it is a linear scan.
     */
    private boolean isPlaced(int v0, int v1)
    {
        for (Pair<Integer, Integer> pair : this.placedCells)
        {
            if (pair.getFirst().intValue() == v0 && pair.getSecond().intValue() == v1)
            {
                return true;
            }
        }

        return false;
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
        // Expects an active user, since it is dereferenced without a null check; the reload is
        // done by operations.reloadPractice().
        User user = (User) this.hub.userManager.getActiveUser();
        user.getPracticeFallingCount();
        this.operations.reloadPractice();
    }

    @Override
    protected final void activateInput() {
        // Remove the previous board
        if (this.board != null) {
            // Clearing first means each activation generates a new random level.
            this.clearBoard();
        }

        this.board = BoardFactory.buildBoard(this.createBoardDescription());

        if (this.boardView != null) {
            // Detaches the old view only if it is still attached, then removes it from its stage.
            if (this.board.getViews().contains(this.boardView, true)) {
                this.board.detachView(this.boardView);
            }
            this.boardView.remove();
        }

        this.boardView = new BoardView();
        this.board.attachView(this.boardView);
        // 200 by 200 design units, converted to screen units by SceneScaling.
        this.boardView.setPosition(SceneScaling.scaleX(200.0F), SceneScaling.scaleY(200.0F));
        this.boardView.setHexClickedCallback(this.boardViewCallback);

        if (this.requestedLevel == SceneBoardBasicRequestedLevel.DEFAULT) {
            // A DEFAULT request adds a red collect goal of 10 on top of the generated goals.
            this.board.getTarget().addGoal(new GoalCollect(ScaleKind.RED, 10));
        }

        // Requires a stage registered under "default".
        this.stages.get("default").stage.addActor(this.boardView);
    }

    @Override
    public final void showVictory() {
        // Clean up sequences before starting the victory sequence
        this.sequences.clear();
        // Clearing first ensures only the victory steps run.
        this.sequences.add(new SequenceWellDone(this), Callback.NOOP, 0.0F);

        // Show only rewards
        final LevelRewardsNoTime rewards = new LevelRewardsNoTime(this);
        // Computed up front so the window can display the rewards; they are applied later in the
        // callback.
        rewards.compute(this.getUserProfile());

        final Sequence victoryWindow = new SequenceVictoryWindowNoTime(this, rewards);
        this.sequences.add(victoryWindow, new Callback()
        {
            @Override
            public void run(Object object2)
            {
                // Raises the falling count before saving, so the reopened scene generates the next
                // tier; then rewards are applied, the profile saved and the window run.
                User user = (User) SceneBoardPracticeFalling.this.hub.userManager.getActiveUser();

                // Count the finished practice
                user.setPracticeFallingCount(user.getPracticeFallingCount() + 1);

                // Apply the rewards to the user profile
                rewards.apply(SceneBoardPracticeFalling.this.getUserProfile());

                // Save the user profile
                SceneBoardPracticeFalling.this.hub.userManager.save();

                victoryWindow.execute();
            }
        }, 1.2F);

        // Immediately steps to the next scene.
        this.sequences.add(new SequenceNextSceneCustom(this, "SceneBoardPracticeFalling"), Callback.NOOP, 0.0F);

        // Start the sequence
        this.sequences.start();
    }

    @Override
    protected final void returnToLevelSelection() {
        // Exiting goes back to mode selection.
        this.hub.mainScene.setScene("SceneModeSelect");
    }

    @Override
    protected final void saveCurrentLocation() {
        ((User) this.getUserProfile().getActiveUser()).setSavedWhere("SceneBoardPracticeFalling");
        // Persists this scene's name in the user profile.
        this.getUserProfile().save();
    }

    // ------------------------------------------------------
    // Attributes
    // ------------------------------------------------------

    final InputListener keyListener = new InputListener()
    {
        // Calls the base libGDX InputListener only while Shift and Ctrl are both held; otherwise
        // it returns false, meaning unhandled.
        @Override
        public boolean keyDown(InputEvent event, int keycode)
        {
            // When shift and control are pressed at the same time
            if (UIUtils.shift() && UIUtils.ctrl())
            {
                boolean v = super.keyDown(event, keycode);
                return v;
            }
            else
            {
                return false;
            }
        }
    };

    /**
     * Scratch arrays for the six neighbours, overwritten on each fillNeighbors call in hideCells.
     */
    int[] neighborRows = new int[6];
    int[] neighborCols = new int[6];

    /**
     * Grid used for tile enumeration and lookups while building the description; it is created
     * once and reset for each level.
     */
    BoardGrid board3 = null;
    /**
     * Column count of the latest generated level.
     */
    int cols;

    // Board positions of hidden cells
    Array<Pair<Integer, Integer>> placedCells = new Array<>();
}

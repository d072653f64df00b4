/*
 * Runs an interactive board editor: it loads a saved BoardState from a fixed directory, builds a
 * live board from it and shows the board, a play-chain sidebar and an overlay on the default
 * stage. Mouse clicks on cells, combined with held keys, change a cell's enabled flag, scale kind
 * and trigger program. Keyboard shortcuts held with shift resize the grid, step the level numbers,
 * reload, save or open an options window. Edits live on the built board's cells until
 * addButtonSounds copies them back into boardData, which activateInput then writes to disk.
 * isReady must run first, because it creates the label and windows that showBoard and the
 * listeners use.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.dragonscales.LevelCards;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.CellGrid;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.GoalCapture;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales.boards.GoalCover;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.ScaleList;
import com.valretia.dragonscales.boards.setup.BoardBuilder;
import com.valretia.dragonscales.boards.setup.BoardState;
import com.valretia.dragonscales.boards.setup.PlayChainType;
import com.valretia.dragonscales.boards.dynamics.BoardDynamics;
import com.valretia.dragonscales.boards.effects.BoardAnchor;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.Overlay;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.Trigger;
import com.valretia.dragonscales.boards.trigger.TriggerList;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.boards.trigger.TriggerRunner;
import com.valretia.dragonscales3.boards.PlayChainViewSimple;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;

import java.util.Iterator;

public class SceneBoardEdit extends StageScene 
{
    /**
     * Maps the first held letter key to a scale kind, checking R, P, O, M, G, B and A in that
     * order; with none of them held it returns NONE, which the click handler treats as clearing
     * the cell. Holding R and G together yields RED because R is tested first.
     */
    private static ScaleKind pressedScaleKind()
    {
        ScaleKind k = null;

        if (Gdx.input.isKeyPressed(Keys.R))
            k = ScaleKind.RED;
        else if (Gdx.input.isKeyPressed(Keys.P))
            k = ScaleKind.PINK;
        else if (Gdx.input.isKeyPressed(Keys.O))
            k = ScaleKind.ORANGE;
        else if (Gdx.input.isKeyPressed(Keys.M))
            k = ScaleKind.MAGENTA;
        else if (Gdx.input.isKeyPressed(Keys.G))
            k = ScaleKind.GREEN;
        else if (Gdx.input.isKeyPressed(Keys.B))
            k = ScaleKind.BLUE;
        else if (Gdx.input.isKeyPressed(Keys.A))
            k = ScaleKind.ANY;
        else
            k = ScaleKind.NONE;

        return k;
    }

	Label infoLabel;
	/**
	 * Filled once in the constructor from every registered program; the triggers list shows names
	 * in this same order, so a list index picks the matching program here.
	 */
	Array<TriggerProgram> triggerPrograms = new Array<TriggerProgram>(TriggerProgram.byName.size);
	
	/**
	 * Upper bounds for the level counters, enforced by nextLevel and nextSubLevel; the previous
	 * methods enforce a lower bound of 1.
	 */
	final int maxLevel = 10;
	final int maxSubLevel = 15;

	/**
	 * State being edited; replaced on each load and rebuilt from the cells by addButtonSounds
	 * before a save.
	 */
	BoardState boardData;

    /**
     * Grid size used for new default boards and for resizing; loadBoard overwrites both from the
     * loaded grid, and the resize methods change them before building a new CellGrid.
     */
    int rows = 7;
    int cols = 7;

    /**
     * One-based numbers shown in the info label; isReady seeds them from the active user's
     * zero-based values plus one.
     */
    int level = 1;
    int subLevel = 1;

    /**
     * The three actors for the current board are kept so showBoard can remove the old ones before
     * adding fresh ones, so repeated loads do not stack views on the stage.
     */
    BoardAnchor boardView = null;
    PlayChainViewSimple sidebar = null;
    Overlay overlay = null;

    TriggerRunner boardEditor = null;

	final FileHandle boardDir = new FileHandle("C:\\projects\\PUIG2\\data\\dscales2\\lv");
		
	/**
	 * Live board built from boardData; click edits change its cells, and boardData only sees them
	 * once addButtonSounds runs.
	 */
	BasicBoard boardGame = null;

	public SceneBoardEdit(String name, IKIApplicationListener listener)
	{
		super(name, listener);

		for (TriggerProgram program : TriggerProgram.byName.values())
			triggerPrograms.add(program);
	}

	private void showBoard(BoardState bd)
	{
        // Label text is level-subLevel followed by the size, for example 3-7 (7x8).
        infoLabel.setText(level + "-" + subLevel + " (" + rows + "x" + cols + ")");

        boardData = bd;

		// A new board is built on every call, so any cell edits not yet folded into boardData are
		// dropped.
		boardGame = BoardBuilder.build(bd);
		
        if (boardView != null)
        	stages.get("default").stage.getRoot().removeActor(boardView);

        if (sidebar != null)
        	stages.get("default").stage.getRoot().removeActor(sidebar);

        if (overlay != null)
        	stages.get("default").stage.getRoot().removeActor(overlay);

        // Set on the class rather than the instance, before the view is constructed from the new
        // board.
        BoardAnchor.useAltHexes = true;

        boardView = new BoardAnchor(boardGame);
        boardView.setPosition(400, 200);

        sidebar = new PlayChainViewSimple();
        sidebar.setPosition(100, 600);

        overlay = new Overlay();
        overlay.setPosition(-300, 450);
        // Links the new overlay to the new board's level; the old overlay has already been removed
        // from the stage.
        boardGame.getLevel().attachView(overlay);

        stages.get("default").stage.addActor(boardView);
        stages.get("default").stage.addActor(sidebar);
        stages.get("default").stage.addActor(overlay);

        boardEditor = new TriggerRunner(boardGame, this);

        // The dynamics object is not stored here; it is only constructed with the board, the view
        // and the runner.
        new BoardDynamics(boardGame, boardView, boardEditor);
	
        // cell clicks edit the board depending on the held modifier key
        boardView.setHexClickCallback(new Callback() {
			@Override
			public void run(Object param) 
			{	
				// Only the first matching held key takes effect, in the order V, D, C, left ctrl,
				// right ctrl, Escape, left alt; with none of them held the click changes nothing.
				Hexagon hex = (Hexagon)param;
                if (Gdx.input.isKeyPressed(Keys.V))
                {
                    // V toggles the cell; addButtonSounds later writes the inverse of this flag
                    // into grid.disabled.
                    hex.setEnabled(!hex.isEnabled());
                }
                else if (Gdx.input.isKeyPressed(Keys.D))
                {
                    // D clears the triggers recorded for this cell and resets its program, leaving
                    // any scale on it in place.
                    boardData.history.clear(hex.getRow(), hex.getCol());
                    hex.setProgram(ProgramKind.defaultProgram);
                }
                else if (Gdx.input.isKeyPressed(Keys.C))
                {
                    // C marks a cover goal cell and records it in history; the goal object itself
                    // is created only when addButtonSounds calls addCoverGoal.
                    hex.setProgram(ProgramKind.coverGoal);

                    boardData.history.clear(hex.getRow(), hex.getCol());
                	boardData.history.add(TriggerProgram.coverGoal, hex.getRow(), hex.getCol());
                }
                else if (Gdx.input.isKeyPressed(Keys.CONTROL_LEFT))
                {
                    // Left ctrl with a colour key makes a capture goal of that colour; left ctrl
                    // alone empties the cell and resets it.
                    ScaleKind k = pressedScaleKind();

                    if (ScaleKind.NONE == k)
                    {
                        hex.removeAll();

                        boardData.history.clear(hex.getRow(), hex.getCol());
                        hex.setProgram(ProgramKind.defaultProgram);
                    }
                    else
                    {
                        hex.setProgram(ProgramKind.captureGoal);

                        boardData.history.clear(hex.getRow(), hex.getCol());
                        boardData.history.add(TriggerProgram.captureGoal, hex.getRow(), hex.getCol());
                        
                        hex.setScaleKind(k);
                    }
                }
                else if (Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT))
                {
                    // Right ctrl with a colour key places a plain scale under the default program;
                    // this branch does not touch history, so triggers recorded for the cell stay
                    // in place.
                    ScaleKind k = pressedScaleKind();
                    
                    if (ScaleKind.NONE == k)
                    {
                        hex.removeAll();

                        boardData.history.clear(hex.getRow(), hex.getCol());
                        hex.setProgram(ProgramKind.defaultProgram);
                    }
                    else
                    {
                        hex.setProgram(ProgramKind.defaultProgram);
                        hex.setScaleKind(k);
                    }
                }
                else if (Gdx.input.isKeyPressed(Keys.ESCAPE))
                {
        			// Escape opens the triggers window with the cell's current program preselected
        			// by name; the choice is only applied by the window's Apply button.
        			selectedCell = hex;
        			if (selectedCell != null)
        			{
        				triggerList.setSelected(selectedCell.getProgramKind().getProgram().getName());
        				
    					triggersWindow.setVisible(true);
        			}
                }
                else if (Gdx.input.isKeyPressed(Keys.ALT_LEFT))
                {
                    // Left alt restricts the cell to the held colour, passing NONE when no colour
                    // key is held.
                    ScaleKind triggerType = pressedScaleKind();
                    hex.restrictTo(triggerType);
                }			
			}
		});
	}

	TextField goalsField;
    SelectBox<String> playChainBox;
    SelectBox<String> combinationBox;

    // rebuilds the board data (layouts, goals, trigger history) from the edited cells
    final void addButtonSounds()
	{
        // Nothing can be rebuilt before a board has been loaded and built.
        if (this.boardData == null || this.boardGame == null)
            return;

        // Both layouts start empty and are refilled from the cells below.
        this.boardData.layout = new ScaleList();
        this.boardData.spareLayout = new ScaleList();

        // A fresh target keeps only the collect goals; capture and cover goals are recreated from
        // the cells, so a goal whose cells were all cleared disappears.
        BoardTarget tgt = new BoardTarget();
        for (Goal g : this.boardData.randomSource.getGoals())
        {
        	if (g.getKind() == Goal.GoalKind.COLLECT)
        		tgt.addGoal(g);
        }
        
        this.boardData.randomSource = tgt;

        // Only playable cells inside the current rows and cols are written back, so after a shrink
        // the cells beyond the new edge are skipped.
        for (Hexagon klCell : this.boardGame.getGrid().getPlayable())
        {
            int ern, eko;
            ern = klCell.getRow();
            eko = klCell.getCol();

            if (ern < this.rows  &&  eko < this.cols)
            {
                // grid.disabled is row-major with width grid.cols: row 2, column 3 of a 7-wide
                // grid lands at index 2*7+3 = 17.
                boardData.grid.disabled[(ern * boardData.grid.cols) + eko] = !(klCell.isEnabled());

                // An occupied default cell becomes a spare layout entry; goal cells take their own
                // branches and never go into spareLayout.
                if (klCell.isOccupied() && klCell.getProgramKind() == ProgramKind.defaultProgram)
                {
                    this.boardData.spareLayout.add(ern, eko, klCell.getScaleKind());
                }
                else if (klCell.getProgramKind() == ProgramKind.captureGoal)
                {
                    GoalCapture tmpGoal = null;

                    // Capture goals are shared per colour: every red capture cell adds its
                    // position to one red goal, which is created on the first red cell found.
                    for (Goal g : this.boardData.randomSource.getGoals())
                    {
                        if (g.getKind() == Goal.GoalKind.CAPTURE)
                        {
                            GoalCapture fg = (GoalCapture)g;
                            if (klCell.getScaleKind() == fg.getScaleKind())
                            {
                                tmpGoal = fg;
                                break;
                            }
                        }
                    }

                    if (tmpGoal == null)
                    {
                        tmpGoal = new GoalCapture(klCell.getScaleKind());
                        this.boardData.randomSource.addGoal(tmpGoal);
                    }

                    assert tmpGoal != null;

                    tmpGoal.at(klCell.getRow(), klCell.getCol());
                }
                else if (klCell.getProgramKind() == ProgramKind.coverGoal)
                {
                	addCoverGoal(klCell);
                }

                // Terrain is recorded independently of the program, so a goal cell can also carry
                // a layout scale.
                if (klCell.hasTerrain())
                {
                    this.boardData.layout.add(klCell.getRow(), klCell.getCol(), klCell.getLayoutScale());
                }
            }
        }
        
        // rebuild trigger history without the goal triggers
        TriggerList newHistory = new TriggerList();
        // Capture and cover triggers are dropped because the goals built above already hold those
        // positions; every other trigger is re-created from its program name.
        for (Trigger t : boardData.history.triggers)
        {
        	if (!t.program.equals(TriggerProgram.captureGoal.getName()) && !t.program.equals(TriggerProgram.coverGoal.getName()))
        		newHistory.add(TriggerProgram.forName(t.program), t.row, t.col);
        }
        
        boardData.history = newHistory;
	}

    /**
     * Creates the board directory if needed, folds the cell edits into boardData and writes it to
     * the file named by LevelCards.getEmptyText(); with no board loaded it writes nothing.
     */
    final void activateInput()
    {
        if (!boardDir.exists())
        {
        	boardDir.mkdirs();
        }
        
        assert boardDir.exists();

        FileHandle boardFile2 = boardDir.child(LevelCards.getEmptyText());

        if (boardData != null && boardGame != null)
        {
            addButtonSounds();

            BoardState.save(boardData, boardFile2);

            System.err.println("SAVED BOARD");
        }
    }
	
	/**
	 * With no file present, a default board is written first: the current rows and cols, one
	 * collect goal of six blue scales, the 3-from-4 chain and the _3 combination. That way the
	 * load below always reads a file.
	 */
	final void loadBoard()
    {
        Gdx.app.log("SceneBoard","readBoard/rows:" + rows);
        Gdx.app.log("SceneBoard","readBoard/boardDir:" + boardDir);
        Gdx.app.log("SceneBoard","readBoard/boardDir.path:" + boardDir.path());

        if (!boardDir.exists())
        {
          boardDir.mkdirs();
        }

        assert boardDir.exists();

        FileHandle boardFile = boardDir.child(LevelCards.getEmptyText());

        if (!boardFile.exists())
        {
        	boardData = new BoardState();
        	boardData.grid = new CellGrid(rows, cols);
        	boardData.randomSource = new BoardTarget().addGoal(new GoalCollect(ScaleKind.BLUE, 6));
        	boardData.chainType = PlayChainType.PLAYCHAIN_3_FROM_4;
        	boardData.colors = Combination._3;
        	boardData.layout = ScaleList.EMPTY;
        	boardData.spareLayout = ScaleList.EMPTY;
        	BoardState.save(boardData, boardFile);
        }

        // Reads from disk even right after writing the default, so boardData is the loaded object
        // rather than the one built above.
        this.boardData = BoardState.load(boardFile);

        showBoard(this.boardData);

        // rows and cols follow the loaded grid, so later resizes start from its real size.
        rows = this.boardData.grid.rows;
        cols = this.boardData.grid.cols;
    }

	/**
	 * Fills the options window from boardData and shows it; nothing changes until the Apply button
	 * is pressed.
	 */
	private void showOptions()
	{
		String goals = "";
		// Collect goals are listed as KIND:count pairs, each followed by a comma, for example
		// BLUE:6, which the Apply listener parses back; String.split drops the trailing empty
		// piece.
		for (Goal g : boardData.randomSource.getGoals())
		{
			if (g.getKind() == Goal.GoalKind.COLLECT)
			{
				GoalCollect collect = (GoalCollect)g;
				goals = goals + collect.getScaleKind() + ":" + collect.getRequiredScaleCount() + ",";
			}
		}
		goalsField.setText(goals);

		PlayChainType type = boardData.chainType;
		// Indices follow the item order set in isReady: 3-from-4 is 0, 4-from-5 is 1, 4-from-6 is
		// 2 and 5-from-6 is 3; any other type shows as 0.
		playChainBox.setSelectedIndex(type == PlayChainType.PLAYCHAIN_4_FROM_5 ? 1 : type == PlayChainType.PLAYCHAIN_4_FROM_6 ? 2 : type == PlayChainType.PLAYCHAIN_5_FROM_6 ? 3 : 0);

		Combination colors = boardData.colors;
		// Combination is matched by length: a length equal to _4's and not to _3's selects index
		// 1, anything else selects index 0.
		combinationBox.setSelectedIndex(colors.length != Combination._3.length && colors.length == Combination._4.length ? 1 : 0);

		optionsWindow.setVisible(true);
	}

	/**
	 * Widens the grid by one column, keeps the disabled flags, then rebuilds boardData from the
	 * cells and shows the result.
	 */
	private void addColumn()
	{
		cols++;
		CellGrid grid = new CellGrid(rows, cols);
		// The old flags are copied row by row, so each one keeps its row and column in the
		// wider array, whose index is row*cols+col.
		for (int r = 0; r < boardData.grid.rows; r++)
			System.arraycopy(boardData.grid.disabled, r * boardData.grid.cols, grid.disabled, r * cols, boardData.grid.cols);
		boardData.grid = grid;
		addButtonSounds();
		showBoard(boardData);
	}

	/**
	 * Narrows the grid by one column, never below one; addButtonSounds then skips cells beyond the
	 * new width.
	 */
	private void removeColumn()
	{
		if (cols > 1)
		{
			cols--;
			CellGrid grid = new CellGrid(rows, cols);
			System.arraycopy(boardData.grid.disabled, 0, grid.disabled, 0, grid.disabled.length);
			boardData.grid = grid;
			addButtonSounds();
			showBoard(boardData);
		}
	}

	/**
	 * Row-major storage means old flags keep their indices when a row is appended: in a 7x7 grid,
	 * row 6 column 6 stays at index 48 in the 8x7 array.
	 */
	private void addRow()
	{
		rows++;
		CellGrid grid = new CellGrid(rows, cols);
		System.arraycopy(boardData.grid.disabled, 0, grid.disabled, 0, boardData.grid.disabled.length);
		boardData.grid = grid;
		addButtonSounds();
		showBoard(boardData);
	}

	/**
	 * Copying the first rows*cols flags keeps rows 0 to rows-1 and drops the last row; the grid
	 * never goes below one row.
	 */
	private void removeRow()
	{
		if (rows > 1)
		{
			rows--;
			CellGrid grid = new CellGrid(rows, cols);
			System.arraycopy(boardData.grid.disabled, 0, grid.disabled, 0, grid.disabled.length);
			boardData.grid = grid;
			addButtonSounds();
			showBoard(boardData);
		}
	}

	/**
	 * Clamps at 1, then reloads the board from disk, dropping edits that were not saved.
	 */
	private void previousLevel()
	{
		level--;
		if (level <= 0)
			level = 1;
		loadBoard();
	}

	/**
	 * Clamps at 1, then reloads the board from disk.
	 */
	private void previousSubLevel()
	{
		subLevel--;
		if (subLevel <= 0)
			subLevel = 1;
		loadBoard();
	}

	/**
	 * Clamps at maxLevel, then reloads the board from disk.
	 */
	private void nextLevel()
	{
		level++;
		if (level > maxLevel)
			level = maxLevel;
		loadBoard();
	}

	/**
	 * Clamps at maxSubLevel, then reloads the board from disk.
	 */
	private void nextSubLevel()
	{
		subLevel++;
		if (subLevel > maxSubLevel)
			subLevel = maxSubLevel;
		loadBoard();
	}

	@Override
	public final void dispose2() 
	{
		
	}

	Window optionsWindow = null;
    
	/**
	 * Builds the whole editor: it loads the board, creates the options and triggers windows
	 * hidden, places the info label and installs the keyboard shortcuts, then returns true.
	 */
	@Override
	public final boolean isReady() 
	{
		  reloadAssets();
		  
		  Label.LabelStyle ls = new Label.LabelStyle();
		  ls.font = new BitmapFont();
		  
		  infoLabel = new Label("", ls);
		  
		  // An active user's zero-based progress picks the starting point, so level 0 with
		  // sub-level 4 becomes 1-5.
		  User user = (User)hub.userManager.getActiveUser();
		  
		  if (user != null)
		  {
			  level = user.getLevel() + 1;
			  subLevel = user.getSubLevel() + 1;
		  }
		
		  // The board is loaded before the windows exist; showBoard only needs infoLabel, which is
		  // created just above.
		  loadBoard();
		  
		  HexMetrics.setCellWidth(39.68f);
		
		 Skin skin = SkinRegistry.getDefaultSkin();
		
		 Window options = new Window("Options", skin);

		 goalsField = new TextField("", skin);
		 
		 options.row();
		 
		 Label goals = new Label("Collect Goals", skin);
		 options.add(goals).width(100).left();
		 options.add(goalsField).width(450);

		 playChainBox = new SelectBox<String>(skin);

		 options.row();
		 
		 playChainBox.setItems(new String[] { PlayChainType.PLAYCHAIN_3_FROM_4.toString(), PlayChainType.PLAYCHAIN_4_FROM_5.toString(), PlayChainType.PLAYCHAIN_4_FROM_6.toString(), PlayChainType.PLAYCHAIN_5_FROM_6.toString() });
		 
		 Label pch = new Label("PlayChain", skin);
		 options.add(pch).width(100).left();
		 options.add(playChainBox).width(450);
		 
		 combinationBox = new SelectBox<String>(skin);
		 
		 options.row();
		 
		 combinationBox.setItems(new String[] { Combination._3.toString(), Combination._4.toString() });
		 
		 Label cmb = new Label("Combination", skin);
		 options.add(cmb).width(100).left();
		 options.add(combinationBox).width(450);

		 TextButton applyButton = new TextButton("Apply & Save", skin);        
		 TextButton cancelButton = new TextButton("Cancel", skin);
		 
		 applyButton.addListener(new InputListener()
		 {
	        @Override
	        public boolean touchDown(InputEvent evt, float arg1, float arg2, int arg3, int mouseButton)
	        {
	        	// Parses comma-separated KIND:count pairs, so RED:4,BLUE:6 gives two collect
	        	// goals; a piece without exactly one colon is ignored.
	        	String text = goalsField.getText();
	        	String[] goals = text.split(",");
	        	Array<GoalCollect> newGoals = new Array<GoalCollect>();
	        	
	        	for (String s : goals)
	        	{
	        		String[] w = s.split(":");
	        		
	        		if (w.length == 2)
	        		{
	        			try
	        			{
	        				ScaleKind k = ScaleKind.valueOf(w[0].trim());
	        				int c = Integer.parseInt(w[1].trim());
	        				newGoals.add(new GoalCollect(k, c));
	        			}
	        			catch (IllegalArgumentException e)
	        			{
	        				// An unknown kind or a bad count aborts the whole apply before any
	        				// goal changes; NumberFormatException extends
	        				// IllegalArgumentException, so both cases land here.
	        				return false;
	        			}
	        		}
	        	}
	        	
	        	// replace collect goals
	        	Iterator<Goal> it = boardData.randomSource.getGoals().iterator();
	        	// Removing through the iterator drops only the collect goals while iterating;
	        	// capture and cover goals stay.
	        	while (it.hasNext())
	        	{
	        		if (it.next().getKind() == Goal.GoalKind.COLLECT)
	        			it.remove();
	        	}
	            
	        	for (GoalCollect g : newGoals)
	        	  boardData.randomSource.addGoal(g);
	        	
	        	int sel = playChainBox.getSelectedIndex();
	        	// Indices map back in the order showOptions uses; an index outside 0 to 3 falls
	        	// back to 3-from-4.
	        	boardData.chainType = sel == 0 ? PlayChainType.PLAYCHAIN_3_FROM_4 : sel == 1 ? PlayChainType.PLAYCHAIN_4_FROM_5 : sel == 2 ? PlayChainType.PLAYCHAIN_4_FROM_6 : sel == 3 ? PlayChainType.PLAYCHAIN_5_FROM_6 : PlayChainType.PLAYCHAIN_3_FROM_4;
	        	
	        	int selc = combinationBox.getSelectedIndex();
	        	boardData.colors = selc == 0 ? Combination._3 : selc == 1 ? Combination._4 : Combination._3;
	        	
	        	// Saves first, then reloads from disk, so the shown board is built from the saved
	        	// file.
	        	activateInput();
	        	
	        	loadBoard();
	        	
	        	optionsWindow.setVisible(false);
	        	
	        	// Returning false means this listener does not receive the matching touchUp.
	        	return false;
	        }
	    });
		 
		 cancelButton.addListener(new InputListener()
		 {
	        @Override
	        public boolean touchDown(InputEvent arg0, float arg1, float arg2, int arg3, int arg4)
	        {
	        	optionsWindow.setVisible(false);
	        	return false;
	        }
	    });

		 options.row().padTop(50);
		 options.add(applyButton).width(140);
		 options.add(cancelButton).width(140);
		 
		 options.setWidth(600);
		 options.setHeight(200);
		 
		 optionsWindow = options;
		 stages.get("default").stage.addActor(optionsWindow);
			
		// Both windows start hidden; showOptions and the Escape click reveal them.
		optionsWindow.setVisible(false);
			
		optionsWindow.setY(150);
			
			Skin skin2 = SkinRegistry.getDefaultSkin();
			
			Window w2 = new Window("Triggers", skin2);
			 
			triggerList = new List<String>(skin2);
				
			w2.row();
	
			Array<String> names = new Array<String>();
			// Names are added in triggerPrograms order, so the index selected later is used
			// directly on triggerPrograms.
			for (TriggerProgram tp : triggerPrograms)
				names.add(tp.getName());
			
			triggerList.setItems(names);
			
			w2.add(triggerList).width(190);
			
			TextButton okButton = new TextButton("Apply", skin2);
			okButton.addListener(new InputListener()
			 {
		        @Override
		        public boolean touchDown(InputEvent evt, float arg1, float arg2, int arg3, int arg4)
		        {
		        	if (selectedCell != null)
		        	{
		        		Hexagon hex = selectedCell;

		        		int selected = triggerList.getSelectedIndex();
	
		                TriggerProgram prog = triggerPrograms.get(selected);
	
		                // The program named DEFAULT resets the cell fully and removes its scales;
		                // any other program is set on the cell and replaces the cell's entries in
		                // history.
		                if (prog.getName().equals("DEFAULT"))
		                {
		                	hex.removeAll();
	
		                    boardData.history.clear(hex.getRow(), hex.getCol());
		                    hex.setProgram(ProgramKind.defaultProgram);
		                }
		                else
		                {
		                    hex.setProgram(ProgramKind.forTrigger(new Trigger(prog, hex.getRow(), hex.getCol())));
	
		                    boardData.history.clear(hex.getRow(), hex.getCol());
		                    boardData.history.add(prog, hex.getRow(), hex.getCol());
		                }
		        	}
		            
		            triggersWindow.setVisible(false);
		        	
		        	return false;
		        }
		    });
	
			TextButton cancel2Button = new TextButton("Close", skin2);
		    cancel2Button.addListener(new InputListener()
			 {
		        @Override
		        public boolean touchDown(InputEvent arg0, float arg1, float arg2, int arg3, int arg4)
		        {
		        	triggersWindow.setVisible(false);
		        	return false;
		        }
		    });
	
			w2.row().padTop(50);
			w2.add(okButton).width(80);
			w2.add(cancel2Button).width(80);
	
			w2.setWidth(400);
		   w2.setHeight(500);
		   
		   triggersWindow = w2;
		   
			stages.get("default").stage.addActor(triggersWindow);
				
			triggersWindow.setVisible(false);
			
			stages.get("default").stage.addActor(infoLabel);
			
			infoLabel.setPosition(100, 150);

			// editor shortcuts: only active with shift held and the options window closed
			stages.get("default").stage.addListener(new InputListener()
			{
				@Override
				public boolean keyDown(InputEvent event, int keycode)
				{
					boolean handled = false;

					// Shortcuts need shift held and are ignored while the options window is
					// visible.
					if (UIUtils.shift() && !optionsWindow.isVisible())
					{
						switch (keycode)
						{
							// Shift+ctrl+arrow resizes the grid: up and down add or remove a row,
							// right and left add or remove a column. Shift+arrow without ctrl is
							// still consumed.
							case Keys.UP:
								if (UIUtils.ctrl())
									addRow();
								return true;
							case Keys.DOWN:
								if (UIUtils.ctrl())
									removeRow();
								return true;
							case Keys.LEFT:
								if (UIUtils.ctrl())
									removeColumn();
								return true;
							case Keys.RIGHT:
								if (UIUtils.ctrl())
									addColumn();
								return true;
							// D and E break instead of returning, so their result comes from the
							// base keyDown below.
							case Keys.D:
								hub.mainScene.setScene("SceneMainMenu");
								break;
							case Keys.E:
								showOptions();
								break;
							case Keys.P:
								hub.mainScene.setScene("SceneBoardReset");
								return true;
							case Keys.R:
								loadBoard();
								return true;
							case Keys.S:
								activateInput();
								return true;
							case Keys.PLUS:
								hub.mainScene.setScene("SceneBoardReset");
								return true;
							// Shift+PageUp and Shift+PageDown step the sub-level, and with ctrl
							// they step the level; both reload the board.
							case Keys.PAGE_UP:
								if (UIUtils.ctrl())
									previousLevel();
								else
									previousSubLevel();
								return true;
							case Keys.PAGE_DOWN:
								if (UIUtils.ctrl())
									nextLevel();
								else
									nextSubLevel();
								return true;
							default:
								break;
						}

						// Unlisted keys, and D and E, return whatever the base
						// InputListener.keyDown gives.
						handled = super.keyDown(event, keycode);
					}

					return handled;
				}
			});
		
		return true;
	}
	
    /**
     * Cell picked by the last Escape click; the triggers Apply button edits this cell until
     * another Escape click replaces it.
     */
    Hexagon selectedCell = null;
    Window triggersWindow = null;
    List<String> triggerList = null;
	
	/**
	 * Unlike capture goals, one cover goal holds every cover cell regardless of colour; it is
	 * created on first use and receives this cell's position.
	 */
	private void addCoverGoal(Hexagon hex)
	{
		GoalCover coverGoal = null;
		
		for (Goal g : boardData.randomSource.getGoals())
		{
			if (g.getKind() == Goal.GoalKind.COVER)
			{
				coverGoal = (GoalCover)g;
				break;
			}
		}
		
		if (coverGoal == null)
		{
			coverGoal = new GoalCover();
			boardData.randomSource.addGoal(coverGoal);
		}
		
		assert coverGoal != null;
		coverGoal.at(hex.getRow(), hex.getCol());
	}
}

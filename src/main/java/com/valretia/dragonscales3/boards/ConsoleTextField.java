/*
 * Provides an in-game command console as a scene2d text field: the constructor wires key handling,
 * Enter submission and a character filter, submit records the trimmed line in a history list, and
 * execute parses it and dispatches on its first word. Up and Down walk that history through a
 * shared index, which submit also advances. Every command acts through the
 * SceneBoardBasicOperations taken from the scene at construction, reaching the board, the scene,
 * the level directory and the active user. Argument errors are logged rather than thrown, so a bad
 * line never leaves the console.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.ai.BoardAnalyzer;
import com.valretia.dragonscales3.ai.InterestingTurk;
import com.valretia.dragonscales3.boards.generator.BoardGenerator;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.boards.builder.BoardFactory;
import com.valretia.dragonscales3.scenes.controllers.SceneBoardBasicOperations;
import com.valretia.dragonscales3.scenes.controllers.Sequence;

import java.util.EnumSet;

public final class ConsoleTextField extends TextField
{
	/**
	 * Every submitted line, trimmed, in submission order; empty lines are stored too, since submit
	 * adds without checking.
	 */
	Array<String> history = new Array<String>();
	/**
	 * Position in history shown by Up and Down; submit moves it one step forward, so after the
	 * first submission into an empty history it is 1, one past the only entry, and the first Up
	 * shows that entry.
	 */
	int historyIndex = 0;
	/**
	 * Taken once from the scene in the constructor; execute reads the board, scene, level
	 * directory and user profile through it on every command.
	 */
	final SceneBoardBasicOperations operations;
	
	public ConsoleTextField(final SceneBoardBasic scene, String text, TextFieldStyle style) 
	{
		super(text, style);
		
		operations = scene.operations;
		
		// Key-down listener for history navigation and line clearing; it returns false, so this
		// listener never marks the event as handled.
		addListener( new InputListener()
		{
		    @Override
		    public boolean keyDown( InputEvent event, int keycode )
		    {
				if ( keycode == Keys.UP )
				{
					// Up steps back and stops at 0: from index 0 it stays 0 and shows the first
					// entry again, and the size check keeps an empty history from being read.
					historyIndex--;
					if (historyIndex < 0)
					{
						historyIndex = 0;
					}
					if (historyIndex < history.size)
					{
						setText(history.get(historyIndex));
					}
				}
				else if ( keycode == Keys.DOWN )
				{
					// Down steps forward and stops at the last entry: with 3 entries and index 2
					// it stays 2. On an empty history the index becomes -1, which the bounds check
					// below skips, and a later Up brings it back to 0.
					historyIndex++;
					if (historyIndex >= history.size)
					{
						historyIndex = history.size-1;
					}
					if (historyIndex < history.size && historyIndex >= 0)
					{
						setText(history.get(historyIndex));
					}
				}
				else if ( keycode == 131 )
				{
					// clears the current input line
					setText("");
				}
		        return false;
		    }
		} );

		
		// Enter arrives here as a typed '\r' or '\n' character and triggers submit, which also
		// empties the field.
		setTextFieldListener( new TextFieldListener()
		{
			public void keyTyped (TextField textField, char key)
			{
				if (key == '\r' || key == '\n')
				{
            		submit();
				}
			}
		});
		
		setTextFieldFilter( new TextFieldFilter()
		{
			@Override
			public boolean acceptChar( TextField textField, char c )
			{
				// console is open if visible
				boolean isOpenConsole = ConsoleTextField.this.isVisible();
				
				// A character is accepted only while Alt is not held and the console is visible;
				// with Shift held only '_' passes, so shifted letters and symbols are dropped,
				// which still lets commands match because the opcode is lowercased anyway.
				boolean accepted = (!UIUtils.shift() || '_'==c) && !UIUtils.alt() && isOpenConsole;
				return accepted;
			}
		});
	}
	
	/**
	 * Reads and trims the text before clearing the field, so execute still receives the command
	 * after setText empties it; the history index moves one step forward on each call.
	 */
	public void submit()
	{
	    // handle input
		String command = text.trim();
		history.add(command);
		historyIndex++;
        setText("");
        execute(command);
	}
	
	public void execute(String command)
	{
		Gdx.app.log("shell", ">>" + command);
		// Splitting on single spaces means repeated spaces yield empty tokens: "resize  3 4" gives
		// four tokens and fails the three-argument check. An empty command splits into one empty
		// string and ends at the unknown-opcode error.
		String [] args = command.split(" ");
		if (args.length == 0)
		{
			// Reached only when the command holds nothing but spaces, e.g. execute(" ") called
			// directly, since submit trims first.
			Gdx.app.error("shell", "Parse error: " + command);
			return;
		}
		else
		{
			// Only the opcode is lowercased; arguments keep their case unless a branch uppercases
			// them.
			String opcode = args[0].toLowerCase();
			if (opcode.equals("info"))
			{
				Gdx.app.debug("boardinfo", String.format("Level: %d, SubLevel: %d",
						operations.scene.currentLevel.level, operations.scene.currentLevel.stage));
				operations.board.dump();
			}
			else if (opcode.equals("resize"))
			{
				// resize takes exactly rows and columns; any exception, from parsing or from the
				// resize itself, is reported as a parse error.
				if (args.length != 3)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					try
					{
						int rows = Integer.parseInt(args[1]);
						int cols = Integer.parseInt(args[2]);
						operations.board.resize(rows, cols);
					}
					catch (Exception ki)
					{
						Gdx.app.error("shell", "Parse error: " + args[0] + " (failed parsing of integer arguments)");
					}
				}
			}
			else if (opcode.equals("write"))
			{
				if (args.length != 3)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					try
					{
						int r = Integer.parseInt(args[1]);
						int c = Integer.parseInt(args[2]);
						// Saving requires an existing level directory; "write 3 5" writes the
						// board to the child file 3-5 and then selects level 3, stage 5 in the
						// scene.
						if (operations.levelDirectory != null && operations.levelDirectory.exists())
						{
							// boards are stored as "<level>-<sublevel>"
							FileHandle handle = operations.levelDirectory.child(r + "-" + c);
							BoardFactory.saveBoard(operations.board, handle);
							Gdx.app.log("shell", "File written to " + handle.path());
							operations.scene.selectLevel(r, c);
						}
						else
						{
							Gdx.app.error("shell", "Command error: write ("
									+ (operations.levelDirectory == null ? "null directory" : "path does not exist:" + operations.levelDirectory.path())
									+ ")");
						}
					}
					catch (Exception ki)
					{
						Gdx.app.error("shell", "Parse error: " + args[0] + " (failed parsing of integer arguments)");
					}
				}
			}
			else if (opcode.equals("read"))
			{
				if (args.length != 3)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					try
					{
						int r = Integer.parseInt(args[1]);
						int c = Integer.parseInt(args[2]);
						// read hands the two integers to loadBoard as level and stage; any
						// exception, from parsing or loading, is logged with its stack trace.
						operations.loadBoard(r, c);
					}
					catch (Exception ki)
					{
						Gdx.app.error("shell", "Parse error: " + args[0] + " (failed parsing of integer arguments)");
						ki.printStackTrace();
					}
				}
			}
			else if (opcode.equals("readproto") || opcode.equals("rp"))
			{
				if (args.length != 3)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					try
					{
						// readproto takes a folder and a file name under the level directory
						// instead of numbers; each path step is checked for existence, and a
						// missing one ends the command with an error before the board is touched.
						String folder = args[1];
						String file = args[2];
						if (operations.levelDirectory != null && operations.levelDirectory.exists())
						{
							FileHandle folderHandle = operations.levelDirectory.child(folder);
							if (!folderHandle.exists())
							{
								Gdx.app.error("shell", "Command error: read (path:" + folderHandle.path() + " does not exist.)");
								return;
							}
							FileHandle fileHandle = folderHandle.child(file);
							if (!fileHandle.exists())
							{
								Gdx.app.error("shell", "Command error: read (path:" + fileHandle.path() + " does not exist.)");
								return;
							}
							// The order is clear the scene, read the description, load it into the
							// board, then reload the scene; if reading throws, the scene has
							// already been cleared and the exception is logged by the catch below.
							operations.scene.clearBoard();
							BoardDescription description = BoardDescription.read(fileHandle);
							operations.board.load(description);
							operations.scene.reloadBoard();
							Gdx.app.log("shell", "Board read from " + fileHandle.path());
							// reset the scene state for the loaded board
							operations.scene.boardFX.reset();
							// A board read this way belongs to no level, so the scene is set to
							// level 0, sublevel 0 (selectLevel clamps it to 1-1).
							operations.scene.selectLevel(0, 0);
							// The board UI and the hero power deck may be absent, so each is
							// refreshed only when present.
							if (operations.scene.boardUI != null)
							{
								// refreshes level info, coins, stars, score, goals and badges
								operations.scene.boardUI.refreshBoard();
							}
							if (operations.scene.heroPowerDeck != null)
							{
								operations.scene.heroPowerDeck.refreshPowers();
							}
							Sequence.dismissAll();
						}
						else
						{
							Gdx.app.error("shell", "Command error: read ("
									+ (operations.levelDirectory == null ? "null directory" : "path does not exist:" + operations.levelDirectory.path())
									+ ")");
						}
					}
					catch (Exception ki)
					{
						Gdx.app.error("shell", "Parse error: " + args[0] + " (failed parsing of integer arguments)");
						ki.printStackTrace();
					}
				}
			}
			else if (opcode.equals("restart"))
			{
				operations.reloadLevel();
			}
			else if (opcode.equals("row+"))
			{
				if (args.length != 1)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					// row+, row-, col+ and col- take no arguments and resize by one from the
					// current size, e.g. a 7x6 board becomes 8x6 with row+; the new size is passed
					// to resize as computed, with no bounds applied here.
					int rows = operations.board.getRows()+1;
					int cols = operations.board.getCols();
					operations.board.resize(rows, cols);
				}
			}
			else if (opcode.equals("row-"))
			{
				if (args.length != 1)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					int rows = operations.board.getRows()-1;
					int cols = operations.board.getCols();
					operations.board.resize(rows, cols);
				}
			}
			else if (opcode.equals("col+"))
			{
				if (args.length != 1)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					int rows = operations.board.getRows();
					int cols = operations.board.getCols()+1;
					operations.board.resize(rows, cols);
				}
			}
			else if (opcode.equals("col-"))
			{
				if (args.length != 1)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					int rows = operations.board.getRows();
					int cols = operations.board.getCols()-1;
					operations.board.resize(rows, cols);
				}
			}
			else if (opcode.equals("level+"))
			{
				if (args.length != 1)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					// The level is clamped to 1..20 before loading, so level+ at level 20 reloads
					// level 20 with the same stage.
					operations.scene.currentLevel.level = MathUtils.clamp(operations.scene.currentLevel.level+1, 1, 20);
					operations.loadBoard(operations.scene.currentLevel.level, operations.scene.currentLevel.stage);
				}
			}
			else if (opcode.equals("level-"))
			{
				if (args.length != 1)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					// level- at level 1 stays at 1 and reloads it; the stage is kept in both
					// directions.
					operations.scene.currentLevel.level = MathUtils.clamp(operations.scene.currentLevel.level-1, 1, 20);
					operations.loadBoard(operations.scene.currentLevel.level, operations.scene.currentLevel.stage );
				}
			}
			else if (opcode.equals("sublevel+"))
			{
				if (args.length != 1)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					// The stage advances only below level 20 and is clamped to 1..8, so at level
					// 20 or at stage 8 the current board is reloaded unchanged.
					int previousValue = operations.scene.currentLevel.level;
					if (operations.scene.currentLevel.level < 20)
					{
						operations.scene.currentLevel.stage =  MathUtils.clamp(operations.scene.currentLevel.stage+1, 1, 8);
					}
					operations.loadBoard(previousValue, operations.scene.currentLevel.stage );
				}
			}
			else if (opcode.equals("sublevel-"))
			{
				if (args.length != 1)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					int previousValue = operations.scene.currentLevel.level;
					// sublevel- has no level check: the stage drops and stops at 1, so at stage 1
					// the same board reloads.
					operations.scene.currentLevel.stage =  MathUtils.clamp(operations.scene.currentLevel.stage-1, 1, 8);
					operations.loadBoard(previousValue, operations.scene.currentLevel.stage );
				}
			}
			else if (opcode.equals("play") || opcode.equals("p"))
			{
				try
				{
					// play has no argument-count check; a missing coordinate throws while indexing
					// args and is reported through the catch as a parse error.
					int r = Integer.parseInt(args[1]);
					int c = Integer.parseInt(args[2]);
					Hexagon hexagon = operations.board.getHexagon(r, c);
					// Both the shared EMPTY hexagon and null count as no cell, and an existing
					// cell is played only if the board allows play there.
					if (Hexagon.EMPTY == hexagon || null == hexagon)
					{
						Gdx.app.error("operations", "Null hexagon at "+r+","+c);
					}
					else if (!operations.board.canPlayHere(hexagon))
					{
						Gdx.app.error("operations", "Play not allowed for hexagon at "+r+","+c);
					}
					else
					{
						operations.board.playHexagon(hexagon);
					}
				}
				catch (Exception ki)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (failed parsing of integer arguments)");
					ki.printStackTrace();
				}
			}
			else if (opcode.equals("nextchain"))
			{
				if (args.length != 1)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					// Drops the current chain and then generates the next one.
					operations.board.cancelChain();
					operations.board.advance();
				}
			}
			else if (opcode.equals("cancelplay") || opcode.equals("c"))
			{
				if (args.length != 1)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					operations.board.cancelChain();
				}				
			}
			else if (opcode.equals("gen"))
			{
				try
				{
					// Arguments are optional and positional: level (default 0), capture flag
					// (default 1), collect flag (default 0), cover flag (default 0). A flag is on
					// when nonzero, e.g. "gen 4 0 1 1" builds level 4 with Collect and Cover but
					// no Capture, and plain "gen" gives level 0 with Capture only.
					int level = args.length > 1 ? Integer.parseInt( args[1] ) : 0;
					int c = args.length > 2 ? Integer.parseInt( args[2] ) : 1;
					int col = args.length > 3 ? Integer.parseInt( args[3] ) : 0;
					int cov = args.length > 4 ? Integer.parseInt( args[4] ) : 0;
					BoardGenerator generator = new BoardGenerator( operations.board );
					EnumSet<BoardGenerator.FillMode> fillModes = EnumSet.noneOf( BoardGenerator.FillMode.class );
					if ( col != 0 )  { fillModes.add( BoardGenerator.FillMode.Collect ); }
					if (   c != 0 )  { fillModes.add( BoardGenerator.FillMode.Capture ); }
					if ( cov != 0 ) { fillModes.add( BoardGenerator.FillMode.Cover ); }
					
					// The scene is cleared first; the generator then picks a size, resizes and
					// resets the board, clears its placed record and runs the fill steps in this
					// fixed order, ending with the play chain, before its description is loaded
					// into the board.
					operations.scene.clearBoard();
					generator.preset = BoardGenerator.Settings.DEFAULT;
					generator.level = level;
					generator.randomizeSize();
					generator.board.resize( generator.description.rows, generator.description.cols );
					generator.board.resetHexagons();
					generator.placed.clear();
					generator.addHiddenCells();
					generator.addInitialScales();
					generator.addRestrictions();
					generator.setTriggers();
					generator.setCombination();
					generator.addGoals( fillModes );
					generator.setPlayChain();
					generator.board.load( generator.description );
					// the generated board must match its description
					assert generator.description.equals( BoardDescription.create( generator.board ) );
					// The assertion above is evaluated only when the JVM runs with assertions
					// enabled; the scene is reloaded either way.
					operations.scene.reloadBoard();
				}
				catch (Exception ki)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (failed parsing of integer arguments)");
					ki.printStackTrace();
				}
			}
			else if ( opcode.equals("turk") )
			{
				operations.applyModifiers();
			}
			else if ( opcode.equals("turkall") )
			{
				operations.applyModifiers();
			}
			else if ( opcode.equals("turkeval") )
			{
				// turkeval needs six integers, three row and column pairs naming the hexagons of a
				// chain; a fresh evaluator indexes its plans on the current board before scoring
				// that chain, and the score is only logged.
				if (args.length != 7)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					try
					{
						int r1 = Integer.parseInt(args[1]);
						int c1 = Integer.parseInt(args[2]);
						int r2 = Integer.parseInt(args[3]);
						int c2 = Integer.parseInt(args[4]);
						int r3 = Integer.parseInt(args[5]);
						int c3 = Integer.parseInt(args[6]);
						InterestingTurk it = new InterestingTurk( operations.board );
						it.indexPlans();
						int score = it.evaluateMove(
								operations.board.getHexagon(r1, c1), 
								operations.board.getHexagon(r2, c2), 
								operations.board.getHexagon(r3, c3));
						Gdx.app.log( SceneBoardBasicOperations.class.getSimpleName(), "Chain evaluation: " + score );
					}
					catch (Exception ki)
					{
						Gdx.app.error("shell", "Parse error: " + args[0] + " (failed parsing of integer arguments)");
						ki.printStackTrace();
					}
				}
			}
			else if (opcode.equals("turklab"))
			{
				// With no arguments the analysis runs with 60, 60 and 5; otherwise exactly three
				// integers replace them in the same order.
				if (args.length == 1)
				{
					// use default params
					BoardAnalyzer analyzer = new BoardAnalyzer( operations.levelDirectory );
					analyzer.runAnalysis( 60, 60, 5 );
				}
				else if (args.length != 4)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					try
					{
						int b1 = Integer.parseInt(args[1]);
						int b2 = Integer.parseInt(args[2]);
						int e = Integer.parseInt(args[3]);
						
						BoardAnalyzer analyzer = new BoardAnalyzer( operations.levelDirectory );
						analyzer.runAnalysis( b1, b2, e );
					}
					catch (Exception ki)
					{
						Gdx.app.error("shell", "Parse error: " + args[0] + " (failed parsing of integer arguments)");
						ki.printStackTrace();
					}
				}
			}
			else if ( opcode.equals("goedit") )
			{
				operations.scene.switchToEditMode();
			}
			else if ( opcode.equals("goplay") )
			{
				operations.scene.resetToPlayMode();
			}
			else if ( opcode.equals("mode") )
			{
				// mode with no argument sets board kind 0, and one integer argument sets that
				// kind.
				if (args.length == 1)
				{
					operations.setBoardKind( 0 );
				}
				else if (args.length != 2)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else try
				{
					int kind = Integer.parseInt(args[1]);
					operations.setBoardKind( kind );
	
				}
				catch (Exception ki)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (failed parsing of integer arguments)");
					ki.printStackTrace();
				}
			}
			else if ( opcode.equals("chainscale") )
			{
				if (args.length != 3)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else try
				{
					int index = Integer.parseInt(args[1]);
					String sk = args[2];
					String kindName = sk.toUpperCase();
					// The slot index is clamped into the chain: with 4 slots, index 9 becomes 3
					// and -2 becomes 0.
					int clampedIndex = MathUtils.clamp(index, 0, operations.board.getPlayChain().getSlotCount() - 1);
					ScaleKind kind = ScaleKind.NONE;
					try
					{
						// The kind name is uppercased and looked up by enum constant name; an
						// unknown name makes valueOf throw, which is logged and ends the command
						// without changing the chain.
						kind = ScaleKind.valueOf(kindName);
					}
					catch (Exception ex)
					{
						Gdx.app.log( SceneBoardBasicOperations.class.getSimpleName(), "playChainScale could not find scale kind: " + kindName );
						return;
					}
					assert ScaleKind.NONE != kind;
					operations.board.getPlayChain().setSet(clampedIndex, kind);
				}
				catch (Exception ki)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (failed parsing of integer arguments)");
					ki.printStackTrace();
				}
			}
			else if ( opcode.equals("chainitem") )
			{
				if (args.length != 3)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else try
				{
					int index = Integer.parseInt(args[1]);
					int item  = Integer.parseInt(args[2]);
					// The slot index is clamped the same way as for chainscale, and the item
					// number selects a RewardKind by its position in the enum.
					int clampedIndex = MathUtils.clamp(index, 0, operations.board.getPlayChain().getSlotCount() - 1);
					// out-of-range item ids fall back to None
					RewardKind itemKind = item > 0 && item < RewardKind.values().length ? RewardKind.values()[item] : RewardKind.None;
					operations.board.getPlayChain().setReward(clampedIndex, itemKind);
				}
				catch (Exception ki)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (failed parsing of integer arguments)");
					ki.printStackTrace();
				}
			}
			else if ( opcode.equals("sequence") || opcode.equals("seq") )
			{
				if (args.length != 2)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					operations.runSequence( args[1] );
				}
			}
			else if ( opcode.equals("atlasc") )
			{
				if (args.length != 2)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					SceneBoardBasicOperations.compileAtlas( args[1] );
				}
			}
			else if ( opcode.equals("trigger") )
			{
				if (args.length != 2)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					// trigger and power uppercase their single argument before passing it on,
					// while sequence and atlasc pass theirs unchanged.
					operations.runTriggerProgram( args[1].toUpperCase() );
				}
			}
			else if ( opcode.equals("power") )
			{
				if (args.length != 2)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					operations.usePower( args[1].toUpperCase() );
				}
			}
			else if ( opcode.equals("victory") )
			{
				operations.scene.showVictory();
			}
			else if ( opcode.equals("coins") )
			{
				if (args.length != 2)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else try
				{
					// add coins to the user
					int amount = Integer.parseInt( args[1] );
					((User) operations.scene.getUserProfile().getActiveUser()).addCoins( amount );
					// Only a malformed number is caught here; the coin display is updated after
					// the user's total changes.
					operations.scene.boardUI.updateCoins();
				}
				catch (NumberFormatException ki)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (failed parsing of integer arguments)");
				}
			}
			else if ( opcode.equals("saveall") )
			{
				operations.scene.getUserProfile().save();
			}
			else if ( opcode.equals("stars") )
			{
				if (args.length != 2 && args.length != 4)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					// Level and value default to -1 and stay -1 when only the sub-command is given
					// or when parsing fails, which only prints a stack trace; SET, UNSET and ADDQ
					// then receive -1.
					int lvl = -1, stars = -1;
					if (args.length == 4)
					{
						try
						{
							lvl = Integer.parseInt( args[2] );
							stars = Integer.parseInt( args[3] );
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
					
					String op = args[1];
					User user = (User) operations.scene.getUserProfile().getActiveUser();
					// Sub-commands match case-insensitively, and an unknown one does nothing.
					if (op.toUpperCase().equals("INFO"))
					{
						user.dumpStars();
					}
					else if (op.toUpperCase().equals("SET"))
					{
						user.setCapturedStar(lvl, stars);
					}
					else if (op.toUpperCase().equals("UNSET"))
					{
						user.unsetCapturedStar(lvl, stars);
					}
					else if (op.toUpperCase().equals("ALL"))
					{
						user.dumpAllStarsRegistered();
					}
					else if (op.toUpperCase().equals("QUEUE"))
					{
						user.dumpAllStarsQueued();
					}
					else if (op.toUpperCase().equals("ADDQ"))
					{
						user.addStarQueued(lvl, stars);
					}
					else if (op.toUpperCase().equals("CLEARQ"))
					{
						user.clearStarsQueued();
					}
				}
			}
			else if ( opcode.equals("badges") )
			{
				if (args.length != 2 && args.length != 4)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					// Same argument scheme as stars: the badge number is turned into a BadgeType
					// through fromCode, and a missing or unparsable pair leaves both values at -1.
					int lvl = -1, badge = -1;
					if (args.length == 4)
					{
						try
						{
							lvl = Integer.parseInt( args[2] );
							badge = Integer.parseInt( args[3] );
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
					
					String op = args[1];
					User user = (User) operations.scene.getUserProfile().getActiveUser();
					if (op.toUpperCase().equals("INFO"))
					{
						user.dumpBadges();
					}
					else if (op.toUpperCase().equals("SET"))
					{
						user.setBadge(lvl, User.BadgeType.fromCode(badge), true);
					}
					else if (op.toUpperCase().equals("UNSET"))
					{
						user.setBadge(lvl, User.BadgeType.fromCode(badge), false);
					}
					else if (op.toUpperCase().equals("QUEUE"))
					{
						user.dumpAllBadgesQueued();
					}
					else if (op.toUpperCase().equals("ADDQ"))
					{
						user.addBadgeQueued(lvl, User.BadgeType.fromCode(badge));
					}
					else if (op.toUpperCase().equals("CLEARQ"))
					{
						user.clearBadgesQueued();
					}
					else if (op.toUpperCase().equals("ASSIGN"))
					{
						// ASSIGN changes no user data and only refreshes the board UI.
						operations.scene.boardUI.refreshBoard();
					}
				}
			}
			else if ( opcode.equals("talk") )
			{
				if (args.length != 2)
				{
					Gdx.app.error("shell", "Parse error: " + args[0] + " (wrong arguments)");
				}
				else
				{
					String op = args[1];
					User user = (User) operations.scene.getUserProfile().getActiveUser();
					// talk takes one sub-command: INFO dumps the dragon talk state, SET and UNSET
					// switch its availability, and anything else is ignored.
					if (op.toUpperCase().equals("INFO"))
					{
						user.dumpDragonTalk();
					}
					else if (op.toUpperCase().equals("SET"))
					{
						user.setDragonTalkAvailable(true);
					}
					else if (op.toUpperCase().equals("UNSET"))
					{
						user.setDragonTalkAvailable(false);
					}
				}
			}
			else if (opcode.equals("stalledfill") || opcode.equals("sf"))
			{
				operations.updateHexes();
			}
			else if (opcode.equals("xyz"))
			{
				// just for testing!
				Hexagon scaleHex = operations.board.getHexagon(1,3);
				System.err.println(scaleHex.getScaleKind() + ", isTaken: " + scaleHex.isOccupied() + ", kind: " + scaleHex.getProgramKind());
				if (scaleHex.getScaleKind() != null)
				{
					System.err.println(scaleHex.getScaleKind().name());
				}
				operations.board.dump();
			}
            else
            {
            	Gdx.app.error("shell", "Parse error: " + command + " (unknown opcode: "+opcode+")");
            }
		}
	}
}

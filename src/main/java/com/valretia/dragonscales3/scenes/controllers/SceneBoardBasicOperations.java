/*
 * Drives a board scene from a shell: loading level descriptions from a directory, rebuilding
 * practice boards, launching named sequences, running the solver or a trigger program, refilling
 * hexagons with scale kinds, simulating power clicks and packing texture atlases. loadBoard and
 * reloadPractice follow the same order: clear the scene, load a description into the board, reload
 * the scene, reset stats, UI and effects, dismiss open sequences, then run "zoom" followed by
 * "start". The board is read from the scene once, in the constructor. updateHexes and
 * collectConnected share the connectedHexes, shuffledItems and neighbour arrays as scratch state.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.SceneBoardPractice;
import com.valretia.dragonscales.scenes.SceneBoardPracticeFalling;
import com.valretia.dragonscales.scenes.SceneBoardTutorial1_1;
import com.valretia.dragonscales.scenes.SceneBoardTutorial1_2;
import com.valretia.dragonscales.scenes.SceneBoardTutorial1_3;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.ai.InterestingTurk;
import com.valretia.dragonscales3.ai.Solver;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.scenes.HeroPowerDeck;
import com.valretia.dragonscales3.scenes.LevelRewards;
import com.valretia.dragonscales3.scenes.specifics.SceneSpecifics;
import com.valretia.osiki.assets.registry.AtlasPacker;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.Pair;

/** Operations on the SceneBoardBasic. */
public class SceneBoardBasicOperations
{
    /** The scene affected by operations. */
    public final SceneBoardBasic scene;
    
    /** The level directory, or null if the level directory has not been configured. */
    public final FileHandle levelDirectory;
    
    /** The board in use. */
    public final BasicBoard board;
    
    /**
     * levelDirectory may be null; loadBoard then only logs an error and changes nothing.
     */
    public SceneBoardBasicOperations(SceneBoardBasic scene, FileHandle levelDirectory)
    {
        this.scene = scene;
        this.levelDirectory = levelDirectory;
        this.board = scene.board;
    }

    /** Reload current board from disk. */
    public final void reloadLevel ()
    {
        // Reads the same "level-stage" file again; tutorial scenes still get their fixed file.
        loadBoard( scene.currentLevel.level, scene.currentLevel.stage );
    }

    /**
     * Zero selects the classic handler and any other value, negative ones included, selects
     * falling; the two conditions exclude each other, so exactly one handler is set.
     */
    public final void setBoardKind (int a)
    {
        // set board callback handler and command handler for falling rocks
        if (a == 0)    scene.setCallbackHandler(BoardCallbackHandler.Kind.Classic);
        if (a != 0)    scene.setCallbackHandler(BoardCallbackHandler.Kind.Falling);
    }

    /** Load a board from disk. */
    public final void loadBoard (int arg, int arg2)
    {
        // Returning before clearBoard keeps the current board on screen.
        if (this.levelDirectory == null)
        {
            Gdx.app.error("shell", "Command error: read ("+(this.levelDirectory==null?"null directory" : "path does not exist:"+this.levelDirectory.path())+")");
            return;
        }

        boolean fullReset = false;
        // The file name joins level and stage with a dash, so level 3, stage 2 reads "3-2".
        FileHandle boardPath = this.levelDirectory.child(arg+"-"+arg2);

        // Tutorial scenes ignore the numbers and read their own fixed file; fullReset then makes
        // refreshBoardState run after the UI refresh below.
        if (scene instanceof SceneBoardTutorial1_1)
        {
            boardPath = this.levelDirectory.child("t-1");
            fullReset = true;
        }
        else if (scene instanceof SceneBoardTutorial1_2)
        {
            boardPath = this.levelDirectory.child("t-2");
            fullReset = true;
        }
        else if (scene instanceof SceneBoardTutorial1_3)
        {
            boardPath = this.levelDirectory.child("t-3");
            fullReset = true;
        }

        // A missing description leaves the old board as it is.
        if (!boardPath.exists()) {
            Gdx.app.error("shell", "Command error: read (path:" + boardPath.path() + " does not exist.)");
            return;
        }
        // The scene is cleared before the board takes the new description, and reloadBoard then
        // rebuilds the scene from the loaded board.
        scene.clearBoard();
        BoardDescription bd = BoardDescription.read(boardPath);
        board.load(bd);
        scene.reloadBoard();
        Gdx.app.log("shell", "Board read from " + boardPath.path());

        // Stats are cleared and the requested level and stage recorded, even for tutorials whose
        // file name ignores those numbers.
        scene.levelStats.reset();
        scene.selectLevel(arg, arg2);
        scene.heroPowerDeck.animateAssignedPowers();

        // boardUI and boardFX may be absent, so each is checked before use.
        if (scene.boardUI != null)
        {
            scene.boardUI.refreshBoard();
            scene.boardUI .updateCoins();
        }

        if (fullReset)
        {
            scene.refreshBoardState();
        }

        if (scene.boardFX!=null)  scene.boardFX .reset();
        if (scene.heroPowerDeck != null)
        {
            scene.heroPowerDeck.animateAssignedPowers();
            scene. heroPowerDeck.show();
        }

        // Sequences still open are dismissed first, then zoom and start are launched in that
        // order.
        Sequence.dismissAll();
        runSequence("zoom");
        runSequence("start");
    }

    /** For easier testing in shell: run a sequence directly. */
    public final void runSequence(String sequenceName)
    {
        // Names are matched exactly and case-sensitively; "wd" is a short form of "welldone", and
        // an unknown name does nothing.
        if (sequenceName.equals("welldone") || sequenceName.equals("wd"))
        {
            new SequenceWellDone(scene).executeThen(Callback.NOOP);
            return;
        }
        if (sequenceName.equals("zoom"))
        {
            // Scenes whose specifics use custom goals zoom with a vertical offset of scaleY(-50),
            // others with the plain zoom; SceneSpecifics.initialize runs when the zoom finishes,
            // if specifics are set.
            Sequence zoomIn = (scene.specifics.usesCustomGoals()) ? new SequenceZoomOffset(scene, SceneScaling.scaleY(-50)) : new SequenceZoom(scene);

            zoomIn.executeThen(new Callback() { public void run(Object arg) {
                if (scene.specifics != null)  SceneSpecifics.initialize();
            }});
            return; 
        }
        if (sequenceName.equals("start"))
        {
            // Touch on the board view is turned off for the start sequence, and scene.onEnter runs
            // once it completes.
            scene.boardView.disableTouch();
            new SequenceStart(scene).executeThen(new Callback() { public void run(Object arg) {
            	scene.onEnter();
            }});
            return; 
        }
        if (sequenceName.equals("victory"))
        {
            // Rewards are computed and applied to the user profile before the window is built, so
            // the profile already holds them while the window is shown.
            LevelRewards rewards = new LevelRewards(scene);
            rewards.compute( scene.getUserProfile() );
            rewards.apply( scene.getUserProfile() );
            final Sequence sequence = new SequenceVictoryWindow(scene, rewards);
            // On completion, the same sequence object is executed again.
            sequence.executeThen(new Callback() { public void run(Object arg) {
                sequence.execute();
            }});
            return; 
        }
        if (sequenceName.equals("stalled"))
        {
            final Sequence sequence = new SequenceStalledWindow(scene);
            sequence.executeThen(new Callback() { public void run(Object arg) {
                // For a stalled board, the current level and stage are reloaded from disk before
                // the window sequence runs again.
                loadBoard(scene.currentLevel.level, scene.currentLevel.stage);
                sequence.execute();
            }});
            return; 
        }
        if (sequenceName.equals("next"))
        {
            final Sequence sequence = new SequenceNextScene(scene);
            sequence.executeThen(new Callback() { public void run(Object arg) {
                sequence.execute();
            }});
            return; 
        }
        if (sequenceName.equals("playchainexhausted"))
        {
            Sequence sequence = new SequencePlayChainExhausted(scene);
            sequence.executeThen(Callback.NOOP);
            return; 
        }
        if (sequenceName.equals("flooded"))
        {
            Sequence sequence = new SequenceFloodBoardOverflow(scene);
            sequence.executeThen(Callback.NOOP);
            return; 
        }
        if (sequenceName.equals("dragontalk"))
        {
            Sequence sequence = new SequenceCharacterDragonTalk(scene, "imgDragonTalk");
            sequence.executeThen(Callback.NOOP);
            return; 
        }
        if (sequenceName.equals("enemytalk"))
        {
            Sequence sequence = new SequenceCharacterEnemyTalk(scene);
            sequence.executeThen(Callback.NOOP);
            return; 
        }
        if (sequenceName.equals("gotbadge"))
        {
            Sequence sequence = new SequenceGotBadge(scene, new Pair<Integer,Integer>(20,0));
            sequence.executeThen(Callback.NOOP);
            return; 
        }
    }

    /** Reload the board described by the practice scene. */
    public final void reloadPractice ()
    {
        // The description is built by the scene instead of read from disk; a scene that is neither
        // practice type fails the cast with a ClassCastException. selectLevel is not called, so
        // the recorded level stays as it was.
        scene.clearBoard();
        BoardDescription bd = (scene instanceof SceneBoardPractice) ?
                ((SceneBoardPractice)scene).createBoardDescription() :
                ((SceneBoardPracticeFalling)scene).createBoardDescription();
        board.load(bd);
        scene.reloadBoard();
        scene.levelStats.reset();
        scene.heroPowerDeck.animateAssignedPowers();

        if (scene.boardUI != null)
        {
            scene.boardUI.refreshBoard();
            scene.boardUI .updateCoins();
        }
        if (scene.boardFX!=null)  scene.boardFX .reset();
        if (scene.heroPowerDeck != null)
        {
            scene.heroPowerDeck.animateAssignedPowers();
            scene. heroPowerDeck.show();
        }

        Sequence.dismissAll();
        runSequence("zoom");
        runSequence("start");
    }

    /** Run the solver on the board. */
    public final void applyModifiers ()
    {
        // The solver steps must run in this order: index the plans, choose one, then apply it to
        // the board.
        Solver solver = new InterestingTurk(board);
        solver.indexPlans();
        solver.choosePlan();
        solver.applyPlan();
    }

    /** Run a trigger program from the shell (on the first hexagon found with the program). */
    public final void runTriggerProgram (String triggerName)
    {
    	// Linear scan; the first hexagon whose program name matches wins, and no match runs
    	// nothing.
    	Hexagon triggerHex = null;
    	for (Hexagon hex : board.getHexagonList()) {
    		if (hex.getProgramKind().getProgram().getName().equals(triggerName))
    		{
    			triggerHex = hex;
    			break;
    		}
    	}

        if (triggerHex != null)
            new TriggerProgramEvaluator(board, triggerHex).run();
    }

    // VISUALS
    
    public Array<ScaleKind> shuffledItems = new Array<ScaleKind>();
    /**
     * Holds the run of connected hexagons built by collectConnected and freed by updateHexes.
     */
    public Array<Hexagon> connectedHexes = new Array<Hexagon>();
    
    /**
     * One column and row per side of a hexagon, filled by fillNeighbors in updateHexes.
     */
    public final int[] neighbourCols = new int[6], neighbourRows = new int[6];
    
    /** Add toGo more connected hexes to connectedHexes, following neighbours of lastInChain.
     * Returns whether enough connected hexes were found. */
    private boolean collectConnected(Hexagon lastInChain, int toGo)
    {
    	// we found connections to play chain
    	if (toGo == 0) return true; 
    	
        // for each neighbour...
        final int[] neighbourCols = new int[6], neighbourRows = new int[6];
        // Depth-first search with backtracking; the neighbour buffers are local to each call
        // because the loop reads them after deeper calls that would overwrite shared arrays.
        // Example with toGo 2 from A: neighbour B is added, the call with toGo 1 adds a neighbour
        // C, and the call with toGo 0 returns true. If B has no usable neighbour, B is removed and
        // A's next neighbour is tried.
        BasicBoard.fillNeighbors(lastInChain, neighbourCols, neighbourRows); 
        for (int i=0; i<6; ++i)
        {
            final int col = neighbourCols[i];
            final int row = neighbourRows[i];
            final Hexagon hex2 = board.getHexagon(col, row);
            
            // do not list unwanted hexes
            if (hex2 == null || !hex2.isEnabled() || hex2.getProgramKind().getProgram() != TriggerProgram.defaultProgram || hex2 == Hexagon.EMPTY)
            {
            	continue;
            }

            // do not list already listed hexes
            if (connectedHexes.contains(hex2, true)) continue;

            // Occupied hexagons are not filtered here, so a run may pass through them.
            connectedHexes.add(hex2);
            if (collectConnected(hex2, toGo-1))
            {
            	// success is propagated up
            	return true;
            }
            else
            {
            	// connection failed
            	connectedHexes.removeValue(hex2, true);
            }
        }
        return false;
    }
    
    /** Let hexes change their item. */
    public final void updateHexes ()
    {
    	// First pass: every enabled, unoccupied hexagon with the default program receives a kind.
    	for (Hexagon hex : board.getHexagonList())
    	{
    		// only provide items to active hexes that have none
    		if (hex == null ||
    				Hexagon.EMPTY == hex ||
    				!hex.isEnabled() ||
    				hex.isOccupied())
    		{
    			continue;
    		}
    		
    		// only provide items to hexes with the default program
    		if (hex.getProgramKind().getProgram() != TriggerProgram.defaultProgram)
			{
				continue;
			}
    		
    		// pick a random kind from the current step of the play chain
    		shuffledItems.clear();
    		// The palette is copied and shuffled, kinds held by neighbours are removed, and the
    		// first remaining one is chosen. Example: a palette of three kinds with two held by
    		// neighbours leaves one choice; if all are held, the hexagon gets ScaleKind.NONE.
    		for (ScaleKind sk : board.getPlayChain().getSpec().getPattern().palette)
    		{
    			shuffledItems.add(sk);
    		}
    		shuffledItems.shuffle();
    		
    		// remove the kinds already held by neighbours
    		BasicBoard.fillNeighbors(hex, neighbourCols, neighbourRows);
    		for (int i=0; i<6; ++i)
    		{
    			int col = neighbourCols[i];
    			int row = neighbourRows[i];
    			Hexagon neighbour = board.getHexagon(col, row);
    			if (neighbour != null && Hexagon.EMPTY != neighbour)
    			{
    				// Only enabled, occupied neighbours count; removeValue drops one identical
    				// entry.
    				if (neighbour.isEnabled() && neighbour.isOccupied())
    				{
    					shuffledItems.removeValue(neighbour.getScaleKind(), true);
    				}
    			}
    		}
    		hex.setScaleKind(shuffledItems.size > 0 ? shuffledItems.first() : ScaleKind.NONE);
    	}

    	// Second pass: find a connected run as long as the play chain; each start hexagon begins a
    	// fresh list, and the first start that reaches the full count stops the loop.
    	final int freeNeeded = board.getPlayChain().getSlotCount();
    	for (Hexagon hex : board.getHexagonList())
    	{
    		connectedHexes.clear();
    		if (hex == null ||
				!hex.isEnabled() ||
				hex.getProgramKind().getProgram() != TriggerProgram.defaultProgram ||
				hex == Hexagon.EMPTY)
	    	{
	    		continue;
	    	}
    		connectedHexes.add(hex);
    		// The start hexagon is already listed, so freeNeeded - 1 more are required; with
    		// freeNeeded 1 the run is complete at once.
    		if (collectConnected(hex, freeNeeded-1))
    		{
    			break;
    		}
    	}
    	// Only a complete run is freed; if no start hexagon succeeds, nothing is freed.
    	if (connectedHexes.size == freeNeeded)
    	{
    		for (Hexagon connected : connectedHexes)
    		{
    			// Each hexagon of the found run is released.
    			connected.release();
    		}
    	}
    	
    }
    
    
    /** Click on a selected power. */
    public final void usePower(String powerName)
    {
        // Use a power, for debugging purposes
        final Hexagon hex = board.getHexagon(0,0);
        // Hexagon (0,0) is the target passed to the power callback.
        if (hex == null || Hexagon.EMPTY == hex)
        {
            Gdx.app.log(SceneBoardBasicOperations.class.getSimpleName(), "Powers from shell require a board with hexagon at 0,0 available.");
            return;
        }

        for (BoardItem bi : BoardItem.values())
        {
            // Power names match BoardItem names ignoring case; the first deck power mapped to that
            // item has its callback run. A known item with no deck power returns without the "not
            // found" log.
            if (powerName.toUpperCase().equals(bi.name().toUpperCase()))
            {
                // simulate a power click
                HeroPowerDeck powers = scene.heroPowerDeck;
                for (HeroPowerDeck.DeckPower p : HeroPowerDeck.DeckPower.values())
                {
                    if (p.boardItem == bi)
                    {
                        powers.heroPowers.get(p).callback.run(hex);
                        return;
                    }
                }
                return;
            }
        }
        Gdx.app.log(SceneBoardBasicOperations.class.getSimpleName(), "Power " + powerName + " not found.");
    }    
    
    /**
     * Execute this from shell to automatically compile
     * atlas when necessary.
     * 
     * @param textureDirName Texture directory name, relative to
     * the 'textures/' path.
     */
    public static void compileAtlas (String textureDirName)
    {
        Gdx.app.log(
        		SceneBoardBasicOperations.class.getSimpleName(),
                "Compile " + textureDirName +
                " ----------------------------------");
        // The texture folder is taken as "textures/<name>" beside a fixed working-levels folder.
        final FileHandle path = new FileHandle("C:\\projects\\PUIG2\\data\\dscales3\\workingLevels").sibling("textures").child(textureDirName);
        if (!path.exists())
        {
            Gdx.app.log(
            		SceneBoardBasicOperations.class.getSimpleName(),
                    "ERROR: " + path.path() + " does not exist " +
                    "----------------------------------");
            return;
        }
        // The folder is packed in place, input and output being the same path, into an atlas named
        // after the folder.
        AtlasPacker.pack(path.path(), path.path(), textureDirName);
        Gdx.app.log(
        		SceneBoardBasicOperations.class.getSimpleName(),
                "End of compile atlas " + textureDirName + " " +
                "----------------------------------");
    }
}

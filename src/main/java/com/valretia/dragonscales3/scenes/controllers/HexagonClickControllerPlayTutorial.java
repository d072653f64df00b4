package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.SceneBoardTutorial;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.osiki.extra.Callback;

/** Play controller that only accepts clicks on the hexagons the tutorial asks for. */
public class HexagonClickControllerPlayTutorial extends HexagonClickControllerPlay { 

    /** We save the previous close-play callback of the board */
    public Callback previousCallback;

    /** When the player does not click on the right hexagon,
        this callback is called, and it may define, for instance,
        flashing and sound. */
    public Callback onWrongHex = Callback.NOOP;

    /** When the player clicks on the right hexagon,
        this callback is called, and it may define, for instance
        some voice-over */
    public Callback onRightHex = Callback.NOOP;
    
    /** Callback to execute both the original callback of the board, plus the 
        new, added actions. */
    final Callback tutorialCallback = new Callback() { public void run(Object arg) {

        // first execute the original callback
        previousCallback.run(arg);

        // then execute the actions defined in the current scene
        SceneBoardTutorial tutorialScene = (SceneBoardTutorial)scene;
        // The number of completed plays picks the tutorial step: 0, 1 and 2 give steps one to
        // three, and anything higher runs no step.
        int gems = board.getStatistics().first;
        if (gems == 0)    tutorialScene.onStep1();
        else
        if (gems == 1)    tutorialScene.onStep2();
        else if (gems == 2)    tutorialScene.onStep3();
    }};

    /**
     * Wraps the board's close-play callback so the previous one still runs before the tutorial
     * steps.
     */
    public HexagonClickControllerPlayTutorial (SceneBoardBasic _scene, BasicBoard _board)
    {
        super(_scene, _board);

        // run the tutorial steps after the board's close-play callback
        previousCallback = _board.getClosePlayCallback();
        _board.setClosePlayCallback(tutorialCallback);
        
        // length of the play chain
        this.cycleLength = _board.getPlayChain().getSlotCount();
    }
    
    // Labels are hidden according to the position within each play chain
    final int cycleLength;
    
    @Override
    public final void onHexClicked (Hexagon hex)
    {
        SceneBoardTutorial tutorialScene = (SceneBoardTutorial)scene;
        // Index into the tutorial's scripted cells; for example, with a combination length of 3,
        // one completed chain and position 2, the index is 3*1+2 = 5.
        int hexIndex = board.getStatistics().first * board.getCombination().length + board.getPlayChain().cursor;
        // A col of -1 means the script has run out, and any click is then passed on to the normal
        // play logic.
        int col =-1, row=0;
        
        // find out cell to click
        if (hexIndex < tutorialScene.cellPositions.size)
        {
            row = tutorialScene.cellPositions.get(hexIndex).getFirst();
            col = tutorialScene.cellPositions.get(hexIndex).getSecond(); 
        }
        // if there is some cell to click
        if (col >= 0)
        {
            if (hex.getCol() != col || hex.getRow() != row)
            {
                // clicked the wrong hex
                this.onWrongHex.run(null);
                // A wrong hexagon is dropped before reaching the base controller, so neither a
                // play nor a cancel happens.
                return; 
            }
            else
            {
                this.onRightHex.run(null);
                // Hides the label matching the position within the cycle; positions of 3 or more
                // hide no label.
                if (hexIndex % cycleLength == 0) tutorialScene.hideLabel(0);
                else if (hexIndex % cycleLength == 1) tutorialScene.hideLabel(1);
                else if (hexIndex % cycleLength == 2) tutorialScene.hideLabel(2);
            }
        }
        super.onHexClicked(hex);
    }
    
    @Override
    protected final boolean isUnlocked()
    {
        // only start a new chain at the second and third positions of the play chain
        int stepIndex = board.getPlayChain().cursor;
        // Position 0 is left out, so no new chain is started there after a placement.
        return (stepIndex == 1 || stepIndex == 2);
    }
}

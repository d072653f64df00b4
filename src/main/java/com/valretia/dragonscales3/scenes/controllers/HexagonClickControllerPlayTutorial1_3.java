package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.SceneBoardTutorial;
import com.valretia.dragonscales.scenes.SceneBoardTutorial1_3;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.osiki.extra.Callback;

public class HexagonClickControllerPlayTutorial1_3 extends HexagonClickControllerPlay
{
    /** We save the previous close-play callback of the board */
    public Callback previousCallback;

    /** Just before clicking on a hexagon */
    public Callback onBeforeClick = Callback.NOOP;

    /** Just after clicking on a hexagon */
    public Callback onAfterClick = Callback.NOOP;
    
    /** Callback to execute both the original callback of the board, plus the 
        new, added actions. */
    final Callback tutorialCallback = new Callback() { public void run(Object arg) {

        // first execute the original callback
        previousCallback.run(arg);

        // then execute the actions defined in the current scene
        SceneBoardTutorial tutorialScene = (SceneBoardTutorial)scene;
        int gems = board.getStatistics().first;
        if (gems == 0)    tutorialScene.onStep1();
        else
        if (gems == 1)    tutorialScene.onStep2();
        else if (gems == 2)    tutorialScene.onStep3();
    }};

    /**
     * Like the tutorial controller, this keeps the board's previous close-play callback and runs
     * it before the tutorial steps.
     */
    public HexagonClickControllerPlayTutorial1_3 (SceneBoardBasic _scene, BasicBoard _board)
    {
        super(_scene, _board);

        // run the tutorial steps after the board's close-play callback
        previousCallback = _board.getClosePlayCallback();
        _board.setClosePlayCallback(tutorialCallback);        
    }
    
    @Override
    public final void onHexClicked (Hexagon hex)
    {
        // onBeforeClick always runs, even when the scene then blocks the click; onAfterClick runs
        // only for clicks it allows.
        onBeforeClick.run(hex);
        if (((SceneBoardTutorial1_3)scene).clickAllowed)
        {
            super.onHexClicked(hex);
            onAfterClick.run(hex);
        }
    }
    
    @Override
    protected final boolean isUnlocked()
    {
        // only start a new chain at the second and third positions of the play chain
        int stepIndex = board.getPlayChain().cursor;
        return (stepIndex == 1 || stepIndex == 2);
    }
}

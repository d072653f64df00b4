/*
 * Adds a flood countdown to the falling-board handler. Each board event moves the counter toward
 * floodBound. On reaching it, while the target is unmet, the flood generator is unpaused and the
 * counter restarts; otherwise the remaining count is shown. The wave info is hidden when a round
 * starts or ends.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.scenes.SceneBoardBasic;

public class BoardCallbackHandlerFallFlood extends BoardCallbackHandlerFall {
    private int floodBound = 4;
    /**
     * Starts one below the bound, so the first board event already reaches it and releases the
     * flood.
     */
    private int floodCount = floodBound - 1;
    /**
     * Looked up once, after the base constructor has set up boardState.
     */
    private Generator floodGenerator = boardState.findGenerator(Generator.Kind.Flood);

    public BoardCallbackHandlerFallFlood(SceneBoardBasic scene, int floodBound) {
        super(scene);
        this.floodBound = floodBound;
        this.floodCount = this.floodBound - 1;
    }

    public final int getFloodRemaining() {
        // Clamped at zero, because the counter keeps rising while the target is reached.
        return Math.max(floodBound - floodCount, 0);
    }

    @Override public final void handleRoundStart() {
        scene.boardUI.hideNextWaveInfo();
        super.handleRoundStart();
    }

    @Override public final void handleBoardEvent(BoardChainState chainState) {
        floodCount++;
        Gdx.app.log(BoardCallbackHandlerFallFlood.class.getSimpleName(),  "floodCount: " + floodCount + ", BOUND: " + floodBound);
        // With bound 4 the counter goes 3 → 4 and the flood resumes, then restarts at 1. The next
        // events give 2, 3 and 4, showing 2 and then 1 remaining before the next flood.
        if(floodCount >= floodBound && !boardState.isTargetReached()) {
            Gdx.app.log(BoardCallbackHandlerFallFlood.class.getSimpleName(), "Resuming the flood generator");
            floodGenerator.paused = false;
            floodCount = 1;
        } else {
            scene.boardUI.updateFloodCount(getFloodRemaining());
        }
        super.handleBoardEvent(chainState);
    }

    @Override public final void handleRoundEnd() {
        scene.boardUI.hideNextWaveInfo();
        super.handleRoundEnd();
    }
}

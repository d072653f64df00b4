/*
 * Handles board callbacks for a mode without falling tiles, with a plain BoardStepper as the board
 * phase. When a board event or score update brings chains, they go to the chain evaluator and the
 * callback display. When there are none, a board event advances the phase and a score update calls
 * update. Fall callbacks are only logged. The stalled window and the play-chain-exhausted sequence
 * appear only while the target is unmet.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.BoardStepper;
import com.valretia.dragonscales3.scenes.FallingImages;

public class BoardCallbackHandlerNormal extends BoardCallbackHandler {
    final FindChainEvaluator chainFinder;

    /**
     * Builds the handler from a board alone. The scene-based constructor below sets up the same
     * evaluator and stepper.
     */
    public BoardCallbackHandlerNormal(BasicBoard boardState) {
        super(boardState);
        chainFinder = new FindChainEvaluator(boardState);
        boardState.setPhase(new BoardStepper(boardState));
    }

    public BoardCallbackHandlerNormal(SceneBoardBasic scene) {
        super(scene);
        chainFinder = new FindChainEvaluator(boardState);
        boardState.setPhase(new BoardStepper(boardState));
    }

    @Override public final void handleRoundStart() {
        Gdx.app.log("BoardCallbackHandlerNormal", "onVictory");
        scene.showVictory();
    }

    @Override public final void handleBoardEvent(BoardChainState chainState) {
        Gdx.app.log("BoardCallbackHandlerNormal", String.format("onClosePlay. Chains found: %d", chainState.chains.size));
        if (!chainState.isEmpty()) {
            chainFinder.beginEvaluation(chainState);
            callbacks.show(chainState);
            playVoice("boardFormedChain");
        } else {
            // A board event with no chains moves the phase on. Clicks are locked in both cases.
            boardState.advancePhase();
        }

        scene.clickController.onLock();
    }

    @Override public final void handleSpecialAward(Hexagon hexagon) {
        scene.hexagonDestroyer.destroy(hexagon);
    }

    @Override public final void handleTileCollected(BasicBoard.ItemUse data) {
        Hexagon hexagon = data.hexagon;
        BoardItem item = data.item;
        scene.itemHandler.applyItem(hexagon, item);
    }

    @Override public final void handleFall(FallingImages.Fall data) {
        // This handler never animates falls, so reaching it only logs a warning.
        Gdx.app.log("BoardCallbackHandlerNormal", "WARNING! onSimulateFallCallback? Wrong handler!");
    }

    @Override public final void handleRoundEnd() {
        Gdx.app.log("BoardCallbackHandlerNormal", "onStalled");
        // A stall after the target is reached shows no window.
        if(!boardState.getTarget().reached()) {
            scene.showStalledWindow();
        }
    }

    @Override public final void handleScoreUpdate(BoardChainState chainState) {
        if(!chainState.isEmpty()) {
            playVoice("boardFormedChain");
            chainFinder.beginEvaluation(chainState);
            callbacks.show(chainState);
        } else {
            // With no chains, the board is updated instead of advancing its phase.
            boardState.update();
        }
    }

    @Override public void handleCollectTile() {
        scene.heroPowerDeck.refreshPowers();
        Gdx.app.log("BoardCallbackHandlerNormal", "onNewPlayChainGeneratedCallback");
    }

    @Override public final void handleTileReset() {
        scene.heroPowerDeck.refreshPowers();
        Gdx.app.log("BoardCallbackHandlerNormal", "onPlayChainExhaustedCallback");
        if(!boardState.getTarget().reached()) {
            // Runs the named operation sequence only when the play chain runs out before the
            // target is reached.
            scene.operations.runSequence("playchainexhausted");
        }
    }

    @Override public final void handleBoardClear() {
        // Powers are refreshed and logged only when the play chain has moved past its start.
        if(!boardState.getPlayChain().isAtStart()) {
            scene.heroPowerDeck.refreshPowers();
            Gdx.app.log("BoardCallbackHandlerNormal", "onPlayDoneCallback");
        }
    }

    @Override public final void handleBoardFinish() {
        scene.heroPowerDeck.refreshPowers();
        Gdx.app.log("BoardCallbackHandlerNormal", "onCancelDoneCallback");
    }
}

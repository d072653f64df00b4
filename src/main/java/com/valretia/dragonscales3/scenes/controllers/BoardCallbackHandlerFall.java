/*
 * Reacts to board events in a mode where tiles fall after each play. A board event or a finished
 * stepper step resolves the pending falls, waits for their animation through onFallDone and then
 * advances the board phase; with nothing to animate it moves on at once. Chain results arrive
 * through handleScoreUpdate, which counts consecutive chains to pay a growing super-chain bonus.
 * From the fourth chain in a row, handleCollectTile also runs the PlayChainCoins generator once.
 * The chain counter is shared state: handleBoardEvent resets it and each score update raises it.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.ActorAnimations;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.SuperChainView;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.ManualBoardStepper;
import com.valretia.dragonscales3.boards.effects.BoardParticleEffects;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.dragonscales3.scenes.FallingImages;
import com.valretia.osiki.extra.Callback;

public class BoardCallbackHandlerFall extends BoardCallbackHandler {
    /**
     * Set to zero on every board event and raised by one on each score update. At 2 or more a
     * bonus is paid. Below 2, showOptionally is passed true. At 4 or more the coin generator runs.
     */
    int consecutiveChains = 0;
    final FindChainEvaluator chainFinder;
    final ManualBoardStepper fallScheduler;

    public BoardCallbackHandlerFall(SceneBoardBasic scene) {
        super(scene);
        this.chainFinder = new FindChainEvaluator(boardState);
        // The manual stepper becomes the board's phase, and its finish action leads into the fall
        // handling below. Field initializers run before this constructor body, so onFallComplete
        // is already set when it is assigned.
        this.fallScheduler = new ManualBoardStepper(boardState);
        this.fallScheduler.finishAction = onFallComplete;
        boardState.setPhase(fallScheduler);
    }

    /*
     * Runs once the falling animation is done and advances the board
     */
    Callback onFallDone = new Callback() {
        @Override
        public void run(Object arg) {
            boardState.advancePhase();
        }
    };

    /**
     * Runs when the manual stepper finishes. When no falls are pending it taps the stepper again
     * instead of advancing the phase.
     */
    Callback onFallComplete = new Callback() {
        @Override
        public void run(Object arg) {
            FallingImages falls = scene.fallingImages;
            // Resetting before resolveFalls means getPendingFalls afterwards counts only the falls
            // queued by this resolution.
            falls.reset();
            boardState.resolveFalls();

            if(falls.getPendingFalls() > 0) {
                falls.setOnComplete(onFallDone);
            } else {
                fallScheduler.onTap();
            }
        }
    };

    @Override public void handleRoundStart() {
        Gdx.app.log("BoardCallbackHandlerNormal", "onVictory");
        // reset hexagons that carry a shadow or skull goal program
        for(Hexagon hexagon : boardState.getHexagonList()) {
            // Tiles holding a shadow or skull goal program go back to the default program before
            // the victory window is shown.
            if(hexagon.getProgramKind().getProgram() == TriggerProgram.shadowGoal ||
                    hexagon.getProgramKind().getProgram() == TriggerProgram.skullGoal)
                hexagon.setProgram(ProgramKind.defaultProgram);
        }
        scene.showVictory();
    }

    @Override public void handleBoardEvent(BoardChainState chainState) {
        consecutiveChains = 0;
        Gdx.app.log("BoardCallbackHandlerFall", String.format("onClosePlay. Chains found: %d", chainState.chains.size));
        if(!chainState.isEmpty()) {
            // Hexagons of any found chains are handed to the current scale kind to schedule their
            // flights.
            BoardRegistry.getScaleKind().scheduleFlights(chainState.getHexagons());
        }
        assert chainState.isEmpty();
        // run the pending falls; when nothing falls, the board advances right away
        FallingImages falls = scene.fallingImages;
        falls.reset();
        boardState.resolveFalls();

        // If falls were queued, the phase advances later through onFallDone; otherwise it advances
        // here. In both cases clicks are locked right after.
        if(falls.getPendingFalls() > 0) {
            falls.setOnComplete(onFallDone);
        } else {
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
        scene.fallingImages.startFall(data);
    }

    @Override public void handleRoundEnd() {
        Gdx.app.log("BoardCallbackHandlerNormal", "onStalled");
        scene.showStalledWindow();
    }

    @Override public final void handleScoreUpdate(BoardChainState chainState) {
        consecutiveChains++;
        SuperChainView chainView = scene.extraOverlay;
        int multiplier = consecutiveChains;
        // The bonus grows with the streak. On the third chain in a row, with a style value of 50,
        // score is 150 and gold is 30. The label joins messages 157 and 158 around these two
        // numbers.
        if(multiplier>=2) {
            int score = chainView.superChainStyle.value * multiplier;
            String soundFile = chainView.superChainStyle.text;
            int gold = multiplier * 10;
            assert gold>=0;
            chainView.scoreLabel.setText(String.format("%s%d%s%d", MessageBase.getMessage(157), score, MessageBase.getMessage(158), gold));
            IKIImage image = chainView.superChainStyle.image;

            Hexagon left = null, right = null;
            // Finds the chain hexagons whose first view has the smallest and the largest x. On
            // equal x the earlier hexagon is kept.
            for(Hexagon h : chainState.getHexagons()) {
                if(left == null) {
                    left = h;
                } else if(((HexCellView) h.getViews().first()).getX() < ((HexCellView) left.getViews().first()).getX()) {
                    left = h;
                }
                if(right == null) {
                    right = h;
                } else {
                    if(((HexCellView) h.getViews().first()).getX() > ((HexCellView) right.getViews().first()).getX()) {
                        right = h;
                    }
                }
            }
            assert left!=null;
            assert right!=null;

            // Horizontal midpoint from the left edge of the leftmost cell to the right edge of the
            // rightmost. With left x 100, right x 300 and width 60, x is (100+300+60)/2 = 230.
            float x = (((HexCellView) left.getViews().first()).getX() + ((HexCellView) right.getViews().first()).getX() + ((HexCellView) right.getViews().first()).getWidth()) / 2;
            // The height is fixed at scaled 700. The image is centred on x, 30 above that height,
            // and the label 20 below it.
            float y = SceneScaling.scaleY(700);
            ActorAnimations.playScaleIn(image, x - image.getWidth() / 2, y + SceneScaling.scaleY(30));
            ActorAnimations.playPopup(chainView.scoreLabel, x - chainView.scoreLabel.getPrefWidth() / 2, y - SceneScaling.scaleY(20));
            chainView.scene.playSound(soundFile);
            chainView.scene.levelStats.addScore(score);
            chainView.scene.boardUI.updateScore();
            chainView.scene.boardFX.triggerImpact();
            chainView.scene.callbackHandler.getCallbacks().incrementCount();
            SceneBoardFX boardFX = chainView.scene.boardFX;
            float anchorX = chainView.scene.boardUI.coinsLabel.getX();
            float anchorY = chainView.scene.boardUI.coinsLabel.getY();

            BoardParticleEffects goldBagCoins = ((BoardParticleEffects)boardFX.effects.effectsByType.get(EffectType.GoldBagCoins));
            HexCellView leftView = (HexCellView) left.getViews().first();
            // The coin burst is centred on the leftmost cell's padded box, shifted by scaled 10
            // and 35. The trail then flies from that hexagon to the coins label.
            float centerX = leftView.getX() + HexMetrics.paddedWidth * 0.5f;
            float centerY = leftView.getY() + HexMetrics.paddedHeight * 0.5f;
            goldBagCoins.playFadeAt(centerX + SceneScaling.scaleX(10), centerY + SceneScaling.scaleY(35));

            boardFX.effects.playGoldBagTrail(left, anchorX, anchorY);
            boardFX.playSfx("boardAwardGold");

            chainView.scene.levelStats.addScore(gold);
            chainView.scene.boardUI.showCoinsGainedAmount(left, gold);
        }
        // With chains present, evaluation starts. showOptionally gets true only while the streak
        // is below 2. With no chains the board phase advances.
        if(!chainState.isEmpty()) {
            playVoice("boardFormedChain");
            chainFinder.beginEvaluation(chainState);
            callbacks.showOptionally(chainState, consecutiveChains < 2 );
        } else {
            boardState.advancePhase();
        }
    }

    @Override public final void handleCollectTile() {
        scene.heroPowerDeck.refreshPowers();
        // From four consecutive chains on, the PlayChainCoins generator is created if absent. It
        // is then unpaused for a single generate call and paused again, so it produces only when
        // triggered here.
        if(consecutiveChains >= 4) {
            if(!boardState.hasGenerator(Generator.Kind.PlayChainCoins)) {
                boardState.addGenerator(Generator.Kind.PlayChainCoins.createGenerator(boardState));
            }
            Generator existing = boardState.findGenerator(Generator.Kind.PlayChainCoins);
            assert existing!=null;
            existing.paused = false;
            existing.generate();
            existing.paused = true;
        }
    }

    @Override public final void handleTileReset() {
        scene.heroPowerDeck.refreshPowers();
        Gdx.app.log("BoardCallbackHandlerFall", "onPlayChainExhaustedCallback");
    }

    @Override public final void handleBoardClear() {
        // Powers are refreshed only when the play chain is not at its start.
        if(!boardState.getPlayChain().isAtStart()) {
            scene.heroPowerDeck.refreshPowers();
        }
    }

    @Override public final void handleBoardFinish() {
        scene.heroPowerDeck.refreshPowers();
    }
}

package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.scenetree.TreeContext;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.FadingImageSwarm;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.ScoreDisplay;
import com.valretia.dragonscales.boards.effects.ScoreStyle;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.dragonscales3.boards.effects.BoardParticleEffects;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.dragonscales3.boards.effects.ImageEffect;
import com.valretia.dragonscales3.scenes.FallingImages;
import com.valretia.osiki.extra.Callback;

/**
 * Handles callbacks from the board model.
 * <p>
 * Registers listeners on the board model and forwards them to abstract
 * methods that subclasses implement.
 */
public abstract class BoardCallbackHandler {

    /**
     * The board model to control.
     */
    protected final BasicBoard boardState;
    /**
     * The scene this controller handles, or null if not attached to a scene.
     */
    protected final SceneBoardBasic scene;
    /** 
     * The sparkle lights swarm for particle effects.
     */
    protected FadingImageSwarm sparkleLights = null;
    /**
     * The score display handling combos and special score events.
     */
    protected final ScoreDisplay callbacks;
    /**
     * Handles combo achievement callbacks.
     */
    final Callback onCombo = new Callback() {

        // Receives the combo count, adds it to the level stats, then refreshes the combo display.
        @Override
        public void run(Object parameter) {
            assert parameter != null;
            // Unboxes the parameter. With assertions disabled, a null parameter throws
            // NullPointerException here instead of failing the assert.
            int combo = (int) parameter;
            BoardCallbackHandler.this.scene.levelStats.addBonus(combo);
            BoardCallbackHandler.this.scene.boardUI.updateScore();
        }
    };
    /**
     * Plays voice sound callbacks.
     */
    final Callback onVoice = new Callback() {

        @Override
        public void run(Object result) {
            BoardCallbackHandler.this.playVoice((String) result);
        }
    };
    /**
     * Callback for closed plays.
     */
    final Callback onBoardEvent = new Callback() {

        @Override
        public void run(Object parameter) {
            BoardChainState state = (BoardChainState) parameter;
            BoardCallbackHandler.this.handleBoardEvent(state);
        }
    };
    /**
     * Callback for reached victory.
     */
    final Callback onRoundStart = new Callback() {

        @Override
        public void run(Object parameter) {
            BoardCallbackHandler.this.handleRoundStart();
        }
    };
    /**
     * Callback for handling stalled rounds.
     */
    final Callback onRoundEnd = new Callback() {

        @Override
        public void run(Object parameter) {
            BoardCallbackHandler.this.handleRoundEnd();
        }
    };
    /**
     * Callback for used items.
     */
    final Callback onSpecialAward = new Callback() {

        @Override
        public void run(Object parameter) {
            BasicBoard.ItemUse item = (BasicBoard.ItemUse) parameter;
            BoardCallbackHandler.this.handleTileCollected(item);
        }
    };
    /**
     * Callback for destroyed hexagons.
     */
    final Callback onGoldAward = new Callback() {

        @Override
        public void run(Object result) {
            Hexagon tile = (Hexagon) result;
            BoardCallbackHandler.this.handleSpecialAward(tile);
        }
    };
    /**
     * Callback for found chains.
     */
    final Callback onScoreUpdate = new Callback() {

        @Override
        public void run(Object parameter) {
            BoardChainState state = (BoardChainState) parameter;
            BoardCallbackHandler.this.handleScoreUpdate(state);
        }
    };
    /**
     * Callback for simulated falls.
     */
    final Callback onFallingImage = new Callback() {

        @Override
        public void run(Object result) {
            FallingImages.Fall fall = (FallingImages.Fall) result;
            BoardCallbackHandler.this.handleFall(fall);
        }
    };
    /**
     * Callback for new play chains.
     */
    final Callback onCollectTile = new Callback() {

        @Override
        public void run(Object parameter) {
            BoardCallbackHandler.this.handleCollectTile();
        }
    };
    /**
     * Callback for exhausted play chains.
     */
    final Callback onTileReset = new Callback() {

        @Override
        public void run(Object parameter) {
            BoardCallbackHandler.this.handleTileReset();
        }
    };
    /**
     * Callback for board play completion.
     */
    final Callback onBoardClear = new Callback() {

        @Override
        public void run(Object result) {
            BoardCallbackHandler.this.handleBoardClear();
        }
    };
    /**
     * Callback for completed cancellations.
     */
    final Callback onBoardFinish = new Callback() {

        @Override
        public void run(Object parameter) {
            BoardCallbackHandler.this.handleBoardFinish();
        }
    };

    /**
     * Initializes a new callback handler for the specified scene.
     * 
     * @param scene the scene this handler controls
     */
    public BoardCallbackHandler(SceneBoardBasic scene) {
        // The callback fields are initialised before this body runs, so every registration below
        // passes a non-null callback.
        this.scene = scene;
        this.boardState = scene.board;

        this.boardState.setClosePlayCallback(this.onBoardEvent);
        this.boardState.setVictoryReachedCallback(this.onRoundStart);
        this.boardState.setStalledCallback(this.onRoundEnd);
        this.boardState.setItemUsedCallback(this.onSpecialAward);
        this.boardState.setHexagonDestroyedCallback(this.onGoldAward);
        this.boardState.setChainFoundCallback(this.onScoreUpdate);
        this.boardState.setSimulateFallCallback(this.onFallingImage);
        this.boardState.setNewPlayChainCallback(this.onCollectTile);
        this.boardState.setPlayChainExhaustedCallback(this.onTileReset);
        this.boardState.setPlayDoneCallback(this.onBoardClear);
        this.boardState.setCancelDoneCallback(this.onBoardFinish);

        final ArrayMap<Integer, ScoreStyle> scoreStyleMap = new ArrayMap<Integer, ScoreStyle>();
        // Keys 2 to 7 each select a congratulation image, a number and a voice track. Only key 2
        // passes the extra true flag.
        scoreStyleMap.put(2, new ScoreStyle((IKIImage) this.scene.findActor3("imgCongratsSuperCombo"), 200, "voiceSuperCombo", true));
        scoreStyleMap.put(3, new ScoreStyle((IKIImage) this.scene.findActor3("imgCongratsGreat"), 100, "voiceGreat"));
        scoreStyleMap.put(4, new ScoreStyle((IKIImage) this.scene.findActor3("imgCongratsGreat"), 250, "voiceGreat"));
        scoreStyleMap.put(5, new ScoreStyle((IKIImage) this.scene.findActor3("imgCongratsGreat"), 350, "voiceGreat"));
        scoreStyleMap.put(6, new ScoreStyle((IKIImage) this.scene.findActor3("imgCongratsSupreme"), 500, "voiceSupreme"));
        scoreStyleMap.put(7, new ScoreStyle((IKIImage) this.scene.findActor3("imgCongratsAwesome"), 700, "voiceAwesome"));

        final IKILabel lblAfterPlayScore = (IKILabel) this.scene.findActor3("lblAfterPlayScore");
        // The after-play score label ignores touches so it does not block input on the board.
        lblAfterPlayScore.setTouchable(Touchable.disabled);

        // The field initializer has just set this to null, so this branch always runs. It looks up
        // a swarm left on the default stage by an earlier handler.
        if (this.sparkleLights == null) {
            TreeContext defaultGroup = (TreeContext) this.scene.getStages().get("default");
            this.sparkleLights = (FadingImageSwarm) defaultGroup.stage.getRoot().findActor("sparkleLightsForAwesome");
        }

        // a swarm left over from an earlier load is disposed and replaced
        if (this.sparkleLights != null) {
            this.sparkleLights.dispose();
            TreeContext defaultGroup = (TreeContext) this.scene.getStages().get("default");
            defaultGroup.stage.getRoot().removeActor(this.sparkleLights);
        }

        // The new swarm takes the "sparkleLightsForAwesome" name, so the next handler built on
        // this stage finds and replaces it.
        this.sparkleLights = new FadingImageSwarm((IKIImage) this.scene.getActor("imgSparkLight"));
        this.sparkleLights.setName("sparkleLightsForAwesome");
        this.sparkleLights.setTouchable(Touchable.disabled);
        TreeContext defaultGroup = (TreeContext) this.scene.getStages().get("default");
        defaultGroup.stage.addActor(this.sparkleLights);

        // The score display reports combos and voices through onCombo and onVoice.
        this.callbacks = new ScoreDisplay(scoreStyleMap, lblAfterPlayScore, this.sparkleLights, this.onCombo, this.onVoice);
    }

    /**
     * Initializes a new callback handler for the specified board model,
     * without a scene.
     * 
     * @param boardState the board model to control.
     */
    public BoardCallbackHandler(BasicBoard boardState) {
        // Scene-less handler: playVoice, showGoldAward and showStarAward dereference the scene and
        // fail with NullPointerException if called.
        this.scene = null;
        this.boardState = boardState;

        this.boardState.setClosePlayCallback(this.onBoardEvent);
        this.boardState.setVictoryReachedCallback(this.onRoundStart);
        this.boardState.setStalledCallback(this.onRoundEnd);
        // Item use is ignored here, unlike the scene constructor, which routes it to
        // handleTileCollected.
        this.boardState.setItemUsedCallback(Callback.NOOP);
        this.boardState.setHexagonDestroyedCallback(this.onGoldAward);
        this.boardState.setChainFoundCallback(this.onScoreUpdate);
        this.boardState.setSimulateFallCallback(this.onFallingImage);
        this.boardState.setNewPlayChainCallback(this.onCollectTile);
        this.boardState.setPlayChainExhaustedCallback(this.onTileReset);
        this.boardState.setPlayDoneCallback(this.onBoardClear);
        this.boardState.setCancelDoneCallback(this.onBoardFinish);

        // Uses the shared ScoreDisplay.EMPTY instead of building score styles, a label and a
        // swarm.
        this.callbacks = ScoreDisplay.EMPTY;
    }

    /**
     * Returns the score display.
     * 
     * @return a score display callback object.
     */
    public final ScoreDisplay getCallbacks() {
        return this.callbacks;
    }

    /**
     * Handles the board reaching victory.
     */
    public abstract void handleRoundStart();

    /**
     * Handles the board closing a play.
     * 
     * @param state the current chain state
     */
    public abstract void handleBoardEvent(BoardChainState state);

    /**
     * Handles a destroyed hexagon.
     * 
     * @param hexagon the destroyed hexagon
     */
    public abstract void handleSpecialAward(Hexagon hexagon);

    /**
     * Handles the use of an item.
     * 
     * @param item details about the usage
     */
    public abstract void handleTileCollected(BasicBoard.ItemUse item);

    /**
     * Handles a simulated fall.
     * 
     * @param fall the fall event to process
     */
    public abstract void handleFall(FallingImages.Fall fall);

    /**
     * Plays a voice sound on the scene.
     * 
     * @param voice the track name of the voice to play
     */
    protected final void playVoice(String voice) {
        this.scene.playSound(voice);
    }

    /**
     * Handles the board stalling.
     */
    public abstract void handleRoundEnd();

    /**
     * Handles the board finding a chain.
     * 
     * @param chainState a representation of the current chain
     */
    public abstract void handleScoreUpdate(BoardChainState chainState);

    /**
     * Shows gold awarding effects.
     * 
     * @param hexagon the tile that acquired the gold bag
     */
    public final void showGoldAward(Hexagon hexagon) {
        // Coins fly toward the current position of the target image, read before any effect
        // starts.
        final SceneBoardFX fx = this.scene.boardFX;
        float coinMoveX = this.scene.boardUI.coinsLabel.getX();
        float coinMoveY = this.scene.boardUI.coinsLabel.getY();
        // The tile is marked with the circle highlight and the gold light.
        fx.effects.playCircleHighlight(hexagon);
        fx.effects.playGoldLight(hexagon);
        final ImageEffect bag = (ImageEffect) fx.effects.effectsByType.get(EffectType.GoldBag);
        bag.bounce(hexagon, 1f, 0f);

        final BoardParticleEffects coins = (BoardParticleEffects) fx.effects.effectsByType.get(EffectType.GoldBagCoins);
        coins.playAboveTile(hexagon);
        fx.effects.playGoldBagTrail(hexagon, coinMoveX, coinMoveY);
        fx.playSfx("boardAwardGold");
        // Each gold award adds a fixed 80 to the gold score.
        this.scene.levelStats.addScore(80);

        this.scene.boardUI.showCoinsGained(hexagon);
    }

    /**
     * Handles a new play chain.
     */
    public abstract void handleCollectTile();

    /**
     * Shows star awarding effects.
     * 
     * @param hexagon the tile that holds the star
     */
    public final void showStarAward(Hexagon hexagon) {

        // The star is counted and the target reset only in this callback, which is handed to the
        // star fill.
        Callback onDone = new Callback() {
            @Override
            public void run(Object parameter) {
                BoardCallbackHandler.this.scene.levelStats.addStar();
                BoardCallbackHandler.this.scene.boardUI.updateStars();
            }
        };

        final SceneBoardFX fx = this.scene.boardFX;
        final IKIImage starTargetImage = this.scene.boardUI.starOnTopBar;
        // The star aims right of the anchor image's centre. For example, with the anchor at x 100
        // and width 60, and scaleX(44) of 44, targetX is 100 + 30 + 44 = 174.
        float gapSizeOffset = SceneScaling.scaleX(44);
        float targetX = starTargetImage.getX()
                + starTargetImage.getWidth() * 0.5f + gapSizeOffset;
        float targetY = starTargetImage.getY() + SceneScaling.scaleY(7);
        final BoardParticleEffects explosion = (BoardParticleEffects) fx.effects.effectsByType.get(EffectType.NormalTileExplosion);
        explosion.flashOnTrigger(hexagon);
        fx.effects.playCircleHighlight(hexagon);
        fx.effects.playGoldLight(hexagon);
        // The clone is recorded in spawnedActors with the other effect actors.
        final IKIImage star = (IKIImage) ((IKIImage) fx.board.getActor("imgBoardStar")).cloneWidget(fx.effectGroup);
        fx.spawnedActors.add(star);
        // For example, a cell width of 79.36 gives a scale of 2.
        float scale = HexMetrics.cellWidth / 39.68f;
        star.setScale(scale);
        star.setVisible(false);
        star.setOrigin(Align.center);
        star.toFront();
        float hexagonX = ((HexCellView) hexagon.getViews().first()).getX();
        float hexagonY = ((HexCellView) hexagon.getViews().first()).getY();
        float actorWidth = star.getWidth() * scale;
        float actorHeight = star.getHeight() * scale;
        // scale-dependent offset of the star inside the cell
        float positionFactor = 1.10158f * scale - 0.516368f;
        if (positionFactor < 0.05f) {
            positionFactor = 0.45f;
        }
        star.setPosition(
                hexagonX + (HexMetrics.paddedWidth - actorWidth) * positionFactor,
                hexagonY + (HexMetrics.paddedHeight - actorHeight) * positionFactor);
        star.getColor().a = 1;
        star.setVisible(true);
        // The star grows to 2.5 times its base scale before blinking.
        float expansion = 2.5f * scale;
        fx.triggerImpact();
        // Timeline: grow 0.2 s, three blinks 0.6 s and a pause 0.3 s, so the star award effect
        // starts at 1.1 s. The parallel step lasts 1 s because of the rotation, so the star hides
        // at about 2.1 s.
        star.addAction(Actions.sequence(
                ScaleTo.scaleTo(expansion, expansion, 0.2f, Interpolation.circleIn),
                Actions.fadeOut(0.1f),
                Actions.fadeIn(0.1f),
                Actions.fadeOut(0.1f),
                Actions.fadeIn(0.1f),
                Actions.fadeOut(0.1f),
                Actions.fadeIn(0.1f),
                Actions.delay(0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        fx.effects.playStarAward(hexagon, targetX, targetY);
                    }
                }),
                Actions.parallel(
                        Actions.moveTo(targetX - SceneScaling.scaleX(50), targetY, 0.5f),
                        ScaleTo.scaleTo(0.3f, 0.3f, 0.5f),
                        Actions.rotateTo(360f, 1f),
                        Actions.fadeOut(0.5f)),
                Actions.hide()));

        // star target fill and pulse
        starTargetImage.clearActions();
        starTargetImage.setScale(1);
        // The fill starts at 1.6 s and then pulses for 0.2 s. The fill receives onDone, which
        // records the star.
        starTargetImage.addAction(Actions.sequence(

                Actions.delay(1.6f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        fx.effects.playStarFill(targetX, gapSizeOffset, targetY, starTargetImage, onDone);
                    }
                }),
                ScaleTo.scaleTo(1.2f, 1.2f, 0.1f),
                ScaleTo.scaleTo(1, 1, 0.1f)
        ));
        fx.playSfx("boardAwardStar");
    }

    /**
     * Handles an exhausted play chain.
     */
    public abstract void handleTileReset();

    /**
     * Handles a play being done.
     */
    public abstract void handleBoardClear();

    /**
     * Handles a cancellation being done.
     */
    public abstract void handleBoardFinish();

    /**
     * Defines kinds of controllers used in the game.
     */
    public enum Kind {

        /**
         * A classic level.
         */
        Classic {
            @Override
            public final BoardCallbackHandler createHandler(SceneBoardBasic scene) {
                return new BoardCallbackHandlerNormal(scene);
            }
        },
        /**
         * A classic level with the 2.7 handler.
         */
        Classic_2_7 {
            @Override
            public final BoardCallbackHandler createHandler(SceneBoardBasic scene) {
                return new BoardCallbackHandlerNormal_2_7(scene);
            }
        },
        /**
         * A classic level whose handler is created from the board model only.
         */
        ClassicTurk {
            @Override
            public final BoardCallbackHandler createHandler(SceneBoardBasic scene) {
                // Uses the scene-less constructor, so this kind has no score display and ignores
                // item use.
                return new BoardCallbackHandlerNormal(scene.board);
            }
        },
        /**
         * A falling level.
         */
        Falling {
            @Override
            public final BoardCallbackHandler createHandler(SceneBoardBasic scene) {
                return new BoardCallbackHandlerFall(scene);
            }
        },
        /**
         * A falling level with flooding.
         */
        FallingFlood {
            @Override
            public final BoardCallbackHandler createHandler(SceneBoardBasic scene) {
                // The flood bound is read from the scene specifics when the handler is created.
                return new BoardCallbackHandlerFallFlood(scene, scene.specifics.getMaxTurns());
            }
        };

        /**
         * Creates a callback handler for a scene of the specified kind.
         * 
         * @param scene the scene this handler will control
         * @return the callback handler for the scene
         */
        public abstract BoardCallbackHandler createHandler(SceneBoardBasic scene);
    }
}

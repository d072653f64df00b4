package com.valretia.dragonscales.boards.dynamics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.BoardAnchor;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexFlyGroup;
import com.valretia.dragonscales.boards.effects.HexHighlight;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.HexUnderlayGroup;
import com.valretia.dragonscales.boards.effects.RoundResult;
import com.valretia.dragonscales.boards.effects.ScoreDisplay;
import com.valretia.dragonscales.boards.trigger.TriggerRunner;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.LoggingCallback;

/** Manages player interaction and game-flow orchestration for a standard (non-battle) dragon-scale board.
 *
 * <p>{@code BoardDynamics} bridges the model layer ({@link BasicBoard}) and the UI layers
 * ({@link BoardAnchor}, {@link HexMetrics}) by wiring input callbacks and forwarding
 * board-state changes to the appropriate view components.
 *
 * <h3>Responsibilities</h3>
 * <ul>
 *   <li><b>Input binding</b> – {@link #bindInput()} registers the piece-drop callback on
 *       the {@link BoardAnchor}.</li>
 *   <li><b>Piece interaction</b> – {@link #onPieceTouched(Hexagon)} routes taps to either
 *       placing a scale on the board or cancelling a selected chain piece.</li>
 *   <li><b>State synchronisation</b> – On every state update, {@link #onBoardChanged} clears
 *       GUI selection state, populates the piece layer, and renders the new board.</li>
 *   <li><b>Animation feedback</b> – Delegates to {@link #dragState} for drag animations
 *       and {@link #hintParticles} for particle effects.</li>
 * </ul>
 *
 * <p>Subclasses (e.g. {@link BattleBoardDynamics}) extend or override specific lifecycle
 * hooks to introduce additional game-mode behaviour.</p>
 *
 * @see BasicBoard
 * @see BoardAnchor
 * @see BattleBoardDynamics */
public class BoardDynamics {

	// ── Core components ───────────────────────────────────────────────────────

    /** Particle effect shown where a scale is played; {@code null} until injected. */
    protected IKIParticles hintParticles = null;

    // ── Public callbacks (for scene/screen coordination) ─────────────────────

    /** Called with the {@link RoundResult} when the level is completed. */
    public Callback onVictory = new LoggingCallback("BoardDynamics", "victoryCallback");

    /** Called when the board can no longer make progress (stalled state). */
    public Callback onStalled = new LoggingCallback("BoardDynamics", "boardStalledCallback");

    /** Called with a sound-key {@link String} to trigger audio playback. */
    public Callback onPlaySound = new LoggingCallback("BoardDynamics", "playSoundCallback");

	// ── Input binding ─────────────────────────────────────────────────────────

	/** Registers the piece-drop callback on the board actor. */
	protected void bindInput() {
		// Overridden in the battle subclass, so the constructor's call binds whichever drop
		// callback the runtime class provides.
		boardActor.setHexClickCallback(onPieceDropped);
	}

	/** Drop callback forwarded to {@link #onPieceTouched}. */
	final Callback onPieceDropped = (final Object touched) -> {
		// The drop payload must be a Hexagon; any other object throws ClassCastException here.
		onPieceTouched((Hexagon) touched);
	};

	// ── Hint particles injection ──────────────────────────────────────────────

	/**
	 * Injects the particle effect shown where a scale is played.
	 *
	 * @param par the {@link IKIParticles} instance
	 */
	public final void setHintParticles(final IKIParticles par) {
		hintParticles = par;
	}

	// ── Construction and wiring ───────────────────────────────────────────────

	/**
	 * Constructs a {@code BoardDynamics} and immediately registers all callbacks and input bindings.
	 *
	 * @param model       the board model driving game logic and state
	 * @param boardActor  the view component holding visual board state
	 * @param pieceLayer  the piece-rendering layer managing trigger pieces
	 */
	public BoardDynamics(final BasicBoard model, final BoardAnchor boardActor, final TriggerRunner pieceLayer) {
		this.boardModel = model;
		this.boardActor = boardActor;
		this.pieceLayer = pieceLayer;
		// Called from the constructor, so subclass overrides run before subclass fields are
		// assigned; the battle subclass calls both again after its own setup.
		registerCallbacks();
		bindInput();
	}

	/**
	 * Handles board-state updates: clears GUI selections, prepares the piece layer,
	 * and updates the board renderer with the new state.
	 *
	 * @param state the updated model state from {@link BasicBoard}
	 */
	protected void onBoardChanged(final BoardChainState state) {
		// Selection is cleared before pieces are collected so no stale highlight survives into the
		// new state.
		selectionState.clear(); // No GUI piece should be selected
		pieceLayer.start(); // Start collecting pieces
		for (Hexagon p : state.getHexagons()) {
			pieceLayer.addEntry(p);
		}
		// The chain sound plays only for multi-scale results; a single scale is silent.
		if (!state.isSingle()) {
			fireCallback("boardFormedChain");
		}
		HexHighlight.refresh();
		boardRenderer.show(state);
		dragState.clearState(); // Clear any pending drags
		// hintParticles is dereferenced without a check here, so setHintParticles must run before
		// the first state update.
		hintParticles.setActive(false);  // Stop the particles
		hintParticles.setVisible(false);
	}

	// ── Drag rendering ───────────────────────────────────────────────────────

	/**
	 * Injects the {@link HexFlyGroup} that manages drag animations.
	 *
	 * @param state the {@link HexFlyGroup} instance
	 */
	public final void setDragState(final HexFlyGroup state) {
		dragState = state;
		// The drag state's completion hook is what eventually calls showHint, so replacing the
		// drag state without this line would stop scale placement.
		dragState.setOnDone(onHintShown);
	}

	// ── Scale highlighting ───────────────────────────────────────────────────

	/**
	 * Sets the highlight view.
	 *
	 * @param hi the {@link HexHighlight} instance
	 */
	public final void setHighlight(final HexHighlight hi) {
		this.highlight = hi;
	}

	// ── Selection state ───────────────────────────────────────────────────────

	/**
	 * Injects the state manager that tracks which piece groups are currently highlighted.
	 *
	 * @param selectionState the {@link HexUnderlayGroup} instance
	 */
	public final void setSelectionState(final HexUnderlayGroup selectionState) {
		this.selectionState = selectionState;
	}

	// ── Dependency injection — setters ────────────────────────────────────────

	/**
	 * Injects the view layer responsible for rendering and animating the board state.
	 *
	 * @param renderer the {@link ScoreDisplay} instance
	 */
	public final void setBoardRenderer(final ScoreDisplay renderer) {
		this.boardRenderer = renderer;
	}

	// ── Outcome ───────────────────────────────────────────────────────────────

	/**
	 * Injects the component evaluated when the level is completed.
	 *
	 * @param outcome the {@link RoundResult} instance
	 */
	public final void setOutcome(final RoundResult outcome) {
		this.outcome = outcome;
	}

	// ── Input handling ────────────────────────────────────────────────────────

	/**
	 * Processes a player tap on a trigger Hexagon.
	 *
	 * <p>Three scenarios are handled:
	 * <ul>
	 *   <li><b>Placeable scale:</b> Places the scale visually, triggers drag animation,
	 *       and disables touch on the board.</li>
	 *   <li><b>Scale in the chain:</b> Cancels the chain from that scale and resets selection,
	 *       if interaction is enabled.</li>
	 *   <li><b>Otherwise:</b> No-op.</li>
	 * </ul>
	 *
	 * @param pickup the {@link Hexagon} that was tapped
	 */
	protected final void onPieceTouched(final Hexagon pickup) {
		HexCellView view = (HexCellView) pickup.getViews().first();
		if (boardModel.canPlayHexagon(pickup)) {
			// Touch stays off until showHint re-enables it after the fly animation, blocking a
			// second tap mid-flight.
			boardActor.setTouchable(Touchable.disabled);
			// Animate scale placement
			view.setOrigin(HexMetrics.halfCellWidth+SceneScaling.scaleX(30.0f), HexMetrics.halfCellHeight);
			// Pulse: shrink to 80% over 0.2s, then back to full size over 0.2s, 0.4s in total.
			view.addAction(Actions.sequence(
					ScaleTo.scaleTo(0.8f, 0.8f, 0.2f),
					ScaleTo.scaleTo(1.0f, 1.0f, 0.2f)
			));
			fireCallback("boardPlaceScale");
			// The model is not changed yet; playHexagon runs in showHint once this flight ends.
			dragState.flyBoard(pickup);
		} else if (interactionEnabled && boardModel.isInChain(pickup)) {
			// Taking back an already placed scale
			fireCallback("boardCancelScale");
			// Only chain scales can be taken back, and only while interactionEnabled is true.
			boardModel.undoChainFrom(pickup);
			dragState.clearState(); // Clear any pending drags
			hintParticles.setActive(false); // Stop the particles
			hintParticles.setVisible(false);
			selectionState.removeChain(view);
		}
	}

	/**
	 * Passes the given sound key to {@link #onPlaySound}.
	 *
	 * @param cbName the sound key
	 */
	protected final void fireCallback(final String cbName) {
		onPlaySound.run(cbName);
	}

	// ── Callback registration ─────────────────────────────────────────────────

	/**
	 * Wires model callbacks for board events, victory, stalled state, and chain formation.
	 */
	protected void registerCallbacks() {
		boardModel.setClosePlayCallback(onBoardFormed);
		boardModel.setVictoryCallback(onVictoryReached);
		boardModel.setStalledCallback(onStalledReached);
		boardModel.setChainFoundCallback(onBoardAccepted);
	}

	// ── Reset ─────────────────────────────────────────────────────────────────

	/** Resets board state and all GUI auxiliaries to their starting conditions. */
	public final void reset() {
		// Model chain is reset first, then the GUI helpers, which all assume setters have already
		// run.
		boardModel.resetChain();
		dragState.clearState();
		hintParticles.setActive(false);
		hintParticles.setVisible(false);
		selectionState.clear();
	}

	// ── Hint and drag completion ──────────────────────────────────────────────

	/**
	 * Called when a drag animation completes.
	 *
	 * <p>Shows the particles at the dragged scale, plays it on the board and, if the play
	 * chain is not empty afterwards, adds the scale's view to the selection and clears the
	 * drag state. User interaction is then re-enabled.
	 */
	protected void showHint() {
		final Hexagon pickup = dragState.getCurrentBoard();
		// pickup is dereferenced on this line, before the assert that follows, so a null pickup
		// throws here rather than at the assert.
		HexCellView view = (HexCellView) pickup.getViews().first();
		assert pickup != null;

		if (hintParticles != null) {
			// Scale is the ratio of cell width to 39.68 capped at 1; with cellWidth 19.84 it gives
			// 0.5, placing particles at x+35, y+30.
			final float ratio = Math.min(1.0f, HexMetrics.cellWidth/39.68f);
			hintParticles.setScaleEffect(ratio);
			hintParticles.setPosition(view.getX()+70.0f*ratio, view.getY()+60.0f*ratio);
			hintParticles.setVisible(true);
			hintParticles.setLoop(false);
			hintParticles.setActive(true);
		}

		// Playing the scale may fire model callbacks that call onBoardChanged synchronously and
		// clear selection and particles.
		boardModel.playHexagon(pickup);
		final boolean hasItems = !boardModel.getPlayChain().isEmpty();

		// An empty chain after playing means the chain closed; its state was already handled by
		// the callback, so the view is not added to the selection.
		if (hasItems) {
			selectionState.addChain(view);
			dragState.clearState();
		}
		// Touch is re-enabled on every path, including when the chain closed.
		boardActor.setTouchable(Touchable.enabled); // Whatever, re-enable touch
	}

	// ── Interaction control ───────────────────────────────────────────────────

	/**
	 * Re-enables player interaction, allowing the player to cancel chain scales again.
	 */
	public final void enableInteraction() {
		interactionEnabled = true;
	}

	// ── Victory notification ──────────────────────────────────────────────────

	/**
	 * Evaluates the current {@link RoundResult}.
	 *
	 * <p>Called after the level is completed. Subclasses may override this method.
	 */
	protected void notifyVictory() {
		// outcome must be injected before victory; it is null otherwise.
		outcome.evaluate();
	}

	// ── Declarations ──────────────────────────────────────────────────────────

	/** The model driving game logic and state transitions. */
	final BasicBoard boardModel;

	/** The view component holding all visual board state. */
	final BoardAnchor boardActor;

	/** The piece-rendering layer managing active and removed trigger pieces. */
	final TriggerRunner pieceLayer;

	/**
	 * Whether the player is currently allowed to cancel chain scales.
	 *
	 * <p>Initially {@code true}.
	 */
	protected boolean interactionEnabled = true;

	/** The view layer responsible for rendering and animating board state. */
	protected ScoreDisplay boardRenderer;

	/** State manager tracking which piece groups are highlighted. */
	protected HexUnderlayGroup selectionState = HexUnderlayGroup.EMPTY;

	/** State manager driving drag animations. */
	protected HexFlyGroup dragState = HexFlyGroup.NONE;

	/** Component evaluated when the level is completed; {@code null} until injected. */
	protected RoundResult outcome;

	/** The highlight view; {@code null} until injected. */
	protected HexHighlight highlight = null;

	/** State update callback forwarded to {@link #onBoardChanged}. */
	protected final Callback onBoardFormed = (final Object data) -> {
		// The model passes a BoardChainState; other payloads throw ClassCastException.
		onBoardChanged((BoardChainState) data);
	};

	/** Chain-found callback: collects the chain's pieces and shows the chain. */
	final Callback onBoardAccepted = new Callback() {
		@Override
		public final void run(final Object data) {
			// Unlike onBoardChanged, selection, drag state and particles are left alone here.
			pieceLayer.start();
			BoardChainState chain = (BoardChainState)data;
			for (Hexagon p : chain.getHexagons()) {
				pieceLayer.addEntry(p);
			}
			HexHighlight.refresh();
			boardRenderer.show (chain);
			if (!chain.isSingle()) {
				fireCallback("boardFormedChain");
			}
		}
	};

	/** Victory callback: stops collecting pieces, evaluates the outcome and notifies {@link #onVictory}. */
	final Callback onVictoryReached = new Callback() {
		@Override
		public final void run(final Object shp) {
			pieceLayer.stop(); // Stop collecting pieces
			Gdx.app.log("BoardDynamics", ">>>>> Victory reached!");
			// Evaluation runs before onVictory so listeners receive the evaluated outcome.
			notifyVictory(); // React in accordance with the current level type
			onVictory.run(outcome);
		}
	};

	/** Stall callback: stops collecting pieces and notifies {@link #onStalled}. */
	final Callback onStalledReached = new Callback() {
		@Override
		public final void run(final Object shp) {
			pieceLayer.stop(); // Stop collecting pieces
			Gdx.app.log("BoardDynamics", ">>>>> Stalled!");
			// Stall passes null, unlike victory which passes the outcome.
			onStalled.run(null);
		}
	};

	/** Drag completion callback forwarded to {@link #showHint}. */
	final Callback onHintShown = (final Object shp) -> {
		showHint();
	};
}

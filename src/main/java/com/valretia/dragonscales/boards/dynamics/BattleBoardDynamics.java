package com.valretia.dragonscales.boards.dynamics;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.BoardAnchor;
import com.valretia.dragonscales.boards.effects.HexHighlight;
import com.valretia.dragonscales.boards.gate.ActionGate;
import com.valretia.dragonscales.boards.rival.RivalBase;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.boards.trigger.TriggerRunner;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.LoggingCallback;

/** Board interaction and game-flow orchestration for battle game modes.
 *
 * <p>This class extends the base {@link BoardDynamics} with battle-specific features:
 * <ul>
 *   <li><b>Rival interaction:</b> Tracks rival potion pieces via {@link #hasRivalChains},
 *       damages the rival and queues rival potion effects.</li>
 *   <li><b>Chain piece management:</b> Separates chains holding rival potion pieces from
 *       the other chains and tracks which pieces remain after their removal.</li>
 *   <li><b>Deferred flow:</b> Uses {@link ActionGate} to hold hit and potion actions.</li>
 * </ul>
 *
 * @see BoardDynamics
 * @see RivalBase */
public class BattleBoardDynamics extends BoardDynamics {

	// ── Animation completion callbacks ────────────────────────────────────────

	/**
	 * Callback forwarded to {@link #finishRivalHit}.
	 *
	 * @param arg unused
	 */
	final Callback onRivalEnded = (final Object arg) -> {
		finishRivalHit();
	};

	/**
	 * Completes a rival-hit sequence.
	 *
	 * <p>For a chain of more than one scale, holds the
	 * {@code RIVAL_HIT_VIEW_TERMINATED} gate, disables touch, damages the rival and fires
	 * {@link #onRivalHit}. Then runs or queues {@link #onViewFinished} on that gate.
	 */
	private void finishRivalHit() {
		// currentBoard is set only by onBoardChanged, so this path assumes a state update has
		// already arrived.
		assert this.currentBoard != null;
		// A single-scale result neither damages the rival nor holds the gate, but still lets the
		// rival act; act() ticks its cooldown once a turn.
		if (!this.currentBoard.isSingle()) {
			// Prevent callbacks to continue updating the rival state until
			// all flying Hexagons on the rival view terminate
			ActionGate.hold(ActionGate.GateType.RIVAL_HIT_VIEW_TERMINATED);

			boardActor.setTouchable(Touchable.disabled);
			// Damage equals the number of hexagons in the whole chain state.
			rivalBattle.takeDamage(this.currentBoard.getHexagons().size);
			onRivalHit.run(null);
		}
		// Now the rival state may be properly updated
		ActionGate.runOrQueue(this.onViewFinished, ActionGate.GateType.RIVAL_HIT_VIEW_TERMINATED);
	}

	/**
	 * Lets the rival act once the {@code RIVAL_HIT_VIEW_TERMINATED} gate allows it.
	 */
	final Callback onViewFinished = new Callback() {
		@Override
		public final void run(final Object arg) {
			rivalBattle.act();
		}
	};

	// ── Core components ───────────────────────────────────────────────────────

	/** The rival character's battle state. */
	protected final RivalBase rivalBattle;

	/** Callback invoked when a player chain hits the rival. */
	public Callback onRivalHit = new LoggingCallback("BoardDynamicsBattle", "rivalHitCallback");

	/** Callback invoked when a rival's potion effect becomes active on the board. */
	public Callback onRivalPotionUsed = new LoggingCallback("BoardDynamicsBattle", "rivalPotionUsedCallback");

	// ── Input binding ─────────────────────────────────────────────────────────

	/** Registers the piece-drop callback on the board actor. */
	@Override
	protected void bindInput() {
		// Binds this class's own callback; the base constructor's call reaches this override
		// before onPieceHit is initialised, which is why the constructor binds again.
		boardActor.setHexClickCallback(onPieceHit);
	}

	/** Drop callback forwarded to {@link #onPieceTouched}. */
	final Callback onPieceHit = (final Object touched) -> {
		onPieceTouched((Hexagon)touched);
	};

	// ── State synchronisation ─────────────────────────────────────────────────

	/**
	 * Handles board-state updates, leaving out chains that contain rival potion pieces.
	 *
	 * <p>Clears similar state to the base implementation, but removes every chain holding a
	 * rival potion piece from the pieces that hit the rival and from the rendered state.
	 *
	 * @param state the updated model state from {@link BasicBoard}
	 */
	@Override
	protected final void onBoardChanged(final BoardChainState state) {
		selectionState.clear(); // No GUI piece should be selected
		// Rival flags and lists are reset on every update so nothing carries over from the
		// previous chain.
		this.hasRivalChains = false;
		this.rivalPieces.clear();
		pieceLayer.start(); // Start collecting pieces
		currentBoard = state;
		this.removedGroups.clear();
		for (Hexagon p : state.getHexagons()) {
			// Pieces are compared by program identity; any piece running potionRival marks the
			// state as holding rival chains.
			if (p.getProgramKind().getProgram() == TriggerProgram.potionRival) {
				this.hasRivalChains = true;
				rivalPieces.add(p);
			}
			pieceLayer.addEntry(p);
		}
		// highlight must be injected before the first update, or this throws.
		highlight.toFront();
		if (!this.hasRivalChains) {
			// Without rival pieces the state's own array is shared, not copied.
			chainPieces = state.getHexagons();
		} else {
			// Remove every chain that contains a rival potion piece
			chainPieces = new Array<>(state.getHexagons());
			for (Array<Hexagon> chain : state.chains) {
				boolean mustRemove = false;
				for (Hexagon p : rivalPieces) {
					// Identity comparison, so only the exact piece instances gathered above count.
					if (chain.contains(p, true)) {
						mustRemove = true;
						break;
					}
				}
				if (mustRemove) {
					chainPieces.removeAll(chain, true);
					this.removedGroups.add(chain);
				}
			}
		}
		this.hasFormedChains = chainPieces.size > 0; // False when every chain held a rival potion piece
		if (this.hasFormedChains) {
			fireCallback("boardFormedChain");
			// Held so a rival potion effect waits until the formed chains have been shown.
			ActionGate.hold(ActionGate.GateType.RIVAL_POTION_VIEW_ALLOWED);
		}
		HexHighlight.refresh();
		if (this.hasFormedChains) {
			// Removed chains are stripped from the state itself, mutating the object the model
			// passed in; nothing is rendered when all chains were removed.
			state.chains.removeAll(this.removedGroups, true); // Do not render removed chains
			boardRenderer.show (state);
		}
		dragState.clearState(); // Clear any pending drags
		hintParticles.setActive(false);  // Stop the particles
		hintParticles.setVisible(false);
	}

	// ── Callback registration ─────────────────────────────────────────────────

	/**
	 * Registers callbacks for board events, victory evaluation, and stall detection.
	 */
	@Override
	protected final void registerCallbacks() {
		// Add all base callbacks
		boardModel.setClosePlayCallback(onBoardFormed);
		boardModel.setVictoryCallback(onVictoryReached);
		boardModel.setStalledCallback(onStalledReached);
		boardModel.setChainFoundCallback(onBoardAccepted);
	}

	// ── Hint and drag completion ──────────────────────────────────────────────

	/**
	 * Called when a drag animation completes.
	 *
	 * <p>After the base handling, when the play chain is empty:
	 * <ul>
	 *   <li>Without rival potion pieces, the rival hit is completed directly.</li>
	 *   <li>Otherwise the rival is damaged by the remaining chain pieces, if any, and
	 *       {@link #onRivalPotionUsed} is run or queued on the
	 *       {@code RIVAL_POTION_VIEW_ALLOWED} gate.</li>
	 * </ul>
	 */
	@Override
	protected final void showHint() {
		super.showHint();
		// Checked after the base handling has played the scale and possibly run onBoardChanged.
		boolean hasRemainingPieces = !(boardModel.getPlayChain().isEmpty());
		if (!hasRemainingPieces) {
			if (!hasRivalChains) {
				finishRivalHit();
			} else {
				if (this.hasFormedChains) {
					boardActor.setTouchable(Touchable.disabled);
					assert this.chainPieces != null;
					// Damage counts only pieces left after removing rival potion chains; for 7
					// pieces with a removed chain of 3, damage is 4.
					rivalBattle.takeDamage(this.chainPieces.size);
					onRivalHit.run(null);
				}
				// Runs now if the gate is open, otherwise waits for the hold set in onBoardChanged
				// to be released.
				ActionGate.runOrQueue(onRivalPotionUsed, ActionGate.GateType.RIVAL_POTION_VIEW_ALLOWED);
			}
		}
	}

	// ── Rival battle state ────────────────────────────────────────────────────

	/** Rival turn flag; initially {@code true}. */
	protected boolean rivalTurn = true;

	// ── Rival state flags ─────────────────────────────────────────────────────

	/** True when the current chain contains a rival potion piece. */
	boolean hasRivalChains = false;

	/** The pieces of the current chain that carry the rival potion program. */
	public final Array<Hexagon> rivalPieces = new Array<>();

	/** True when pieces remain after removing the chains holding rival potion pieces. */
	public boolean hasFormedChains = false;

	// ── Selection and chain tracking ──────────────────────────────────────────

	/**
	 * Chains removed because they contain rival potion pieces.
	 *
	 * <p>Filled and cleared in {@link #onBoardChanged}.
	 */
	final Array<Array<Hexagon>> removedGroups = new Array<>();

	/**
	 * Pieces left after removing the chains holding rival potion pieces.
	 *
	 * <p>Their count is used as the damage dealt to the rival.
	 */
	private Array<Hexagon> chainPieces;

	// ── Drag and hint state ───────────────────────────────────────────────────

	/**
	 * The last chain state received by {@link #onBoardChanged}.
	 */
	private BoardChainState currentBoard = null;

	// ── Construction and wiring ───────────────────────────────────────────────

	/**
	 * Constructs a {@code BattleBoardDynamics} for a battle context.
	 *
	 * @param model       the board model driving game logic
	 * @param boardActor  the view layer component holding visual state
	 * @param pieceLayer  the piece-rendering layer managing trigger pieces
	 * @param rival       the rival battle state
	 */
	public BattleBoardDynamics(final BasicBoard model, final BoardAnchor boardActor, final TriggerRunner pieceLayer, final RivalBase rival) {
		super(model, boardActor, pieceLayer);
		this.rivalBattle = rival;
		// Repeated because the base constructor ran these before rivalBattle and onPieceHit were
		// assigned; the board model ends up with this object's callbacks.
		this.registerCallbacks();
		this.bindInput();
	}
}

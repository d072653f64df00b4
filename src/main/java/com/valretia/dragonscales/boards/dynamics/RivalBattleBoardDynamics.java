package com.valretia.dragonscales.boards.dynamics;

import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.effects.BoardAnchor;
import com.valretia.dragonscales.boards.rival.RivalBase;
import com.valretia.dragonscales.boards.trigger.TriggerRunner;

/** Battle board behaviour with colosseum victory evaluation.
 *
 * <p>Extends {@link BattleBoardDynamics} and overrides {@link #notifyVictory()} to call
 * {@code RoundResult.evaluateColosseum()} instead of the plain
 * {@code RoundResult.evaluate()}. All other behaviour is inherited unchanged.
 *
 * @see BattleBoardDynamics */
public final class RivalBattleBoardDynamics extends BattleBoardDynamics {

	/**
	 * Constructs a {@link RivalBattleBoardDynamics} and wires all model callbacks.
	 *
	 * @param boardModel   the board state model
	 * @param boardActor   the actor hosting the board trigger pieces
	 * @param pieceLayer   the layer for trigger pieces
	 * @param rivalBattle  the rival's battle state */
	public RivalBattleBoardDynamics(final BasicBoard boardModel, final BoardAnchor boardActor, final TriggerRunner pieceLayer, final RivalBase rivalBattle) {
		super(boardModel, boardActor, pieceLayer, rivalBattle);
	}

	/** {@inheritDoc}
	 *
	 * <p>Calls {@code RoundResult.evaluateColosseum()} instead of
	 * {@code RoundResult.evaluate()}. */
	@Override
	protected final void notifyVictory() {
		// Uses the colosseum evaluation; outcome must be injected before victory.
		outcome.evaluateColosseum();
	}
}

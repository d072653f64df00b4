package com.valretia.dragonscales.boards.setup;

import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.BoardQueue;
import com.valretia.dragonscales.boards.BoardTarget;

/** Constructs a configured {@link BasicBoard} from a {@link BoardState}.
 *
 * <p>The build sequence is:
 * <ol>
 *   <li>{@link ChainRuleFactory#createRule} builds the {@link BoardQueue}.</li>
 *   <li>A new {@link BasicBoard} is constructed from the grid, a copy of the random source,
 *       the colours, the layout and the {@link BoardQueue}.</li>
 *   <li>{@link BasicBoard#placeScales} is given the spare layout.</li>
 *   <li>{@link BasicBoard#placeTriggers} is given the stored history.</li>
 *   <li>{@link BasicBoard#restrictScales} is given the primary layout.</li>
 * </ol> */
public final class BoardBuilder {
	/** Builds and returns a new {@link BasicBoard} from {@code state}.
	 *
	 * @param state the board state to build from
	 * @return a new, configured {@link BasicBoard} */
	public static BasicBoard build(final BoardState state) {
		final BoardQueue chainRule = ChainRuleFactory.createRule(state.chainType);
		// The random source is copied so the board's draws never advance the generator held in the
		// saved state; rebuilding from the same state then replays the same sequence.
		final BasicBoard board = new BasicBoard(state.grid, BoardTarget.createCopy(state.randomSource), state.colors, state.layout, chainRule);
		// Spare scales are placed before triggers and before the restriction so the restriction
		// sees the full set.
		board.placeScales(state.spareLayout);
		board.placeTriggers(state.history);
		// Restriction comes last and uses the same primary layout passed to the constructor.
		board.restrictScales(state.layout);
		return board;
	}
}

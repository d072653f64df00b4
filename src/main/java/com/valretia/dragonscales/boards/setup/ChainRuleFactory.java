package com.valretia.dragonscales.boards.setup;

import com.valretia.dragonscales.boards.BoardQueue;

/** Factory for creating {@link BoardQueue} instances from {@link PlayChainType}.
 *
 * <p>Used by {@link BoardBuilder}. */
public final class ChainRuleFactory {
	/** Creates and returns a new {@link BoardQueue} configured from {@code type}.
	 *
	 * @param type the {@link PlayChainType} desired; carries both the chain
	 *             length and the allowed scale colours
	 * @return a new {@link BoardQueue} */
	public static BoardQueue createRule(final PlayChainType type) {
		// Every call returns a new queue; the colour set passed in is the enum constant's own
		// shared EnumSet.
		return new BoardQueue(type.chainLength, type.colors);
	}
}

package com.valretia.dragonscales.boards.setup;

import com.valretia.dragonscales.boards.ScaleKind;

import java.util.Arrays;
import java.util.EnumSet;

/** Enumeration of the four supported play chain configurations.
 *
 * <p>Each constant encodes:
 * <ul>
 *   <li>{@link #chainLength} — the play chain length (3–5).</li>
 *   <li>{@link #colors} — the set of {@link ScaleKind} values used by this configuration.</li>
 * </ul>
 *
 * <p>The progression is:
 * <ol>
 *   <li><strong>3-from-4</strong>: 4 colours (Blue, Red, Green, Pink), chains of 3.</li>
 *   <li><strong>4-from-5</strong>: 5 colours (adds Orange), chains of 4.</li>
 *   <li><strong>4-from-6</strong>: 6 colours (adds Magenta), chains of 4.</li>
 *   <li><strong>5-from-6</strong>: 6 colours (same palette), chains of 5.</li>
 * </ol> */
public enum PlayChainType {
	/**
	 * Each constant's colour list is a superset of the previous one, and chain length never drops
	 * along the order.
	 */
	PLAYCHAIN_3_FROM_4(3, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.PINK),
	PLAYCHAIN_4_FROM_5(4, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.ORANGE),
	PLAYCHAIN_4_FROM_6(4, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.ORANGE, ScaleKind.MAGENTA),
	PLAYCHAIN_5_FROM_6(5, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.ORANGE, ScaleKind.MAGENTA)
	;

	/** The play chain length. */
	public final int chainLength;

	/** The set of allowed scale colours for this chain configuration. */
	final EnumSet<ScaleKind> colors;

	/** Constructs a play-chain type with the given length and scale colours.
	 *
	 * <p>The {@link ScaleKind} varargs are copied into an {@link EnumSet}
	 * using {@link EnumSet#copyOf(java.util.Collection)}.
	 *
	 * @param chainLength  the play chain length
	 * @param colors       the {@link ScaleKind} values that board scales may use */
	PlayChainType(final int chainLength, final ScaleKind... colors) {
		// The chain length is stored as given and is not checked against the colour count.
		this.chainLength = chainLength;
		// EnumSet.copyOf on a collection throws on an empty list, so every constant must name at
		// least one colour; duplicates collapse into one.
		this.colors = EnumSet.copyOf(Arrays.asList(colors));
	}
}

package com.valretia.dragonscales.boards;

import com.badlogic.gdx.utils.Array;

/** Mutable chain state, passed to {@link Goal} methods during play. */
public final class BoardChainState {
    /**
     * Each turn is stored as its own copy, so later changes to the caller's array do not alter
     * history.
     */
    public final Array<Array<Hexagon>> chains = new Array<>();
    public final Array<Hexagon> hexagons = new Array<>();

    public final Array<Hexagon> getHexagons() { return hexagons; }

    public final void clear() { chains.clear(); hexagons.clear(); }

    public final void addChain(Array<Hexagon> turnCells) {
        chains.add(new Array<>(turnCells));
        // hexagons holds all chains flattened in the order they were added.
        for (Hexagon cell : turnCells) hexagons.add(cell);
    }

    public final boolean isEmpty() { return chains.size == 0; }

    /** A single scale (or none) forms no chain. */
    public final boolean isSingle() { return hexagons.size <= 1; }
}

package com.valretia.dragonscales.boards;

import com.badlogic.gdx.utils.Array;

/** Mutable chain state, passed to {@link Goal} methods during play. */
public final class BoardChainState {
    /**
     * Each turn is stored as its own copy, so later changes to the caller's array do not alter
     * history.
     */
    public final Array<Array<Hexagon>> turns = new Array<>();
    protected final Array<Hexagon> cells = new Array<>();

    public final Array<Hexagon> getCells() { return cells; }

    public final void clearHistory() { turns.clear(); cells.clear(); }

    public final void addTurn(Array<Hexagon> turnCells) {
        turns.add(new Array<>(turnCells));
        // cells holds all turns flattened in the order they were added.
        for (Hexagon cell : turnCells) cells.add(cell);
    }

    public final boolean isHistoryEmpty() { return turns.size == 0; }
}

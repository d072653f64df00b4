package com.valretia.dragonscales.boards;

import com.badlogic.gdx.utils.Array;

/**
 * Flat-array storage for the hexagonal board cells.
 * Slots whose row and column parity differ are marked null (not playable).
 */
public final class HexagonGrid {
    /** One slot per grid position, null = non-playable. */
    protected final Array<Hexagon> cells = new Array<>();
    /** Playable subset of cells (excludes null slots). */
    protected final Array<Hexagon> hexagons = new Array<>();
    /**
     * Kept for its column count and its disabled flags.
     */
    protected final CellGrid layout;

    public HexagonGrid(final CellGrid layout) {
        this.layout = layout;
        initCells(layout);
    }

    private void initCells(final CellGrid layout) {
        cells.ensureCapacity(layout.size());
        cells.clear();

        for (int i = 0; i < layout.size(); i++) {
            int row = i / layout.cols;
            int col = i % layout.cols;
            // A slot is playable only when row and column have the same parity. For example, with
            // 5 columns, index 7 is row 1, col 2 and stays null.
            if ((row % 2 == 0 && col % 2 == 1) || (row % 2 == 1 && col % 2 == 0)) {
                cells.add(null);
            } else {
                Hexagon cell = new Hexagon(i, row, col);
                cells.add(cell);
                // Disabled cells still exist and remain in the playable list, only inactive.
                if (layout.disabled[i]) cell.setEnabled(false);
            }
        }

        updatePlayable();
    }

    public final int size() { return cells.size; }
    public final Array<Hexagon> getPlayable() { return hexagons; }

    public final Hexagon get(int index) {
        // An index past the end gives Hexagon.EMPTY, but an in-range non-playable slot gives null;
        // callers must handle both.
        return index < cells.size ? cells.get(index) : Hexagon.EMPTY;
    }

    public final void updatePlayable() {
        hexagons.clear();
        for (Hexagon cell : cells) {
            if (cell != null) hexagons.add(cell);
        }
    }

    /**
     * The playable list is not refreshed here; call updatePlayable after replacing cells.
     */
    public final void set(int index, Hexagon cell) {
        cells.set(index, cell);
    }
}

/*
 * Mutable record of a scale kind at a row and column, ordered by position only.
 */
package com.valretia.dragonscales.boards;

/**
 * A new scale, that is, a scale to be added or already added to a board.
 */
public final class PlacedScale implements Comparable<PlacedScale> {

    public ScaleKind kind;
    public int row;
    public int col;

    @SuppressWarnings("unused")
    private PlacedScale() {
        this.kind = ScaleKind.NONE;
        this.row = -1;
        this.col = -1;
    }

    public PlacedScale(ScaleKind kind, int row, int col) {
        this.kind = kind;
        this.row = row;
        this.col = col;
    }

    /**
     * Copy-constructor.
     */
    public PlacedScale(PlacedScale other) {
        this(other.kind, other.row, other.col);
    }

    @Override
    public final int compareTo(PlacedScale other) {
        // Orders by row, then by column; kind is not compared, so two scales on one cell with
        // different kinds compare as 0 yet are not equal. Example: (1, 5) sorts before (2, 0)
        // because its row is smaller.
        if (row < other.row)
            return -1;

        if (row > other.row)
            return 1;

        if (col == other.col)
            return 0;

        if (col < other.col)
            return -1;

        return 1;
    }

    @Override
    public final boolean equals(Object other) {
        PlacedScale otherScale = (PlacedScale) other;
        return (row == otherScale.row && col == otherScale.col && kind == otherScale.kind);
    }

    public final void set(ScaleKind kind, int row, int col) {
        this.kind = kind;
        this.row = row;
        this.col = col;
    }
}

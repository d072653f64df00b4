/*
 * Records which cells of a rows-by-cols grid are switched off, in one flat row-major boolean
 * array, with chainable calls that disable single cells, whole rows or whole columns and re-enable
 * cells.
 */
package com.valretia.dragonscales.boards;

public final class CellGrid {
    public final int rows;
    public final int cols;
    public final boolean[] disabled;

    @SuppressWarnings("unused")
    private CellGrid() {
        rows = 0;
        cols = 0;
        disabled = null;
    }

    public CellGrid(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        disabled = new boolean[rows * cols];
    }

    private void setCellEnabled(int row, int col, boolean enabled) {
        // Row-major index: with cols = 4, cell (2, 1) maps to 1 + 2 * 4 = 9; col must stay below
        // cols, or the index lands in the next row.
        disabled[col + (row * cols)] = !enabled;
    }

    public final CellGrid disableCell(int row, int col) {
        setCellEnabled(row, col, false);
        return this;
    }

    public final CellGrid disableCol(int col) {
        for (int row = 0; row < rows; row++)
            disableCell(row, col);

        return this;
    }

    public final CellGrid disableRow(int row) {
        for (int col = 0; col < cols; col++)
            disableCell(row, col);

        return this;
    }

    public final CellGrid enableCell(int row, int col) {
        setCellEnabled(row, col, true);
        return this;
    }

    public final int size() {
        return rows * cols;
    }
}

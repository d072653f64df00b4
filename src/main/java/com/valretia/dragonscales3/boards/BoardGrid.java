/*
 * Keeps a column-major grid of hexagon cells, indexed as row + col * height, and a TileList
 * holding every cell the grid has created. initCells walks every position. It re-stamps column and
 * row on cells already present. It fills each empty position whose column and row share parity
 * with a pooled, reset, enabled cell. The constructor, resize and reset each replace the cell
 * array, update width and height, then call initCells, so the array and the tile list are changed
 * together. resize keeps the overlapping block of columns and returns tiles outside the new bounds
 * to the pool.
 */
package com.valretia.dragonscales3.boards;

import com.valretia.dragonscales.boards.Hexagon;

import java.util.Arrays;
import java.util.Iterator;

public class BoardGrid {

    private Hexagon cells[];
    public final TileList tiles;


    private int width, height;
    /**
     * The constructor sets this to null, so the comparisons against it in initCells are null
     * checks for unfilled positions.
     */
    private final Hexagon emptyCell;


    private void initCells() {

        for (int j = 0; j < this.height; j++) {

            for (int i = 0; i < this.width; i++) {

                Hexagon cell = getCell(i, j);
                // A cell already in place keeps its object; only its stored column and row are
                // brought back in line with its grid position.
                if (cell != emptyCell) {
                    if(cell.getCol() != i || cell.getRow() != j) {
                        cell.setCol(i);
                        cell.setRow(j);
                    }

                } else {
                    // Only positions with matching parity get a cell, for example (0,0), (1,1) and
                    // (2,0), while (1,0) and (0,1) stay null, giving a checkerboard pattern.
                    if(j % 2 == i % 2) {
                        cell = (Hexagon) Hexagon.getPool().obtain();

                        assert (i < this.width);
                        assert (j < this.height);

                        cell.reset();
                        cell.setCol(i);
                        cell.setRow(j);

                        cell.setEnabled(true);
                        // addTile skips a cell already in the list by identity, so a cell is never
                        // listed twice.
                        tiles.addTile(cell);
                        assert (cell.getCol() == i);
                        assert (cell.getRow() == j);

                        setCell(i, j, cell);
                    }
                }
            }
        }
    }

    public BoardGrid(int cols, int rows) {


        this.width = cols;
        this.height = rows;
        this.cells = new Hexagon[this.width * this.height];
        this.emptyCell = null;
        tiles = new TileList();
        Arrays.fill(this.cells, emptyCell);
        initCells();
    }

    public final Hexagon getCell(int col, int row) {
        // Example: with height 3, getCell(2,1) reads index 1 + 2*3 = 7. Only the flat index is
        // range-checked, not col and row separately, so callers keep row below height.
        final int index = row + col * this.height;
        return (index >= cells.length || index < 0) ?  null : this.cells[row + col * this.height];
    }

    protected final void setCell(int col, int row, Hexagon cell) {
        // Unlike getCell there is no range check here; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        this.cells[row + col * this.height] = cell;
    }

    /**
     * Parameters are cols then rows, as in the constructor.
     */
    public final void resize(int cols, int rows) {
        Hexagon newCells[] = new Hexagon[cols * rows];


        int smallestHeight = Math.min(rows, this.height);
        int smallestWidth = Math.min(cols, this.width);

        for (int i = 0; i < smallestWidth; i++) {
            // Each column is a contiguous run of height entries, so one copy per kept column
            // carries its first smallestHeight rows. Example: 4x3 resized to 2x5 copies 3 entries
            // from offsets 0 and 3 to offsets 0 and 5.
            System.arraycopy(cells, 0 + i * this.height, newCells, 0 + i * rows, smallestHeight);
        }


        this.cells = newCells;
        this.width = cols;
        this.height = rows;
        // Positions the resize newly exposes are still null here, so initCells fills them and adds
        // their cells to tiles.
        initCells();

        // Tiles whose stored position now lies beyond the new width or height no longer sit in the
        // array, so they are freed to the pool and dropped from the list.
        for (Iterator<Hexagon> iterator = tiles.iterator(); iterator.hasNext(); ) {
            Hexagon cell = iterator.next();
            if (cell.getCol() >= this.width || cell.getRow() >= this.height) {
                Hexagon.getPool().free(cell);
                iterator.remove();
            }
        }
    }
    public final void reset(int cols, int rows) {
        // Every tile goes back to the pool before the new all-null array is built, so initCells
        // obtains a fresh cell for every parity position.
        Hexagon.getPool().freeAll(tiles.tiles);
        tiles.tiles.clear();

        this.cells = new Hexagon[cols * rows];

        this.width = cols;
        this.height = rows;
        initCells();
    }
}

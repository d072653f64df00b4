/*
 * Moves pieces down one step per column and refills the top cells, for a board that floods
 * downward. generate runs flood, which works through each column from the bottom up and records
 * every piece that cannot move in two matching lists (snapshots and views). It then fills each
 * column's top cell through pickItem. When any piece was blocked, generate hands those lists to
 * the board effects, locks the click controller and refreshes powers. In every case it starts the
 * flood effect and pauses itself.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales3.boards.BasicBoard;

public class GeneratorFlood extends Generator {

    /**
     * Scratch buffers for the six neighbour coordinates that fillNeighbors writes; pickItem reuses
     * them on every call instead of allocating new arrays.
     */
    final int [] rows = new int[6];
    final int [] cols = new int[6];

    /**
     * Reused by pickItem to hold a shuffled copy of the palette, so it is rebuilt from scratch on
     * each call.
     */
    Array<ScaleKind> items = new Array<ScaleKind>();

    /**
     * Parallel lists cleared at the start of each flood: views.get(i) is the first view of the
     * cell whose snapshot is tiles.get(i). Both are passed to the board effects after the flood.
     */
    Array<Hexagon> tiles = new Array<Hexagon>();
    Array<HexCellView> views = new Array<HexCellView>();

    public GeneratorFlood(Kind kind, BasicBoard board) {
        this(kind, board, 0.9F);
    }

    private GeneratorFlood(Kind kind, BasicBoard board, float dymmy) {
        super(kind, board, 1, 0.9F, -1);
    }

    /**
     * Picks a random palette kind that differs from every occupied, enabled neighbour with a
     * higher row index than source. For example, with palette {A, B, C} and the two neighbours
     * below holding A and B, only C is left and is returned.
     */
    private ScaleKind pickItem(Hexagon source) {
        items.clear();
        for (ScaleKind each : board.getPlayChain().getSpec().getPattern().palette) {
            items.add(each);
        }
        items.shuffle();

        BasicBoard.fillNeighbors(source, rows, cols);
        for (int i = 0; i < 6; i++) {
            int row = rows[i];
            int col = cols[i];
            // Only neighbours with a larger row index than the source are compared, so the
            // neighbours above it never rule out a kind.
            if (row > source.getRow()) {
                Hexagon hex = board.getHexagon(row, col);
                if (hex == null || Hexagon.EMPTY == hex || !hex.isEnabled() || !hex.isOccupied()) continue;
                items.removeValue(hex.getScaleKind(), true);
            }
        }
        // NONE comes back only when every palette kind was removed, or the palette is empty.
        return items.size > 0 ? items.first() : ScaleKind.NONE;
    }

    /**
     * Returns true when every piece could move or had nothing to move, and false when at least one
     * piece was blocked and recorded in tiles and views.
     */
    private boolean flood() {
        tiles.clear();
        views.clear();

        for (int col =0, cols = board.getCols(); col < cols; col++) {
            // Stays -1 when the column has no real cell, so the loop below does not run for that
            // column.
            int row = -1;

            // Scans upward from the last row to find the lowest real cell of this column, where
            // the downward walk starts.
            for (int r = board.getRows() - 1; r >= 0; r--) {
                Hexagon hex = board.getHexagon(r, col);
                if (hex == null || Hexagon.EMPTY == hex) continue;
                row = r;
                break;
            }

            // Moving within one column means a step of two row indices, as the destination row + 2
            // shows, so the walk also climbs by two.
            for (; row >= 0; row -= 2) {
                Hexagon hex = board.getHexagon(row, col);
                if (hex == null || Hexagon.EMPTY == hex || !hex.isEnabled()) continue;
                // Cells with no piece and the default program have nothing to move.
                if (!hex.isOccupied() && hex.getProgramKind() == ProgramKind.defaultProgram) continue;
                int dest_row = row + 2;
                // A piece is blocked when the step below leaves the board, is missing or EMPTY, is
                // disabled, or already holds a piece or special program. Each blocked piece is
                // snapshotted with its view and told MOVED.
                if (dest_row >= board.getRows()) {
                    tiles.add(Hexagon.snapshot(hex));
                    views.add((HexCellView)hex.getViews().first());
                    hex.notifyView(Hexagon.HexagonEvent.MOVED);
                } else {
                    Hexagon dest = board.getHexagon(dest_row, col);
                    if (dest == null || Hexagon.EMPTY == dest) {
                        tiles.add(Hexagon.snapshot(hex));
                        views.add((HexCellView) hex.getViews().first());
                        hex.notifyView(Hexagon.HexagonEvent.MOVED);
                    } else {
                        if (!dest.isEnabled()) {
                            tiles.add(Hexagon.snapshot(hex));
                            views.add((HexCellView) hex.getViews().first());
                            hex.notifyView(Hexagon.HexagonEvent.MOVED);
                        } else {
                            if (dest.isOccupied() || dest.getProgramKind() != ProgramKind.defaultProgram) {
                                tiles.add(Hexagon.snapshot(hex));
                                views.add((HexCellView) hex.getViews().first());
                                hex.notifyView(Hexagon.HexagonEvent.MOVED);
                            } else {
                                // Goals are told about the new position only when the cell carries
                                // a non-default program, because a goal tracks such cells by row
                                // and column.
                                if (hex.getProgramKind() != ProgramKind.defaultProgram) {
                                    for (Goal goal : board.getTarget().getGoals()) {
                                        goal.targetChanged(hex.getRow(), hex.getCol(), dest.getRow(), dest.getCol());
                                    }
                                }
                                // Columns are walked bottom-up, so the cell below has already
                                // moved away when the piece above reaches it, and the whole column
                                // shifts one step in a single pass.
                                hex.moveTo(dest);
                            }
                        }
                    }
                }
            }
        }

        // Refills the top cell of each column: row 0 for even columns and row 1 for odd ones. The
        // asserts expect the shift above to have left that cell enabled, empty and on the default
        // program.
        for (int col =0, cols = board.getCols(); col < cols; col++) {
            int row = col % 2 == 0? 0 : 1;
            Hexagon gen = board.getHexagon(row, col);
            assert (gen != null);
            assert (Hexagon.EMPTY != gen);
            assert (gen.isEnabled());
            assert (!gen.isOccupied());
            assert (gen.getProgramKind() == ProgramKind.defaultProgram);
            ScaleKind item_kind = pickItem(gen);
            assert (item_kind != ScaleKind.NONE);
            gen.setScaleKind(item_kind);
        }
        assert (views.size == tiles.size);
        // An empty tiles list means no piece was blocked.
        return tiles.size == 0;
    }

    @Override
    protected final boolean shouldGenerate() {
        return true;
    }

    @Override
    public final boolean generate() {
        boolean generated = false;
        Gdx.app.log(GeneratorFlood.class.getSimpleName(), "Generating... Pause status:" + paused);
        if (paused) {
            Gdx.app.log(GeneratorFlood.class.getSimpleName(), "  Paused. Do nothing.");
        } else if (!shouldGenerate()){
            Gdx.app.log(GeneratorFlood.class.getSimpleName(), "  Shouldn't generate");
        } else {
            // flood returns false when pieces were blocked; in that case those pieces are animated
            // and input is locked.
            final boolean finish = flood();
            if (!finish) {
                Gdx.app.log(GeneratorFlood.class.getSimpleName(), "Flood not possible!");
                assert(tiles.size > 0);
                BoardRegistry.getBoardFx().animateFloodTiles(tiles, views);
                BoardRegistry.getClickController().onLock();
                BoardRegistry.getHeroPowerDeck().refreshPowers();
            } else {
                Gdx.app.log(GeneratorFlood.class.getSimpleName(), "Flood completed!");
            }
            // Runs whether or not pieces were blocked, and gets a flag telling it if any were.
            BoardRegistry.getBoardFx().runFlood(tiles.size > 0);
            // Pauses after every flood, so later generate calls do nothing until the pause is
            // lifted.
            paused = true;
            generated = true;
        }
        return generated;
    }
}

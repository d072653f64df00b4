/*
 * Tracks rock cells that must be played, keeping targets as (row, col) pairs in coordinates and
 * played ones in occupiedCoordinates. at() and setCells() build the target list. play(chain) and
 * play(Hexagon) record hits, and reached() holds once both lists are the same size.
 * targetChanged() moves a target and its occupied entries together, and copy() and the private
 * copy constructor duplicate both lists with new pairs. scaleKind is fixed at ScaleKind.NONE.
 */
package com.valretia.dragonscales.boards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.valretia.osiki.extra.Pair;

public class GoalRock implements Goal {

    /**
     * Linear scan; at() and play(chain) use it so that a cell is added only when no matching entry
     * is found.
     */
    private boolean containsCoordinate(Array<Pair<Integer, Integer>> containers, Pair<Integer, Integer> coordinate) {
        for (Pair<Integer, Integer> p : containers) {
            if (p.getFirst() == coordinate.getFirst() && p.getSecond() == coordinate.getSecond()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets a coordinate to satisfy in the goal.
     *
     * @param row Cell row.
     * @param col Cell column.
     * @return This GoalRock instance, useful for chain calls.
     */
    public GoalRock at(int row, int col) {
        Pair<Integer, Integer> cell = new Pair<>(row, col);
        // Duplicate targets are skipped here, and the Pair that was checked is the one stored.
        if (!containsCoordinate(getCoordinates(), cell)) {
            getCoordinates().add(cell);
        }
        return this;
    }

    @Override
    public Goal cloneFrom(Goal other) {
        return new GoalRock((GoalRock) other);
    }

    @Override
    public void copy(Goal other) {
        if (getKind() != other.getKind()) {
            Gdx.app.log("BoardGoalRock", "copy/1 failed: goal kind mismatch.");
        } else {
            GoalRock that = (GoalRock) other;
            // Overwrites in place, so target counts must match; a mismatched kind or size is
            // logged and this goal stays as it was.
            if (getCoordinates().size != that.getCoordinates().size) {
                Gdx.app.log("BoardGoalRock", "copy/1 failed: coordinates size mismatch.");
            } else {
                for (int i = 0; i < getCoordinates().size; i++) {
                    getCoordinates().get(i).copyValues(that.getCoordinates().get(i));
                }
                // The occupied list is rebuilt with new pairs, so the two goals share none.
                occupiedCoordinates.clear();
                for (int i = 0; i < that.occupiedCoordinates.size; i++) {
                    occupiedCoordinates.add(new Pair<>(that.occupiedCoordinates.get(i).getFirst(),
                            that.occupiedCoordinates.get(i).getSecond()));
                }
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (((Goal) other).getKind() != GoalKind.ROCK) {
            return false;
        }
        GoalRock that = (GoalRock) other;
        // Compares the target lists only, in order; progress doesn't affect equality.
        return this.coordinates.equals(that.coordinates);
    }

    @Override
    public int getCollectedScales() {
        return occupiedCoordinates.size;
    }

    public Array<Pair<Integer, Integer>> getCoordinates() {
        return coordinates;
    }

    @Override
    public String getFormatedProgress() {
        return String.format("%d/%d", occupiedCoordinates.size, getCoordinates().size);
    }

    @Override
    public GoalKind getKind() {
        return GoalKind.ROCK;
    }

    @Override
    public float getProgress() {
        // One of four rocks gives 0.25, matching "1/4" from getFormatedProgress(); an empty target
        // list gives NaN.
        return Math.min((occupiedCoordinates.size * 1.0f) / getCoordinates().size, 1f);
    }

    public int getRequiredScaleCount() {
        return getCoordinates().size;
    }

    /**
     * Always returns ScaleKind.NONE, since the field is final and initialised to it.
     */
    public ScaleKind getScaleKind() {
        return scaleKind;
    }

    @Override
    public void hexagonConquered(Hexagon hexagon) {
        /* Do nothing */
    }

    @Override
    public boolean isCompatibleTarget(Hexagon hexagon) {
        // Both conditions are needed: a rock off the target list, or a target cell that isn't a
        // rock, is rejected.
        return hexagon.isRock() && isRockCoordinate(hexagon.getRow(), hexagon.getCol());
    }

    public boolean isRockCoordinate(int row, int col) {
        for (Pair<Integer, Integer> p : getCoordinates()) {
            if (p.getFirst() == row && p.getSecond() == col) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void play(BoardChainState chain) {
        // For each chain hexagon, every matching target not yet occupied is added as a new pair,
        // so a cell gains at most one occupied entry through this path.
        for (Hexagon hexagon : chain.hexagons) {
            for (Pair<Integer, Integer> p : getCoordinates()) {
                if (p.getFirst() == hexagon.row && p.getSecond() == hexagon.col &&
                        !containsCoordinate(occupiedCoordinates, p)) {
                    occupiedCoordinates.add(new Pair<>(p.getFirst(), p.getSecond()));
                }
            }
        }
    }

    @Override
    public void play(Hexagon hexagon) {
        // Counts how often this cell appears among the targets and among the occupied entries,
        // then adds one occupancy if any target there is still unfilled.
        int spotsAtCellCoords = 0;
        int occupanciesAtCellCoords = 0;
        for (Pair<Integer, Integer> p : getCoordinates()) {
            if (p.getFirst() == hexagon.row && p.getSecond() == hexagon.col) {
                spotsAtCellCoords++;
            }
        }
        // A hexagon on no target returns early, without scanning the occupied list.
        if (spotsAtCellCoords == 0) {
            return;
        }
        for (Pair<Integer, Integer> p : occupiedCoordinates) {
            if (p.getFirst() == hexagon.row && p.getSecond() == hexagon.col) {
                occupanciesAtCellCoords++;
            }
        }
        // Checked only when assertions are enabled: at most one unfilled target may remain for
        // this cell.
        assert (spotsAtCellCoords - occupanciesAtCellCoords == 0 ||
        spotsAtCellCoords - occupanciesAtCellCoords == 1);
        // Example: cell (2,3) listed once and not yet played gives 1 spot and 0 occupied, so it is
        // added; playing it again finds 1 and 1 and adds nothing.
        if (occupanciesAtCellCoords < spotsAtCellCoords) {
            occupiedCoordinates.add(new Pair<>(hexagon.row, hexagon.col));
        }
    }

    @Override
    public boolean reached() {
        // Compares sizes; with no targets this is true immediately.
        return occupiedCoordinates.size == getCoordinates().size;
    }

    /**
     * Pairs values as (row, col); an odd trailing value is dropped and duplicates are kept.
     */
    public GoalRock setCells(Integer... cells) {
        // next keeps the pending row; even is true while a row waits for its column.
        int next = 0;
        boolean even = false;
        for (int i = 0; i < cells.length; i++) {
            if (!even) {
                next = cells[i];
                even = true;
            } else {
                getCoordinates().add(new Pair<>(next, cells[i]));
                even = false;
            }
        }
        return this;
    }

    @Override
    public void targetChanged(int fromRow, int fromCol, int toRow, int toCol) {
        // Both lists are rewritten so a played rock stays counted after it moves from (fromRow,
        // fromCol) to (toRow, toCol).
        for (Pair<Integer, Integer> coord : getCoordinates()) {
            if (coord.getFirst() == fromRow && coord.getSecond() == fromCol) {
                coord.set(toRow, toCol);
            }
        }
        for (Pair<Integer, Integer> coord : occupiedCoordinates) {
            if (coord.getFirst() == fromRow && coord.getSecond() == fromCol) {
                coord.set(toRow, toCol);
            }
        }
    }

    /**
     * Played target cells; through play(Hexagon) a cell can appear here as often as it is listed
     * in coordinates.
     */
    final Array<Pair<Integer, Integer>> occupiedCoordinates = new Array<>();

    private GoalRock(GoalRock original) {
        // Runs the empty public constructor; the field initialisers have already created both
        // lists.
        this();
        // Every pair is recreated, so moving or playing the clone leaves the original unchanged.
        for (int i = 0; i < original.getCoordinates().size; i++) {
            getCoordinates().add(new Pair<>(original.getCoordinates().get(i).getFirst(),
                    original.getCoordinates().get(i).getSecond()));
        }
        for (int i = 0; i < original.occupiedCoordinates.size; i++) {
            occupiedCoordinates.add(new Pair<>(original.occupiedCoordinates.get(i).getFirst(),
                    original.occupiedCoordinates.get(i).getSecond()));
        }
    }

    private final Array<Pair<Integer, Integer>> coordinates = new Array<>();
    final ScaleKind scaleKind = ScaleKind.NONE;

    public GoalRock() {
    }

}

/*
 * Tracks a set of target cells that must each be played once. Targets are added with at() or
 * setCells(). play(chain) and play(Hexagon) copy each matched target into occupiedCoordinates, at
 * most once per cell, and progress and reached() compare that list's size with the number of
 * targets. targetChanged() moves a target and any matching occupied entry together, so the two
 * lists keep referring to the same cells. copy() and the private copy constructor duplicate both
 * lists with fresh pairs, so a clone shares no Pair objects with its source.
 */
package com.valretia.dragonscales.boards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.valretia.osiki.extra.Pair;

/**
 * Goal met once every listed cell has been played; coordinates are (row, column) pairs.
 */
public class GoalCover implements Goal {

    /**
     * Linear scan over the list; at() and both play methods call it so that a cell is added only
     * when no matching entry is found.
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
     * @return This GoalCover instance, useful for chain calls.
     */
    public GoalCover at(int row, int col) {
        Pair<Integer, Integer> cell = new Pair<>(row, col);
        // Skips a cell that is already a target, so at(1, 2).at(1, 2) leaves one entry.
        if (!containsCoordinate(getCoordinates(), cell)) {
            getCoordinates().add(new Pair<>(row, col));
        }
        return this;
    }

    @Override
    public Goal cloneFrom(Goal other) {
        return new GoalCover((GoalCover) other);
    }

    @Override
    public void copy(Goal other) {
        if (getKind() != other.getKind()) {
            Gdx.app.log("GoalCover", "copy/1 failed: goal kind mismatch.");
        } else {
            GoalCover that = (GoalCover) other;
            // copy() only overwrites in place, so both goals must hold the same number of targets;
            // otherwise it logs and changes nothing.
            if (getCoordinates().size != that.getCoordinates().size) {
                Gdx.app.log("GoalCover", "copy/1 failed: coordinates size mismatch.");
            } else {
                for (int i = 0; i < getCoordinates().size; i++) {
                    // Target pairs are rewritten in place, keeping this goal's own Pair objects.
                    getCoordinates().get(i).copyValues(that.getCoordinates().get(i));
                }
                // The occupied list is rebuilt from scratch with new pairs, so later plays on
                // either goal don't affect the other.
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
        if (((Goal) other).getKind() != GoalKind.COVER) {
            return false;
        }
        GoalCover that = (GoalCover) other;
        // Only the target lists are compared, element by element and in order; occupied cells are
        // ignored.
        return this.coordinates.equals(that.coordinates);
    }

    @Override
    public int getCollectedScales() {
        // Reports covered cells, not scales: with three targets and two of them played, this
        // returns 2.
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
        return GoalKind.COVER;
    }

    @Override
    public float getProgress() {
        // Two of three targets gives 0.667; an empty target list gives 0/0, which is NaN.
        return Math.min((occupiedCoordinates.size * 1.0f) / getCoordinates().size,1f);
    }

    public int getRequiredScaleCount() {
        return getCoordinates().size;
    }

    @Override
    public void hexagonConquered(Hexagon hexagon) {
        /* Do nothing */
    }

    @Override
    public boolean isCompatibleTarget(Hexagon hexagon) {
        // A hexagon qualifies only if it sits on a target cell and is itself a cover.
        return isCoverCoordinate(hexagon.getRow(), hexagon.getCol()) && hexagon.isCover();
    }

    /**
     * Row and col are checked against each target's first and second values; the first match
     * returns true.
     */
    public boolean isCoverCoordinate(int row, int col) {
        for (Pair<Integer, Integer> p : getCoordinates()) {
            if (p.getFirst() == row && p.getSecond() == col) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void play(BoardChainState chain) {
        // For each hexagon, every target on its cell that is not yet in occupiedCoordinates is
        // added as a new pair; hexagons off the target list change nothing.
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
        for (Pair<Integer, Integer> p : getCoordinates()) {
            if (p.getFirst() == hexagon.row && p.getSecond() == hexagon.col &&
                    !containsCoordinate(occupiedCoordinates, p)) {
                occupiedCoordinates.add(new Pair<>(p.getFirst(), p.getSecond()));
            }
        }
    }

    @Override
    public boolean reached() {
        // Compares sizes, so a goal with no targets is reached at once.
        return occupiedCoordinates.size == getCoordinates().size;
    }

    /**
     * Reads values in pairs as (row, col): setCells(1, 2, 3, 4) adds (1,2) and (3,4); a trailing
     * odd value is dropped. Unlike at(), duplicates are not filtered.
     */
    public GoalCover setCells(Integer... cells) {
        // next holds the row until its column arrives; even records whether a row is pending.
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
        // Both lists are updated so an already covered target stays covered after it moves; for
        // example, a target at (2,3) moved to (4,1) is afterwards matched by hexagons at (4,1).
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
     * Target cells as (row, col) pairs; their order matters for equals() and copy().
     */
    private final Array<Pair<Integer, Integer>> coordinates = new Array<>();
    /**
     * Target cells already played, each held once; package-visible.
     */
    final Array<Pair<Integer, Integer>> occupiedCoordinates = new Array<>();

    public GoalCover() {
    }

    private GoalCover(GoalCover original) {
        // Every pair is recreated, so the clone can be moved or played without touching the
        // original.
        for (int i = 0; i < original.getCoordinates().size; i++) {
            getCoordinates().add(new Pair<>(original.getCoordinates().get(i).getFirst(),
                    original.getCoordinates().get(i).getSecond()));
        }
        for (int i = 0; i < original.occupiedCoordinates.size; i++) {
            occupiedCoordinates.add(new Pair<>(original.occupiedCoordinates.get(i).getFirst(),
                    original.occupiedCoordinates.get(i).getSecond()));
        }
    }
}

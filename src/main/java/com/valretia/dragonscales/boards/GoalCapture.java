/*
 * Capture goal: a list of target (row, col) cells, optionally limited to one ScaleKind, and a
 * separate list of the targets already played on. play adds a fresh copy of each matching target
 * to occupiedCoordinates at most once; reached() is true when both lists have the same size, and
 * progress is their ratio. targetChanged moves pairs in place, so copies are made wherever pairs
 * pass between lists or goals; moving a target in one goal then does not move it in a copy or in
 * the occupied list.
 */
package com.valretia.dragonscales.boards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.valretia.osiki.extra.Pair;

/**
 * Goal that is met when every listed coordinate has been played on. Coordinates are (row, col)
 * pairs, and occupied entries hold copies of them.
 */
public class GoalCapture implements Goal {
    final Array<Pair<Integer, Integer>> occupiedCoordinates = new Array<>();

    private final Array<Pair<Integer, Integer>> coordinates = new Array<>();
    final ScaleKind scaleKind;

    protected GoalCapture() {
        this.scaleKind = ScaleKind.NONE;
    }

    protected GoalCapture(GoalCapture otherGoal) {
        // Deep-copies both lists pair by pair; sharing the Pair objects would let targetChanged on
        // one goal move the other's cells too.
        this(otherGoal.scaleKind);

        for (int i = 0; i < otherGoal.getCoordinates().size; i++) {
            this.getCoordinates().add(new Pair<>(otherGoal.getCoordinates().get(i).getFirst(),
                    otherGoal.getCoordinates().get(i).getSecond()));
        }

        for (int i = 0; i < otherGoal.occupiedCoordinates.size; i++) {
            this.occupiedCoordinates.add(new Pair<>(otherGoal.occupiedCoordinates.get(i).getFirst(),
                    otherGoal.occupiedCoordinates.get(i).getSecond()));
        }
    }

    public GoalCapture(ScaleKind scaleKind) {
        this.scaleKind = scaleKind;
    }

    private boolean containsCoordinate(Array<Pair<Integer, Integer>> array, Pair<Integer, Integer> coordinate) {
        for (Pair<Integer, Integer> c : array) {
            if (c.getFirst() == coordinate.getFirst() && c.getSecond() == coordinate.getSecond()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the cell only if it is not already listed, and returns this for chaining. For example,
     * new GoalCapture(kind).at(1, 2).at(3, 4).at(1, 2) holds two cells.
     */
    public GoalCapture at(int row, int col) {
        Pair<Integer, Integer> coordinate = new Pair<>(row, col);
        if (!containsCoordinate(getCoordinates(), coordinate)) {
            getCoordinates().add(coordinate);
        }

        return this;
    }

    /**
     * Builds the clone from the argument, not from this; the argument must be a GoalCapture or the
     * cast throws ClassCastException.
     */
    @Override
    public Goal cloneFrom(Goal otherGoal) {
        // Clones the given goal.
        return new GoalCapture((GoalCapture) otherGoal);
    }

    @Override
    public void copy(Goal otherGoal) {
        // On a kind or size mismatch the call logs and returns without changing anything.
        if (this.getKind() != otherGoal.getKind()) {
            Gdx.app.log("BoardGoalCapture", "copy/1 failed: goal kind mismatch.");
            return;
        }

        GoalCapture other = (GoalCapture) otherGoal;

        if (this.getCoordinates().size != other.getCoordinates().size) {
            Gdx.app.log("BoardGoalCapture", "copy/1 failed: coordinates size mismatch.");
            return;
        }

        // Target values are written into this goal's existing pairs by index, so list order
        // matters and the pair objects are kept. Occupied entries are replaced by fresh copies;
        // scaleKind is final and is not copied.
        for (int i = 0; i < this.getCoordinates().size; i++) {
            this.getCoordinates().get(i).copyValues(other.getCoordinates().get(i));
        }

        this.occupiedCoordinates.clear();
        for (int i = 0; i < other.occupiedCoordinates.size; i++) {
            this.occupiedCoordinates.add(new Pair<>(other.occupiedCoordinates.get(i).getFirst(),
                    other.occupiedCoordinates.get(i).getSecond()));
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (((Goal) object).getKind() != GoalKind.CAPTURE) {
            return false;
        }

        GoalCapture goal = (GoalCapture) object;

        // Only scaleKind and the target list take part; occupied cells do not affect equality.
        return this.scaleKind == goal.scaleKind
                && this.coordinates.equals(goal.coordinates);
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
        // Shows occupied over required, for example "2/4".
        return String.format("%d/%d", occupiedCoordinates.size, getCoordinates().size);
    }

    @Override
    public GoalKind getKind() {
        return GoalKind.CAPTURE;
    }

    @Override
    public float getProgress() {
        // Two of four cells gives 0.5, and the min caps the value at 1. With no targets the
        // division is 0f/0, which is NaN, and Math.min returns NaN.
        return Math.min((float) occupiedCoordinates.size / getCoordinates().size, 1.0f);
    }

    public int getRequiredScaleCount() {
        return getCoordinates().size;
    }

    public ScaleKind getScaleKind() {
        return this.scaleKind;
    }

    @Override
    public void hexagonConquered(Hexagon hex) {
    }

    public boolean isCaptureCoordinate(int row, int col) {
        for (Pair<Integer, Integer> coordinate : getCoordinates()) {
            if (coordinate.getFirst() == row && coordinate.getSecond() == col) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isCompatibleTarget(Hexagon hexagon) {
        boolean compatible = false;

        // A hexagon qualifies only if it is enabled and lies on a target cell, and the goal either
        // accepts ScaleKind.ANY or matches the hexagon's scale kind.
        if (hexagon.isEnabled()) {
            if (isCaptureCoordinate(hexagon.getRow(), hexagon.getCol())) {
                if (ScaleKind.ANY == this.scaleKind) {
                    compatible = true;
                } else {
                    if (hexagon.getScaleKind() == this.scaleKind) {
                        compatible = true;
                    }
                }
            }
        }

        return compatible;
    }

    @Override
    public void play(BoardChainState gameChain) {
        // Each hexagon of the chain is matched against every target; the containsCoordinate check
        // keeps a cell that appears twice in the chain, or was played before, from being counted
        // twice.
        for (Hexagon gameHexagon : gameChain.hexagons) {
            for (Pair<Integer, Integer> coordinate : getCoordinates()) {
                if (coordinate.getFirst() == gameHexagon.row && coordinate.getSecond() == gameHexagon.col) {
                    if (!containsCoordinate(occupiedCoordinates, coordinate)) {
                        occupiedCoordinates.add(new Pair<>(coordinate.getFirst(), coordinate.getSecond()));
                    }
                }
            }
        }
    }

    @Override
    public void play(Hexagon gameHexagon) {
        for (Pair<Integer, Integer> coordinate : getCoordinates()) {
            if (coordinate.getFirst() == gameHexagon.row && coordinate.getSecond() == gameHexagon.col) {
                if (!containsCoordinate(occupiedCoordinates, coordinate)) {
                    occupiedCoordinates.add(new Pair<>(coordinate.getFirst(), coordinate.getSecond()));
                }
            }
        }
    }

    @Override
    public boolean reached() {
        // With no targets this is true from the start, since 0 == 0.
        return occupiedCoordinates.size == getCoordinates().size;
    }

    /**
     * Takes flat row,col pairs: setCells(1,2,3,4) adds (1,2) and (3,4). A trailing odd value is
     * dropped, and unlike at(), duplicates are not filtered.
     */
    public GoalCapture setCells(Integer... data) {
        // swapCol alternates: an even index stores the row, and the next odd index adds the pair
        // using it.
        boolean swapCol = false;
        int row = 0;
        for (int i = 0; i < data.length; i++) {
            if (!swapCol) {
                row = data[i];
                swapCol = true;
            } else {
                getCoordinates().add(new Pair<>(row, data[i]));
                swapCol = false;
            }
        }
        return this;
    }

    @Override
    public void targetChanged(int oldRow, int oldCol, int newRow, int newCol) {
        // Both lists are updated because occupied entries are separate copies; updating only the
        // targets would leave the collected entry at the old cell.
        for (Pair<Integer, Integer> coordinate : getCoordinates()) {
            if (coordinate.getFirst() == oldRow && coordinate.getSecond() == oldCol) {
                coordinate.set(newRow, newCol);
            }
        }
        for (Pair<Integer, Integer> coordinate : occupiedCoordinates) {
            if (coordinate.getFirst() == oldRow && coordinate.getSecond() == oldCol) {
                coordinate.set(newRow, newCol);
            }
        }
    }
}

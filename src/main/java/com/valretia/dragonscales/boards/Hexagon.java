package com.valretia.dragonscales.boards;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.views.ViewHost;
import com.valretia.dragonscales3.boards.RewardKind;

/**
 * One board cell, pooled and reported to attached views through HexagonEvent.
 */
public class Hexagon extends ViewHost<Hexagon.HexagonEvent> implements Pool.Poolable {
    private static final Pool<Hexagon> pool = Pools.get(Hexagon.class);

    /**
     * Shared sentinel at index, row and col -1, inactive. HexagonGrid.get returns it out of
     * range, so it must not be changed.
     */
    public static final Hexagon EMPTY = new Hexagon();

    protected int col;
    protected int row;
    protected int index;

    protected ScaleKind pressState = ScaleKind.NONE;
    protected boolean active;
    protected boolean locked = false;
    protected ScaleKind dragState = ScaleKind.NONE;
    protected ProgramKind kind = ProgramKind.defaultProgram;
    protected boolean visited = false;
    /**
     * True only while the kind came from applyMarker; release then restores the default kind.
     */
    boolean kindSet = false;

    /** When set, the cell is blocked for play; swapped together with the press state. */
    public boolean marked = false;
    /** Pending program kind; the default program when nothing is pending. */
    public ProgramKind programKind = ProgramKind.defaultProgram;

    public boolean visible = true;
    /** Set for each cell before falls are resolved: the cell holds a scale that may fall. */
    public boolean playable = false;

    public static Pool<Hexagon> getPool() {
        return pool;
    }

    /**
     * Copies position plus the fields copyFrom covers. The copy's active, marked, visible, visited
     * and programKind take the defaults of the positional constructor.
     */
    public static Hexagon snapshot(Hexagon aHexagon) {
        final Hexagon anotherHexagon = new Hexagon(aHexagon.index, aHexagon.row, aHexagon.col);
        anotherHexagon.copyFrom(aHexagon);

        return anotherHexagon;
    }

    // Default constructor, used by the pool and the EMPTY sentinel.
    public Hexagon() {
        col = -1;
        row = -1;
        index = -1;
        active = false;
    }

    /**
     * @param index the index of this cell in the board's flat grid.
     * @param row the row of this cell.
     * @param col the column of this cell.
     */
    public Hexagon(int index, int row, int col) {
        this.index = index;
        this.row = row;
        this.col = col;
        active = true;
    }

    public final int getRow() {
        return row;
    }

    public final ProgramKind getProgramKind() {
        return kind;
    }

    public final ScaleKind getLayoutScale() {
        return dragState;
    }

    /**
     * Only a marker-applied kind is undone; a kind set through setProgram or the setProgram helpers
     * survives release.
     */
    public final void release() {
        pressState = ScaleKind.NONE;
        notifyView(HexagonEvent.RELEASE);
        if (kindSet) {
            kind = ProgramKind.defaultProgram;
            kindSet = false;
        }
    }

    public final void setRow(int row) {
        this.row = row;
    }

    public final void setPosition(int index, int row, int col) {
        this.index = index;
        this.row = row;
        this.col = col;
    }

    /**
     * Kinds whose program matches the default, cover or capture program are replaced by the shared
     * constants, so identity checks such as kind == ProgramKind.defaultProgram hold.
     */
    public final void setProgram(ProgramKind aKind) {
        kind = aKind;

        if (kind.getProgram().sameAs(TriggerProgram.defaultProgram)) {
            kind = ProgramKind.defaultProgram;
        }

        if (kind.getProgram().sameAs(TriggerProgram.coverGoal)) {
            kind = ProgramKind.coverGoal;
        } else if (kind.getProgram().sameAs(TriggerProgram.captureGoal)) {
            kind = ProgramKind.captureGoal;
        }
    }

    public final void copyFrom(Hexagon aHexagon) {
        pressState = aHexagon.pressState;
        locked = aHexagon.locked;
        dragState = aHexagon.dragState;
        // The kind is copied so the two cells do not share one ProgramKind instance.
        kind = aHexagon.kind.copy();
    }

    public final void setScaleKind(ScaleKind pressState) {
        this.pressState = pressState;
    }

    /**
     * RewardKind.None leaves the cell unchanged. Otherwise the cell is expected to have the
     * default kind, and the marker kind is undone on release.
     */
    public final void applyMarker(RewardKind aKind) {
        if (RewardKind.None != aKind) {
            assert kind == ProgramKind.defaultProgram;
            kind = aKind.goalKind;
            kindSet = true;
        }
    }

    public final void setEnabled(boolean active) {
        this.active = active;
    }

    public final boolean isEnabled() {
        return active;
    }

    public final boolean samePressState(Hexagon hex) {
        return hex != null && hex.pressState == pressState;
    }

    public final int getCol() {
        return col;
    }

    public final ScaleKind getScaleKind() {
        return pressState;
    }

    public final void markLocked() {
        locked = true;
    }

    public final void setCol(int col) {
        this.col = col;
    }

    /**
     * Only press state, kind with its kindSet flag, marked and the falling flag move. locked,
     * dragState and programKind stay with their cell.
     */
    public final void moveTo(Hexagon aHex) {
        ScaleKind aTempState = pressState;
        pressState = aHex.pressState;
        aHex.pressState = aTempState;

        ProgramKind aTempKind = kind;
        kind = aHex.kind;
        aHex.kind = aTempKind;

        boolean tempKindSet = kindSet;
        kindSet = aHex.kindSet;
        aHex.kindSet = tempKindSet;

        boolean tempMarked = marked;
        marked = aHex.marked;
        aHex.marked = tempMarked;

        boolean tempPlayable = playable;
        playable = aHex.playable;
        aHex.playable = tempPlayable;
    }

    public final void restrictTo(ScaleKind aState) {
        dragState = aState;
    }

    public final void clearLocked(boolean isSkulcrusher) {
        locked = false;
    }

    public final boolean isOccupied() {
        return ScaleKind.NONE != pressState;
    }

    public final void removeSelf() {
        kind = ProgramKind.defaultProgram;
    }

    public final boolean isCleared() {
        return !isOccupied();
    }

    public final void removeAll() {
        // Runs first so views get RELEASE and a marker kind is undone before the remaining fields
        // reset. Position and visited are not reset.
        release();
        active = true;
        locked = false;
        dragState = ScaleKind.NONE;
        setProgram(ProgramKind.defaultProgram);
        marked = false;
        visible = true;
        programKind = ProgramKind.defaultProgram;
    }

    public final boolean hasTerrain() {
        return dragState != ScaleKind.NONE;
    }

    public final void confirmScale() {
        kind = ProgramKind.captureGoal;
    }

    public final boolean isSelected() {
        return visited;
    }

    public final void setHighlighted(boolean highlighted) {
        visited = highlighted;
    }

    public final void placeCover() {
        kind = ProgramKind.coverGoal;
    }

    public final boolean isFrozen() {
        return locked;
    }

    public final boolean isMovable() {
        return playable;
    }

    /**
     * A piece (a program other than the default) lying on a cell without a scale, so nothing holds
     * it up: in falling mode it drops off the board and its program runs. Cover pieces stay, since
     * only a chain over them conquers them.
     */
    public final boolean isTriggered() {
        return isCleared() && kind.getProgram() != TriggerProgram.defaultProgram && !isCover();
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void placeSkull() {
        kind = ProgramKind.skullGoal;
    }

    /**
     * A hexagon is blocking if it has a blocking program.
     */
    public final boolean isBlocked() {
        // Programs are compared by identity.
        return kind.getProgram() == TriggerProgram.block ||
                kind.getProgram() == TriggerProgram.rock ||
                kind.getProgram() == TriggerProgram.skullGoal ||
                kind.getProgram() == TriggerProgram.rockGoal ||
                kind.getProgram() == TriggerProgram.shadowGoal;
    }

    public final void placeRock() {
        kind = ProgramKind.rockGoal;
    }

    public final boolean hasGoalScale() {
        return TriggerProgram.captureGoal == kind.getProgram();
    }

    public final boolean isCover() {
        return TriggerProgram.coverGoal == kind.getProgram();
    }

    public final boolean isSkull() {
        return TriggerProgram.skullGoal == kind.getProgram();
    }

    public final boolean isRock() {
        return TriggerProgram.rockGoal == kind.getProgram();
    }

    public final boolean isChest() {
        return TriggerProgram.chest == kind.getProgram();
    }

    public final boolean isStar() {
        return TriggerProgram.star == kind.getProgram();
    }

    public final boolean isDragonSlayer() {
        return TriggerProgram.dragonSlayer == kind.getProgram();
    }

    public final boolean isShadowKind() {
        return kind.getProgram() == TriggerProgram.skullGoal;
    }

    /**
     * isShadowKind tests the skull-goal program, so skull-goal cells also count as blocked for
     * play.
     */
    public final boolean isBlockedForPlay() {
        return marked ||
                kind.getProgram() == TriggerProgram.rock ||
                kind.getProgram() == TriggerProgram.rockGoal ||
                kind.getProgram() == TriggerProgram.shadowGoal ||
                isShadowKind();
    }

    public final boolean hasProgram() {
        return programKind != ProgramKind.defaultProgram;
    }

    @Override
    public void reset() {
        // Views are detached first, so the RELEASE event sent by removeAll reaches no view of the
        // previous owner.
        detachAllViews();

        // Return the cell to a clean state.
        removeAll();
    }

    @Override
    public String toString() {
        // For example "(2,4->RED)".
        return "(" + row + "," + col + "->" + pressState + ")";
    }

    // This is used to trace cell events in the view.
    public static enum HexagonEvent {
        RELEASE,
        MOVED,
        ROTATED,
        VISIBILITY_SET,
        RESUME_PROGRAM,
        BLOCK_BROKEN,
    }
}

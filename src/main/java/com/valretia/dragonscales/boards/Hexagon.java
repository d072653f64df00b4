package com.valretia.dragonscales.boards;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.valretia.dragonscales.boards.ProgramKind;
import com.valretia.dragonscales.boards.TriggerProgram;
import com.valretia.dragonscales.views.ViewHost;
import com.valretia.dragonscales3.boards.RewardKind;

/**
 * One board cell, pooled and reported to attached views through HexagonEvent.
 */
public class Hexagon extends ViewHost<Hexagon.HexagonEvent> implements Pool.Poolable {
    private static final Pool<Hexagon> pool = Pools.get(Hexagon.class);

    /**
     * Shared sentinel at index, row and col -1, inactive. HexagonGrid.cellAt returns it out of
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
     * True only while the kind came from applyMarker; releaseCell then restores the default kind.
     */
    boolean kindSet = false;

    /** When set, the cell is blocked for play; swapped together with the press state. */
    public boolean marked = false;
    /** Pending program kind; the default program when nothing is pending. */
    public ProgramKind pendingKind = ProgramKind.defaultProgram;

    public boolean visible = true;

    public static Pool<Hexagon> getPool() {
        return pool;
    }

    /**
     * Copies position plus the fields copyFrom covers. The copy's active, marked, visible, visited
     * and pendingKind take the defaults of the positional constructor.
     */
    public static Hexagon copyOf(Hexagon aHexagon) {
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

    public final ProgramKind getKind() {
        return kind;
    }

    public final ScaleKind getDragState() {
        return dragState;
    }

    /**
     * Only a marker-applied kind is undone; a kind set through setKind or the setKind helpers
     * survives release.
     */
    public final void releaseCell() {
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
    public final void setKind(ProgramKind aKind) {
        kind = aKind;

        if (kind.program().sameAs(TriggerProgram.defaultProgram)) {
            kind = ProgramKind.defaultProgram;
        }

        if (kind.program().sameAs(TriggerProgram.coverGoal)) {
            kind = ProgramKind.coverGoal;
        } else if (kind.program().sameAs(TriggerProgram.captureGoal)) {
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

    public final void setPressState(ScaleKind pressState) {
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

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean samePressState(Hexagon hex) {
        return hex != null && hex.pressState == pressState;
    }

    public final int getCol() {
        return col;
    }

    public final ScaleKind getPressState() {
        return pressState;
    }

    public final void markLocked() {
        locked = true;
    }

    public final void setCol(int col) {
        this.col = col;
    }

    /**
     * Only press state, kind and marked move. locked, dragState, kindSet and pendingKind stay with
     * their cell.
     */
    public final void swapState(Hexagon aHex) {
        ScaleKind aTempState = pressState;
        pressState = aHex.pressState;
        aHex.pressState = aTempState;

        ProgramKind aTempKind = kind;
        kind = aHex.kind;
        aHex.kind = aTempKind;

        boolean tempMarked = marked;
        marked = aHex.marked;
        aHex.marked = tempMarked;
    }

    public final void setDragState(ScaleKind aState) {
        dragState = aState;
    }

    public final void clearLocked(boolean isSkulcrusher) {
        locked = false;
    }

    public final boolean isPressed() {
        return ScaleKind.NONE != pressState;
    }

    public final void resetKind() {
        kind = ProgramKind.defaultProgram;
    }

    public final boolean isUnpressed() {
        return !isPressed();
    }

    public final void clearCell() {
        // Runs first so views get RELEASE and a marker kind is undone before the remaining fields
        // reset. Position and visited are not reset.
        releaseCell();
        active = true;
        locked = false;
        dragState = ScaleKind.NONE;
        setKind(ProgramKind.defaultProgram);
        marked = false;
        visible = true;
        pendingKind = ProgramKind.defaultProgram;
    }

    public final boolean hasDragState() {
        return dragState != ScaleKind.NONE;
    }

    public final void setKindCollect() {
        kind = ProgramKind.captureGoal;
    }

    public final boolean isVisited() {
        return visited;
    }

    public final void setKindCover() {
        kind = ProgramKind.coverGoal;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final void setKindShadow() {
        kind = ProgramKind.skullGoal;
    }

    /**
     * A hexagon is blocking if it has a blocking program.
     */
    public final boolean isBlocking() {
        // Programs are compared by identity.
        return kind.program() == TriggerProgram.block ||
                kind.program() == TriggerProgram.rock ||
                kind.program() == TriggerProgram.skullGoal ||
                kind.program() == TriggerProgram.rockGoal ||
                kind.program() == TriggerProgram.shadowGoal;
    }

    public final void setKindRock() {
        kind = ProgramKind.rockGoal;
    }

    public final boolean isCaptureKind() {
        return TriggerProgram.captureGoal == kind.program();
    }

    public final boolean isCaptureTarget() {
        return TriggerProgram.coverGoal == kind.program();
    }

    public final boolean isCollect() {
        return TriggerProgram.skullGoal == kind.program();
    }

    public final boolean isSkullKind() {
        return TriggerProgram.rockGoal == kind.program();
    }

    public final boolean isShadowKind() {
        return kind.program() == TriggerProgram.skullGoal;
    }

    /**
     * isShadowKind tests the skull-goal program, so skull-goal cells also count as blocked for
     * play.
     */
    public final boolean isBlockedForPlay() {
        return marked ||
                kind.program() == TriggerProgram.rock ||
                kind.program() == TriggerProgram.rockGoal ||
                kind.program() == TriggerProgram.shadowGoal ||
                isShadowKind();
    }

    public final boolean hasPendingKind() {
        return pendingKind != ProgramKind.defaultProgram;
    }

    @Override
    public void reset() {
        // Views are detached first, so the RELEASE event sent by clearCell reaches no view of the
        // previous owner.
        detachAllViews();

        // Return the cell to a clean state.
        clearCell();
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

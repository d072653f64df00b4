/*
 * Holds a fixed row of slots, each with goals, a placed tile and a reward, plus a cursor marking
 * the next slot to fill. play stores a tile at the cursor and moves it forward, undo moves it back
 * and empties that slot, and clearAll empties every slot; changes are announced to attached views
 * as BoardEvent values through notifyView. tryGenerate has the spec refill the slots when the
 * cursor is at the start or the row is full and the spec is not exhausted, then applies any reward
 * queued by setPendingReward. The slot count is fixed by the constructor's spec, and setSpec
 * asserts that later specs have the same count.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.views.ViewHost;

public class BoardModel extends ViewHost<BoardModel.BoardEvent> {
    /**
     * Built from BoardSpec.NONE, so it has zero slots and isFull is true from the start.
     */
    public static final BoardModel EMPTY = new BoardModel(BoardSpec.NONE);
    /**
     * The max number of slots on the board.
     */
    protected final int slotCount;
    protected final Array<BoardSlot> slots;
    protected BoardSpec spec;
    /**
     * Runs from 0 to slotCount; a value equal to slotCount means every slot holds a tile.
     */
    public int cursor;
    /**
     * -1 means no reward is queued; tryGenerate consumes the queued pair and resets it to this
     * value.
     */
    int pendingIndex = -1;
    RewardKind pendingReward = RewardKind.None;
    public Hexagon lastTile = null;
    public int placed = 0;
    public int generations = 0;

    public BoardModel(BoardSpec spec) {
        // slotCount must be assigned before setSpec, because setSpec's assertion compares the spec
        // against it.
        this.slotCount = spec.getSlotCount();
        setSpec(spec);
        slots = new Array(this.slotCount);
        this.cursor = 0;
        for (int i = 0; i < this.slotCount; ++i) {
            slots.add(new BoardSlot());
        }
    }

    private Hexagon currentTile() {
        // A cursor at or past the last slot yields Hexagon.EMPTY instead of indexing past the
        // array.
        return (cursor < slotCount) ? slots.get(cursor).tile : Hexagon.EMPTY;
    }

    public final int getSlotCount() {
        return slotCount;
    }

    public final Array<BoardSlot> getSlots() {
        return slots;
    }

    public final ScaleKind getCurrentSet() {
        return getSet(cursor);
    }

    public final ScaleKind getSet(int index) {
        // Indexes at or past slotCount give ScaleKind.NONE; negative indexes are not checked here.
        return (index < slotCount) ? slots.get(index).goals : ScaleKind.NONE;
    }

    public final BoardSpec getSpec() {
        return spec;
    }

    public final RewardKind getCurrentReward() {
        return getReward(cursor);
    }

    public final RewardKind getReward(int index) {
        return (index < slotCount) ? slots.get(index).reward : RewardKind.None;
    }

    public final void undo() {
        // At cursor 0 the cursor stays at 0, and slot 0 is emptied again.
        cursor--;
        if (cursor < 0) {
            cursor = 0;
        }

        // CANCEL is sent before the slot is emptied, so a view handling it still sees the tile
        // being taken back.
        notifyView(BoardEvent.CANCEL);

        slots.get(cursor).tile = Hexagon.EMPTY;

        assert isFull() || currentTile() == Hexagon.EMPTY;
    }

    public final void setSet(int index, ScaleKind goals) {
        assert (index >= 0);
        assert (index < slotCount);
        // setGoals also resets the slot's tile and reward, so changing goals discards whatever was
        // played there.
        slots.get(index).setGoals(goals);
        notifyView(BoardEvent.CONTENT_CHANGED);
    }

    public final void setReward(int index, RewardKind e) {
        assert (index >= 0);
        assert (index < slotCount);
        slots.get(index).reward = e;
        notifyView(BoardEvent.CONTENT_CHANGED);
    }

    public final void play(Hexagon tile) {
        // A full row ignores the tile. Example: with 3 slots and cursor 2, the tile goes to slot 2
        // and cursor becomes 3, making isFull true.
        if (!this.isFull()) {
            slots.get(cursor).tile = tile;
            cursor++;
            if (cursor > slotCount) {
                cursor = slotCount;
            }

            notifyView(BoardEvent.PLAY);
            assert isFull() || currentTile() == Hexagon.EMPTY;
        }
    }

    public final void setSpec(BoardSpec spec) {
        assert slotCount == spec.getSlotCount();
        this.spec = spec;
    }

    public final boolean isAtStart() {
        return this.cursor == 0;
    }

    public final void clearAll() {
        this.cursor = 0;
        // Views get CANCEL_ALL after the cursor is reset but while the slots still hold their
        // tiles.
        notifyView(BoardEvent.CANCEL_ALL);

        for (int i = 0; i < slotCount; ++i) {
            slots.get(i).tile = Hexagon.EMPTY;
        }
    }

    /**
     * Discards the current set and deals the next one, while the spec has sets left.
     */
    public final void clear() {
        clearAll();
        tryGenerate();
    }

    public enum BoardEvent {
        PLAY,
        CANCEL,
        CANCEL_ALL,
        FLY_BACK_SFX,
        GENERATE,
        CONTENT_CHANGED,
    }

    public final void setPendingReward(int index, RewardKind e) {
        assert (index >= 0);
        assert (index < slotCount);
        // The reward is only stored here; it is applied by the next tryGenerate that refills the
        // slots.
        pendingIndex = index;
        pendingReward = e;
    }

    public final boolean isFull() {
        return cursor >= slotCount;
    }

    public final void tryGenerate() {
        // Refills only when nothing has been played yet or the row is complete. Example: with 3
        // slots, cursor 0 or 3 regenerates, while cursor 1 or 2 does nothing.
        if ((this.cursor <= 0 || this.isFull()) && !this.spec.isExhausted()) {

            spec.fillSlots(slots);
            this.cursor = 0;
            this.notifyView(BoardEvent.GENERATE);

            // The queued reward is applied after fillSlots because the shown specs fill slots
            // through setGoals or reset, which set every reward back to None.
            if (pendingIndex != -1) {
                setReward(pendingIndex, pendingReward);
                pendingIndex = -1;
                pendingReward = RewardKind.None;
            }

        }
    }
}

package com.valretia.dragonscales.boards;

import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.views.ViewHost;

import java.util.EnumSet;

/**
 * Queue of {@link ScaleKind} that drives what the player can place next.
 * <p>
 * {@code slots[]} holds the current sequence, {@code colorPool} holds the colours
 * the sequence is drawn from. Capacity is fixed at construction.
 */
public class BoardQueue extends ViewHost<BoardQueue.PlayChainEvent> {

    public enum PlayChainEvent {
        PLAY,
        CANCEL,
        CANCEL_ALL,
        GENERATE,
        GENERATE_FIXED,
        RESTORE,
        FLY_BACK_SFX,
    }

    /** Empty queue with a capacity of 0. */
    public static BoardQueue EMPTY_DECK = new BoardQueue(0, java.util.EnumSet.noneOf(ScaleKind.class));

    /**
     * Incremented on every generate, so it is 1 right after construction; a change tells that the
     * sequence was replaced.
     */
    protected int generation;
    /**
     * While true, generate keeps the current slots and cursor.
     */
    boolean fixed = false;

    public Hexagon flyingHex = null;
    public int flyStep = 0;
    public int flyCount = 0;

    /** Number of slots in the queue. */
    protected final int capacity;
    /** Colours the sequence is drawn from. */
    protected final Array<ScaleKind> colorPool;
    /** Fixed-size backing array; exactly {@code capacity} elements. Refilled from colorPool on each generate(). */
    protected final ScaleKind[] slots;
    /** Read cursor into {@code slots}. */
    protected int cursor;
    /** One placed-scale entry per slot. */
    protected final Array<PlacedScale> entries;

    public final int nextIndex() { return cursor; }

    /** Returns the colour at the cursor, or NONE if exhausted. */
    public final ScaleKind currentKind() { return cursor < capacity ? slots[cursor] : ScaleKind.NONE; }

    /** Returns the colour at the given index without touching the cursor. */
    public final ScaleKind kindAt(int index) { return index < capacity ? slots[index] : ScaleKind.NONE; }

    /**
     * The same sequence is replayed from the start; no new colours are drawn.
     */
    public final void reset() { cursor = 0; notifyView(PlayChainEvent.CANCEL_ALL); }

    public final boolean hasFreePlay() { return cursor == 0; }

    public final ScaleKind[] getSlots() { return slots; }

    public final int capacity() { return capacity; }

    /**
     * @param capacity    maximum number of slots; limited to the number of colours.
     * @param matchTypes  colours eligible for generation.
     */
    public BoardQueue(int capacity, EnumSet<ScaleKind> matchTypes) {
        // Capped because generate takes one distinct colour per slot from the shuffled pool. For
        // example, capacity 5 with 3 colours gives 3 slots.
        this.capacity = Math.min(capacity, (int) matchTypes.size());
        this.colorPool = new Array<>((int) matchTypes.size());
        for (ScaleKind kind : matchTypes) this.colorPool.add(kind);
        this.slots     = new ScaleKind[this.capacity];
        this.cursor    = 0;
        this.entries   = new Array<>(this.capacity);
        // One NONE placeholder per slot, so entries always has exactly capacity elements.
        for (int i = 0; i < this.capacity; i++) this.entries.add(new PlacedScale(ScaleKind.NONE, 0, 0));
        // fixed is still false here, so every queue starts with a drawn sequence. With capacity 0
        // the queue is exhausted at once.
        generate();
    }

    /**
     * Fills the queue with a fresh random sequence drawn from colorPool.
     * No-op when {@link #fixed} is true.
     */
    public final void generate() {
        if (fixed) return;
        // The pool is reordered in place, so its order changes on every call.
        colorPool.shuffle();
        // The EnumSet has no repeats, so no colour appears twice within one sequence.
        for (int i = 0; i < capacity; i++) slots[i] = colorPool.get(i);
        cursor = 0;
        generation++;
        notifyView(PlayChainEvent.GENERATE);
    }

    /**
     * Returns true when the cursor has reached the end of the queue.
     */
    public final boolean isEmpty() { return cursor >= capacity; }

    /** Advance cursor by one, capped at the capacity. */
    final void advance() { if (++cursor > capacity) cursor = capacity; }

    /** Retreat cursor by one, not below zero. */
    final void rollback() { if (--cursor < 0) cursor = 0; }
}

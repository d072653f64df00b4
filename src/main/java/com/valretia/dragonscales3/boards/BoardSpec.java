package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription;

public interface BoardSpec {
    public int getSlotCount();

    /**
     * Returns the feed kind of this spec.
     *
     * @return feed kind
     */
    public PlayChainDescription.Feed getKind();

    /**
     * Returns the pattern of this spec.
     *
     * @return pattern
     */
    public PlayChainDescription.PlayChainType getPattern();

    /**
     * Fills the slots with the next batch.
     *
     * @param slots
     */
    public void fillSlots(final Array<BoardSlot> slots);

    /**
     * Whether no more batches can be generated.
     *
     * @return whether the spec is exhausted
     */
    public boolean isExhausted();

    /**
     * Zero-slot spec that is always exhausted, so a model built on it never generates.
     */
    public static final BoardSpec NONE = new BoardSpec() {
        @Override
        public final int getSlotCount() {
            return 0;
        }

        @Override
        public final PlayChainDescription.Feed getKind() {
            return PlayChainDescription.Feed.RANDOM;
        }

        @Override
        public final PlayChainDescription.PlayChainType getPattern() {
            return PlayChainDescription.PlayChainType.PLAYCHAIN_3_FROM_4;
        }


        @Override
        public final void fillSlots(final Array<BoardSlot> slots) {
            // Only resets slots; it never gives them goals.
            for (final BoardSlot slot : slots) slot.reset();
        }

        @Override
        public final boolean isExhausted() {
            return true;
        }
    };
}

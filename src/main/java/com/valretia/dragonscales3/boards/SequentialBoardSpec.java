/*
 * Fills the slots in fixed order from the feed's color list, slotCount colors per batch, and moves
 * its cursor past each batch. The spec is exhausted once the cursor reaches the feed's colorCount.
 * The slot count is the smaller of the pattern length and the palette size. fillSlots reads the
 * feed's colors, not the palette-built sequence.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription;

import java.util.EnumSet;

/**
 * Board spec that fills the slots with the feed's colors in order.
 */
public class SequentialBoardSpec implements BoardSpec {

  protected final int slotCount;
  final PlayChainDescription.PlayChainType pattern;
  protected final Array<ScaleKind> sequence;
  protected int cursor, generated;
  private final PlayChainDescription.Feed kind;

  public SequentialBoardSpec(PlayChainDescription.PlayChainType pattern, PlayChainDescription.Feed kind) {
    this.pattern = pattern;
    int n = pattern.length;
    EnumSet<ScaleKind> palette = pattern.palette;

    assert (n <= palette.size());

    // Example: a pattern length of 3 with a 4-kind palette gives 3 slots.
    this.slotCount = Math.min(n, palette.size());
    this.sequence = new Array(palette.size());
    for (ScaleKind g : palette) this.sequence.add(g);
    this.kind = kind;

    // colorCount must be a multiple of slotCount so the last batch ends exactly at colorCount.
    // Example: 12 colors with 3 slots give 4 batches.
    assert (this.kind.colorCount % this.slotCount == 0);

    this.cursor = 0;
  }

  @Override
  public final int getSlotCount() {
    return this.slotCount;
  }

  @Override
  public final PlayChainDescription.Feed getKind() {
    return kind;
  }

  @Override
  public final PlayChainDescription.PlayChainType getPattern() {
    return pattern;
  }

  @Override
  public final void fillSlots(Array<BoardSlot> slots) {
    // Once exhausted, the call leaves the slots untouched.
    if (!this.isExhausted()) {
      Array<ScaleKind> data = kind.colors;
      for (int i = 0; i < this.slotCount; ++i) {
        assert (i < kind.colorCount);
        // Slot i takes colors[cursor + i]. Example: with cursor 6, slot 2 gets color 8.
        slots.get(i).setGoals(data.get(this.cursor + i));
      }
      this.generated++;
      // Moving the cursor by a whole batch is what eventually makes isExhausted true.
      cursor += this.slotCount;
    }
  }

  @Override
  public final boolean isExhausted() {
    return this.cursor >= kind.colorCount;
  }
}

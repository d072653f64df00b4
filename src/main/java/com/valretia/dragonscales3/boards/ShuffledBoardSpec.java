/*
 * A random feed spec that never runs out. Each fillSlots call shuffles the palette list in place
 * and gives its first slotCount entries to the slots. The list is built from an EnumSet, so a
 * batch never repeats a scale kind. The slot count is the smaller of the pattern length and the
 * palette size.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription;

import java.util.EnumSet;

public class ShuffledBoardSpec implements BoardSpec {
  protected final int slotCount;
  final PlayChainDescription.PlayChainType pattern;
  protected final Array<ScaleKind> goals;
  protected int generated;

  public ShuffledBoardSpec(PlayChainDescription.PlayChainType pattern, EnumSet<ScaleKind> palette) {
    this.pattern = pattern;
    int n = pattern.length;

    assert (n <= palette.size());

    // Example: a pattern length of 4 with a 6-kind palette gives 4 slots drawn from 6 kinds.
    this.slotCount = Math.min(n, palette.size());
    this.goals = new Array(palette.size());
    for (ScaleKind g : palette) this.goals.add(g);
  }

  @Override
  public final int getSlotCount() {
    return this.slotCount;
  }

  @Override
  public final PlayChainDescription.Feed getKind() {
    return PlayChainDescription.Feed.RANDOM;
  }

  @Override
  public final PlayChainDescription.PlayChainType getPattern() {
    return pattern;
  }

  @Override
  public final void fillSlots(Array<BoardSlot> slots) {
    // The shuffle reorders the stored list itself, so each call starts from the order the previous
    // call left.
    goals.shuffle();
    for (int i = 0; i < this.slotCount; ++i) {
      assert (i < slots.size);
      slots.get(i).setGoals(goals.get(i));
    }
    this.generated++;
  }

  @Override
  public final boolean isExhausted() {
    // Always false, so BoardModel.tryGenerate can refill the slots any number of times.
    return false;
  }
}

/*
 * Collects distinct integer pairs in insertion order. add skips a pair that is already present.
 * equals sorts both arrays in place and then compares them element by element, so two sets with
 * the same pairs in any order compare equal, and both sets are left reordered.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.utils.Array;
import com.valretia.osiki.extra.Pair;

import java.util.Iterator;

public final class PairSet implements Iterable<Pair<Integer, Integer>> {
  final Array<Pair<Integer, Integer>> set = new Array();

  public final void add(int x, int y) {
    Pair<Integer, Integer> p = new Pair<>(x, y);
    // Each call builds a new Pair, so duplicates are found with equals (identity false) rather
    // than by reference.
    if (!set.contains(p, false)) {
      set.add(p);
    }
  }

  @Override public final boolean equals(final Object o) {
    PairSet rotation = (PairSet) o;

    set.sort();
    rotation.set.sort();

    return set.equals(rotation.set);
  }

  @Override public final Iterator<Pair<Integer, Integer>> iterator() {
    return set.iterator();
  }

  /**
   * One shared instance; pairs added to it are seen by every user of PairSet.EMPTY.
   */
  public static final PairSet EMPTY = new PairSet();

}

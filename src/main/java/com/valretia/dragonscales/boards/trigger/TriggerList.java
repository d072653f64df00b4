/*
 * Holds a board's triggers in a growable list: add places one and returns it, and clear drops
 * every trigger at a cell whatever its program. equals sorts both lists in place by row then
 * column before comparing them element by element, so insertion order does not change the result,
 * but both lists are left reordered.
 */
package com.valretia.dragonscales.boards.trigger;

import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public final class TriggerList
{
	public static final TriggerList EMPTY = new TriggerList();

	public final Array<Trigger> triggers;

	public TriggerList() { triggers = new Array<Trigger>(); }

	public final Trigger add(TriggerProgram prog, int row, int col)
	{
		Trigger trigger = new Trigger(prog, row, col);
		triggers.add(trigger);
		return trigger;
	}

	public final void clear(int row, int col)
	{
		Iterator<Trigger> iterator = triggers.iterator();
		while (iterator.hasNext()) {
			Trigger entry = iterator.next();
			if ((row == entry.row) && (col == entry.col)) {
				iterator.remove();
			}
		}
	}

	@Override
	public final boolean equals(Object other)
	{
		TriggerList object = (TriggerList) other;

		triggers.sort();
		object.triggers.sort();

		return this.triggers.equals(object.triggers);
	}
}

package com.valretia.dragonscales.boards.gate;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.osiki.extra.Callback;

/**
 * Counts holds per gate type and parks callbacks to run once a type is no longer held. release
 * lowers a count and, once it is zero, runs the parked callbacks; reset drops them.
 */
public class ActionGate
{
	private static ArrayMap<GateType, Integer> counts = new ArrayMap<GateType, Integer>();
	private static ArrayMap<GateType, Array<Callback>> queued = new ArrayMap<GateType, Array<Callback>>();

	static {
		for (GateType type : GateType.values()) {
			counts.put(type, 0);
			queued.put(type, new Array<Callback>());
		}
	}

	public static void reset()
	{
		for (GateType type : GateType.values()) {
			counts.put(type, 0);
			queued.get(type).clear();
		}
	}

	/**
	 * Calls nest: two holds need both counts undone before runOrQueue runs callbacks directly
	 * again.
	 */
	public static void hold(GateType type)
	{
		counts.put(type, counts.get(type)+1);
	}

	/**
	 * Undoes one hold (never below zero). When the type is no longer held, the parked callbacks
	 * run in the order they were parked, with a null argument, and are cleared.
	 */
	public static void release(GateType type)
	{
		if (counts.get(type) > 0) {
			counts.put(type, counts.get(type)-1);
		}
		if (0 == counts.get(type)) {
			Array<Callback> list = queued.get(type);
			Array<Callback> parked = new Array<Callback>(list);
			list.clear();
			for (Callback callback : parked) {
				callback.run(null);
			}
		}
	}

	public static void runOrQueue(Callback runnable, GateType type)
	{
		// Runs at once with a null argument when nothing holds this type, otherwise parks the
		// callback.
		if (0 == counts.get(type)) {
			runnable.run(null);
		} else {
			assert queued.containsKey(type);

			Array<Callback> list = queued.get(type);
			// Identity check, so the same callback object is parked at most once per type.
			if (!list.contains(runnable, true)) {
				list.add(runnable);
			}
		}
	}

	/**
	 * Always parks, even when the count is zero; the next release runs it.
	 */
	public static void queue(Callback runnable, GateType type)
	{
		assert queued.containsKey(type);

		Array<Callback> list = queued.get(type);
		if (!list.contains(runnable, true)) {
			list.add(runnable);
		}
	}

	public enum GateType
	{
		RIVAL_HIT_VIEW_TERMINATED,
		RIVAL_POTION_VIEW_ALLOWED,
		COLUMN_MOVE_TERMINATED,
		NONE
	}
}

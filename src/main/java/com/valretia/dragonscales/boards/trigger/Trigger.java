/*
 * Immutable record of a trigger placed on the board: a program name plus a row and column.
 * Triggers sort by row and then column and ignore the program, while equals also requires matching
 * names, so two triggers on one cell compare as 0 yet can be unequal.
 */
package com.valretia.dragonscales.boards.trigger;

public final class Trigger
	implements Comparable<Trigger>
{
	public final int row;
	public final int col;

	/**
	 * Holds the name rather than the TriggerProgram; ProgramKind.forTrigger resolves it back
	 * through the name registry.
	 */
	public final String program;

	// No-argument constructor: a trigger of the default program at the origin.
	private Trigger()
	{
		program = TriggerProgram.defaultProgram.getName();
		row = 0;
		col = 0;
	}

	public Trigger(TriggerProgram prog, int r, int c)
	{
		program = prog.getName();
		row = r;
		col = c;
	}

	@Override
	public final int compareTo(Trigger other)
	{
		int cmp = -1;

		if (this.row < other.row) {
			cmp = -1;
		} else if (this.row > other.row) {
			cmp = 1;
		} else {
			if (this.col < other.col) {
				cmp = -1;
			} else if (this.col > other.col) {
				cmp = 1;
			} else {
				cmp = 0;
			}
		}

		return cmp;
	}

	@Override
	public final boolean equals(Object other)
	{
		Trigger object = (Trigger) other;

		return (program.equals(object.program) && (row == object.row) && (col == object.col));
	}
}

/*
 * Wraps a TriggerProgram so a hexagon can say which trigger program it runs. Twelve shared
 * instances cover the named programs, and each is an anonymous subclass whose copy returns itself.
 * forTrigger maps a Trigger's program name to one of them and builds a fresh instance for any
 * other name. A plain instance's copy makes a new wrapper around the same program object, so
 * wrappers of one program always share the TriggerProgram and its read cursors.
 */
package com.valretia.dragonscales.boards.trigger;

public class ProgramKind
{
	protected final TriggerProgram program;

	/**
	 * Resolves the trigger's program name through TriggerProgram.forName; forTrigger uses this
	 * only for names that have no shared instance, such as BLOCK, POTION or COLUMN_UP.
	 */
	private ProgramKind(Trigger from)
	{
		program = TriggerProgram.forName(from.program);
	}

	private ProgramKind(TriggerProgram program)
	{
		this.program = program;
	}

	/**
	 * Shared instance for the DEFAULT program; its copy returns this same object rather than a new
	 * wrapper, and every constant below follows the same pattern.
	 */
	public static final ProgramKind defaultProgram = new ProgramKind(TriggerProgram.defaultProgram)
	{
		@Override
		public final ProgramKind copy()
		{
			return defaultProgram;
		}
	};

	public static final ProgramKind captureGoal = new ProgramKind(TriggerProgram.captureGoal)
	{
		@Override
		public final ProgramKind copy()
		{
			return captureGoal;
		}
	};

	public static final ProgramKind coverGoal = new ProgramKind(TriggerProgram.coverGoal)
	{
		@Override
		public final ProgramKind copy()
		{
			return coverGoal;
		}
	};

	public static final ProgramKind skullGoal = new ProgramKind(TriggerProgram.skullGoal)
	{
		@Override
		public final ProgramKind copy()
		{
			return skullGoal;
		}
	};

	public static final ProgramKind rockGoal = new ProgramKind(TriggerProgram.rockGoal)
	{
		@Override
		public final ProgramKind copy()
		{
			return rockGoal;
		}
	};

	public static final ProgramKind rock = new ProgramKind(TriggerProgram.rock)
	{
		@Override
		public final ProgramKind copy()
		{
			return rock;
		}
	};

	public static final ProgramKind shadowGoal = new ProgramKind(TriggerProgram.shadowGoal)
	{
		@Override
		public final ProgramKind copy()
		{
			return shadowGoal;
		}
	};

	public static final ProgramKind lightBringer = new ProgramKind(TriggerProgram.lightBringer)
	{
		@Override
		public final ProgramKind copy()
		{
			return lightBringer;
		}
	};

	public static final ProgramKind dragonSlayer = new ProgramKind(TriggerProgram.dragonSlayer)
	{
		@Override
		public final ProgramKind copy()
		{
			return dragonSlayer;
		}
	};

	public static final ProgramKind chest = new ProgramKind(TriggerProgram.chest)
	{
		@Override
		public final ProgramKind copy()
		{
			return chest;
		}
	};

	public static final ProgramKind star = new ProgramKind(TriggerProgram.star)
	{
		@Override
		public final ProgramKind copy()
		{
			return star;
		}
	};

	public static final ProgramKind starHidden = new ProgramKind(TriggerProgram.starHidden)
	{
		@Override
		public final ProgramKind copy()
		{
			return starHidden;
		}
	};

	/**
	 * Looks the name up again in each branch, tests the shared programs in a fixed order and
	 * returns the first matching constant; for example "ROCK_GOAL" fails five tests and returns
	 * rockGoal, while "BOMB" fails all twelve and gets a new wrapper.
	 */
	public static ProgramKind forTrigger(Trigger trigger)
	{
		return (TriggerProgram.defaultProgram == TriggerProgram.forName(trigger.program))
				? defaultProgram
				: (TriggerProgram.captureGoal == TriggerProgram.forName(trigger.program))
					? captureGoal
					: (TriggerProgram.coverGoal == TriggerProgram.forName(trigger.program))
						? coverGoal
						: (TriggerProgram.skullGoal == TriggerProgram.forName(trigger.program))
							? skullGoal
							: (TriggerProgram.shadowGoal == TriggerProgram.forName(trigger.program))
								? shadowGoal
								: (TriggerProgram.rockGoal == TriggerProgram.forName(trigger.program))
									? rockGoal
									: (TriggerProgram.rock == TriggerProgram.forName(trigger.program))
										? rock
										: (TriggerProgram.lightBringer == TriggerProgram.forName(trigger.program))
											? lightBringer
											: (TriggerProgram.dragonSlayer == TriggerProgram.forName(trigger.program))
												? dragonSlayer
												: (TriggerProgram.chest == TriggerProgram.forName(trigger.program))
													? chest
													: (TriggerProgram.star == TriggerProgram.forName(trigger.program))
														? star
														: (TriggerProgram.starHidden == TriggerProgram.forName(trigger.program))
															? starHidden
															: new ProgramKind(trigger);
	}

	/**
	 * Base copy: a new wrapper holding the same TriggerProgram object, not a copy of the program.
	 */
	public ProgramKind copy()
	{
		return new ProgramKind(program);
	}

	public final TriggerProgram getProgram()
	{
		return program;
	}
}

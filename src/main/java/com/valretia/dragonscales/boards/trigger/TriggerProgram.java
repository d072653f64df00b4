/*
 * Defines the fixed trigger programs a board runs, each a stream of up to 32 operations plus a
 * separate stream of up to 32 integer parameters, built once in the static block and registered by
 * name. A runner steps through the operations with nextOperation, and operations that take
 * arguments pull them from the parameter stream with nextParameter, so the two cursors advance
 * independently. Every hexagon with the same program shares one instance and so shares its
 * cursors; TriggerRunner repositions them with seek before each run. copyParameters hands out one
 * static buffer shared by all programs.
 */
package com.valretia.dragonscales.boards.trigger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ArrayMap;

import java.util.Arrays;

public class TriggerProgram
{
	/**
	 * Single static buffer filled by copyParameters; each call from any program overwrites it, so
	 * a caller must read it before the next call.
	 */
	protected static final int sharedParameters[] = new int[32];

	public static final TriggerProgram defaultProgram;
	public static final TriggerProgram captureGoal;
	public static final TriggerProgram coverGoal;
	public static final TriggerProgram chest;
	public static final TriggerProgram block;
	public static final TriggerProgram rock;
	public static final TriggerProgram skullGoal;
	public static final TriggerProgram shadowGoal;
	public static final TriggerProgram rockGoal;
	public static final TriggerProgram potion;
	public static final TriggerProgram potionRival;
	public static final TriggerProgram bomb;
	public static final TriggerProgram columnUp;
	public static final TriggerProgram columnDown;
	public static final TriggerProgram switchVisible;
	public static final TriggerProgram lightBringer;
	public static final TriggerProgram dragonSlayer;
	public static final TriggerProgram star;
	public static final TriggerProgram starHidden;

	/**
	 * Unused slots stay Operation.NONE, which also ends a run, so operationCount marks the real
	 * length.
	 */
	protected final Operation operations[] = new Operation[32];
	protected final int parameters[] = new int[32];

	/**
	 * The counts are how many slots the builders filled; the two indexes are the read cursors used
	 * by nextOperation and nextParameter.
	 */
	protected int operationCount = 0;
	protected int parameterCount = 0;
	protected int operationIndex = 0;
	protected int parameterIndex = 0;

	protected String name = "";

	static {
		defaultProgram = new TriggerProgram()
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON);
		defaultProgram.name = "DEFAULT";

		// Goal programs run their conquered operation first, then the same update, release and
		// self-remove steps as the plain items.
		captureGoal = new TriggerProgram()
			.addOperation(Operation.CAPTURE_CONQUERED)
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE);
		captureGoal.name = "CAPTURE_GOAL";

		coverGoal = new TriggerProgram()
			.addOperation(Operation.COVER_CONQUERED)
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE);
		coverGoal.name = "COVER_GOAL";

		chest = new TriggerProgram()
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.AWARD_GOLD)
			.addOperation(Operation.SELF_REMOVE);
		chest.name = "CHEST";

		block = new TriggerProgram()
			.addOperation(Operation.SELF_REMOVE);
		block.name = "BLOCK";

		rock = new TriggerProgram()
			.addOperation(Operation.SELF_REMOVE);
		rock.name = "ROCK";

		skullGoal = new TriggerProgram()
			.addOperation(Operation.SKULL_CONQUERED)
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE);
		skullGoal.name = "SKULL_GOAL";

		shadowGoal = new TriggerProgram()
			.addOperation(Operation.SHADOW_CONQUERED)
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE);
		shadowGoal.name = "SHADOW_GOAL";

		rockGoal = new TriggerProgram()
			.addOperation(Operation.ROCK_CONQUERED)
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE);
		rockGoal.name = "ROCK_GOAL";

		potion = new TriggerProgram()
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE);
		potion.name = "POTION";

		// The parameter goes into its own stream, so its place in this chain does not bind it to
		// the neighbouring operation; only the order within each stream matters, and here 100 is
		// the first and only parameter.
		potionRival = new TriggerProgram()
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE)
			.addParameter(100)
			.addOperation(Operation.RESTORE_RIVAL_HEALTH);
		potionRival.name = "POTION_RIVAL";

		bomb = new TriggerProgram()
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE)
			.addOperation(Operation.EXPLODE_BOMB);
		bomb.name = "BOMB";

		// COLUMN_MOVE reads two parameters in order: -1 tells the runner to use the owning
		// hexagon's column, and 1 is the shift, whose positive sign selects the upward arrow;
		// columnDown below passes -1 instead. The run pauses twice, first until other entries
		// finish and then until the view resumes it.
		columnUp = new TriggerProgram()
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE)
			.addOperation(Operation.PAUSE_UNTIL_VM_FINISHED)
			.addParameter(-1)
			.addParameter(1)
			.addOperation(Operation.COLUMN_MOVE)
			.addOperation(Operation.PAUSE_ON_VIEW)
			.addOperation(Operation.CHECK_IF_NEW_CHAINS_ON_BOARD);
		columnUp.name = "COLUMN_UP";

		columnDown = new TriggerProgram()
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE)
			.addOperation(Operation.PAUSE_UNTIL_VM_FINISHED)
			.addParameter(-1)
			.addParameter(-1)
			.addOperation(Operation.COLUMN_MOVE)
			.addOperation(Operation.PAUSE_ON_VIEW)
			.addOperation(Operation.CHECK_IF_NEW_CHAINS_ON_BOARD);
		columnDown.name = "COLUMN_DOWN";

		switchVisible = new TriggerProgram()
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addParameter(-1)
			.addParameter(1)
			.addOperation(Operation.SWITCH_VISIBLE)
			.addOperation(Operation.CHECK_IF_NEW_CHAINS_ON_BOARD);
		switchVisible.name = "SWITCH_VISIBLE";

		lightBringer = new TriggerProgram()
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE)
			.addOperation(Operation.LIGHTBRINGER);
		lightBringer.name = "LIGHT_BRINGER";

		dragonSlayer = new TriggerProgram()
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE);
		dragonSlayer.name = "DRAGON_SLAYER";

		star = new TriggerProgram()
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE)
			.addOperation(Operation.GOT_STAR);
		star.name = "STAR";

		starHidden = new TriggerProgram()
			.addOperation(Operation.UPDATE_TARGET)
			.addOperation(Operation.RELEASE_HEXAGON)
			.addOperation(Operation.SELF_REMOVE)
			.addOperation(Operation.GOT_STAR);
		starHidden.name = "STAR_HIDDEN";
	}

	public TriggerProgram()
	{
		Arrays.fill(operations, Operation.NONE);
		Arrays.fill(parameters, 0);
	}

	/**
	 * On overflow the value is logged and dropped; the assert stops the program only when
	 * assertions are enabled.
	 */
	private TriggerProgram addParameter(int parameter)
	{
		if (parameterCount >= 32) {
			Gdx.app.log("TriggerProgram", "Parameter overflow when adding " + parameter);
			assert(false);
		} else {
			parameters[parameterCount++] = parameter;
		}

		return this;
	}

	private TriggerProgram addOperation(Operation operation)
	{
		if (operationCount >= 32) {
			Gdx.app.log("TriggerProgram", "Operation overflow when adding " + operation);
			assert(false);
		} else {
			operations[operationCount++] = operation;
		}

		return this;
	}

	/**
	 * Declared after the first static block, so Java's textual order of static initialisers sets
	 * it up before the second block fills it; a name missing from this map makes forName return
	 * null.
	 */
	public static final ArrayMap<String, TriggerProgram> byName = new ArrayMap<String, TriggerProgram>();

	static {
		byName.put(defaultProgram.name, defaultProgram);
		byName.put(captureGoal.name, captureGoal);
		byName.put(coverGoal.name, coverGoal);
		byName.put(skullGoal.name, skullGoal);
		byName.put(rockGoal.name, rockGoal);
		byName.put(shadowGoal.name, shadowGoal);
		byName.put(chest.name, chest);
		byName.put(block.name, block);
		byName.put(rock.name, rock);
		byName.put(potion.name, potion);
		byName.put(potionRival.name, potionRival);
		byName.put(bomb.name, bomb);
		byName.put(columnUp.name, columnUp);
		byName.put(columnDown.name, columnDown);
		byName.put(switchVisible.name, switchVisible);
		byName.put(lightBringer.name, lightBringer);
		byName.put(dragonSlayer.name, dragonSlayer);
		byName.put(star.name, star);
		byName.put(starHidden.name, starHidden);
	}

	public static TriggerProgram forName(String name)
	{
		return byName.get(name);
	}

	/**
	 * After logging, returns 0 when the stream is exhausted; for example, a third read after
	 * seeking columnUp to parameter 0 yields 0.
	 */
	public final int nextParameter()
	{
		int parameter = 0;

		if (parameterIndex >= parameterCount) {
			Gdx.app.log("TriggerProgram", "Parameter underflow");
			assert(false);
		} else {
			parameter = parameters[parameterIndex++];
		}
		return parameter;
	}

	/**
	 * Past the end it returns NONE without moving the cursor, so repeated calls keep returning
	 * NONE.
	 */
	public final Operation nextOperation()
	{
		return (operationIndex >= operationCount)
				? Operation.NONE
				: operations[operationIndex++];
	}

	public final String getName()
	{
		return name;
	}

	// Allow this to be run more than once after creation.
	public final void rewind()
	{
		parameterIndex = 0;
		operationIndex = 0;
	}

	/**
	 * Restores both cursors to a saved position; TriggerRunner calls this with an entry's stored
	 * indexes before running it.
	 */
	public final void seek(int operationIndex, int parameterIndex)
	{
		this.operationIndex = operationIndex;
		this.parameterIndex = parameterIndex;
	}

	/**
	 * Compares all 32 slots of both streams, including the NONE and 0 fillers, and ignores the
	 * names, so block and rock, both just SELF_REMOVE, count as the same.
	 */
	public final boolean sameAs(TriggerProgram other)
	{
		return Arrays.equals(other.parameters, this.parameters)
			&& Arrays.equals(other.operations, this.operations);
	}

	/**
	 * Copies every slot into the shared buffer and returns that buffer, not just parameterCount
	 * slots and not starting from the cursor.
	 */
	public final int[] copyParameters()
	{
		System.arraycopy(parameters, 0, sharedParameters, 0, parameters.length);
		return sharedParameters;
	}

	public final int getParameterCount()
	{
		return parameterCount;
	}
}

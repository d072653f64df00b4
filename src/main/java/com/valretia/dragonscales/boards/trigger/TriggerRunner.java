/*
 * Runs trigger programs for hexagons as small resumable jobs. addEntry queues a job for a hexagon
 * while the runner is on, and each runEntries pass executes every READY job from its saved cursor
 * until it ends, pauses for the view, or waits behind the others. When a pass finds no READY job,
 * the oldest waiting job is made READY; when none is waiting either, the runner turns off and asks
 * the board to check the game state. start, stop and resumeEntry flip the running flag that gates
 * both adding and running.
 */
package com.valretia.dragonscales.boards.trigger;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.boards.Ability;
import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.scenes.SceneBoard;

public class TriggerRunner
{
	protected ArrayMap<Integer, Entry> entriesById = new ArrayMap<Integer, Entry>();
	protected Array<Entry> waiting = new Array<Entry>();

	protected int nextId = 0;
	protected boolean running = false;

	/**
	 * Scratch reference to the program most recently set up; it carries no state between passes.
	 */
	private TriggerProgram currentProgram = null;

	final BasicBoard board;
	public final StageScene scene;

	public TriggerRunner(BasicBoard from, StageScene scene)
	{
		this.board = from;
		this.scene = scene;
	}

	/**
	 * Saves the program's current cursors into the entry and marks it RUNNING, so a later resume
	 * continues just after the pausing operation.
	 */
	private static void rewindEntry(Entry entry)
	{
		entry.state = EntryState.RUNNING;
		entry.operationIndex = entry.program.operationIndex;
		entry.parameterIndex = entry.program.parameterIndex;
	}

	public final void stop()
	{
		this.running = false;
	}

	public final void resumeEntry(int entryId)
	{
		assert(entriesById.containsKey(entryId));

		entriesById.get(entryId).state = EntryState.READY;
		this.running = true;
	}

	public final void start()
	{
		this.running = true;
	}

	public final void addEntry(Hexagon hexagon)
	{
		ProgramKind kind = hexagon.getProgramKind();
		assert(null != kind);

		currentProgram = kind.getProgram();
		assert(null != currentProgram);
		TriggerProgram program = currentProgram;

		if (this.running) {
			assert(hexagon != null);

			// Ids run from 1 to 5000 and then wrap to 0, so after 5001 additions an id is reused
			// and put replaces any entry still held under it.
			if (++nextId > 5000) {
				nextId = 0;
			}
			int entryId = nextId;

			Entry entry = new Entry(entryId, program, hexagon);
			entriesById.put(entry.id, entry);
		}
	}

	public final void runEntries()
	{
		if (this.running) {
			// Counts jobs that paused or finished in this pass; jobs left RUNNING from earlier
			// passes are skipped.
			int readyCount = 0;

			for (ObjectMap.Entry<Integer, Entry> entry: entriesById) {
				Entry vm = entry.value;

				// The trigger is ready to run
				if (EntryState.READY == vm.state) {
					currentProgram = vm.program;
					currentProgram.seek(vm.operationIndex, vm.parameterIndex);
					Operation operation = currentProgram.nextOperation();
					while (operation != Operation.NONE) {
						Hexagon owner = vm.owner;
						assert(owner != null);

						switch (operation)
						{
							case RELEASE_HEXAGON: {
								owner.release();
							} break;

							case AWARD_GOLD: {
								BoardRegistry.getLayoutMode().run(owner);
							} break;

							//	Rotate the column by the specified amount and direction.
							case COLUMN_MOVE: {
								((SceneBoard)scene).disableBoardTouch();
								// A negative column parameter means the owner's own column, and
								// the sign of the shift picks the arrow shown. Clearing running
								// stops later passes, but this pass goes on, and in columnUp the
								// next operation, PAUSE_ON_VIEW, then parks the job.
								int cell = currentProgram.nextParameter();
								if (cell < 0) {
									cell = owner.getCol();
								}
								int shift = currentProgram.nextParameter();
								Object result = board.shiftHexagons(cell, shift);
								vm.result = result;

								if (shift > 0) {
									((SceneBoard)scene).arrowUpActivated(owner);
								} else {
									((SceneBoard)scene).arrowDownActivated(owner);
								}

								this.running = false;
							} break;

							// Row and shift are read but not applied.
							case ROW_MOVE: {
								int cell = currentProgram.nextParameter();
								if (cell < 0) {
									cell = owner.getRow();
								}

								int shift = currentProgram.nextParameter();
								Object result = board.newHexagonList();
								vm.result = result;
							} break;

							case ROTATE: {
								int row = currentProgram.nextParameter();
								int col = currentProgram.nextParameter();
								int dir = currentProgram.nextParameter();
								Object result = board.rotateLine(owner, row, col, dir);
								vm.result = result;
							} break;

							case SHOW_CELLS: {
								// Passes the whole 32-slot copy with the total parameter count,
								// however many parameters earlier operations consumed.
								int[] array = currentProgram.copyParameters();
								Object result = board.makeVisible(currentProgram.getParameterCount(), array);
								vm.result = result;
							} break;

							case SWITCH_VISIBLE: {
								board.toggleVisibility();
							} break;

							case PAUSE_ON_VIEW: {
								// The job stays RUNNING until resumeEntry is called with its id,
								// which also turns the runner back on.
								owner.notifyView(Hexagon.HexagonEvent.RESUME_PROGRAM, this, vm.id);
								rewindEntry(vm);	// Wait for events to complete
							} break;

							case SELF_REMOVE: {
								owner.removeSelf();
							} break;

							case CHECK_IF_NEW_CHAINS_ON_BOARD: {
								// Uses the result left by an earlier operation, such as the column
								// shift, as a list of chains; null means there is nothing to
								// evaluate.
								Object result = vm.result;

								Array chains = (Array) result;
								if (null != chains) {
									board.evaluateGroups(chains);
								}
							} break;

							case UPDATE_TARGET: {
								board.notifyPlay(owner);
							} break;

							case PAUSE_UNTIL_VM_FINISHED: {
								// The job is parked only once, and when it is resumed it is taken
								// off the waiting list before it runs again.
								if (!waiting.contains(vm, true)) {
									waiting.add(vm);
									rewindEntry(vm);
								}
							} break;

							case EXPLODE_BOMB: {
								board.activateItem(owner, Ability.BOMB);
							} break;

							default: {
							} break;
						}

						// Any operation that moved the job off READY ends its run for this pass.
						if (vm.state == EntryState.READY) {
							operation = currentProgram.nextOperation();
						} else {
							++readyCount;
							break;
						}
					}

					// The program ran to its end
					if (Operation.NONE == operation) {
						vm.state = EntryState.FINISHED;
						++readyCount;
					}
				}
			}

			// Example: a columnUp job parks at PAUSE_UNTIL_VM_FINISHED; once a pass finds no READY
			// jobs, it is resumed here and the next pass runs it from COLUMN_MOVE.
			if (0 == readyCount) {
				if (waiting.size > 0) {
					resumeEntry(waiting.first().id);
					waiting.removeIndex(0);
				} else {
					this.running = false;

					board.checkGameState();
				}
			}

			// Drops finished jobs after the pass so later passes no longer see them.
			for (ObjectMap.Entry<Integer, Entry> vm: entriesById) {
				if (EntryState.FINISHED == vm.value.state) {
					entriesById.removeKey(vm.value.id);
				}
			}
		}
	}

	final class Entry
	{
		int id;
		Hexagon owner;
		/**
		 * Saved cursors passed to seek; they stay 0 until the job's first pause.
		 */
		int operationIndex;
		int parameterIndex;
		TriggerProgram program;
		Object result;	// Result from the last operation; type varies
		int state;

		Entry(int id, TriggerProgram program, Hexagon owner)
		{
			this.id = id;
			this.program = program;
			this.operationIndex = 0;
			this.parameterIndex = 0;
			this.owner = owner;
			this.state = EntryState.READY;
		}
	}

	// Enumeration for EntryState
	static final class EntryState
	{
		public static final int READY = 1;
		public static final int RUNNING = 2;
		public static final int FINISHED = 3;

		protected EntryState() {}
		private static final int[] allStates = new int[] {READY, RUNNING, FINISHED};
	}
}

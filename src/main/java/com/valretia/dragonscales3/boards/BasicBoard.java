/*
 * Holds the hexagon grid of one game board and runs its play rules. load() rebuilds the grid from
 * a BoardDescription and places disabled cells, marks, restrictions, triggers, scales and goals in
 * a fixed order. playHexagon(), undoPlayTo() and cancelChain() let the player lay the current play
 * chain over neighbouring cells, and highlightNeighbors() shows which cells can come next.
 * findChains() flood-fills matching occupied cells into chainTracker, and resolveFalls() runs
 * trigger programs and moves movable hexagons toward lower row indices. update() then reports
 * victory or stall, or moves on to the next play chain; every result leaves through a Callback
 * field that only logs until its setter replaces it.
 */
package com.valretia.dragonscales3.boards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.GoalCapture;
import com.valretia.dragonscales.boards.GoalCover;
import com.valretia.dragonscales.boards.GoalRock;
import com.valretia.dragonscales.boards.GoalSkull;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.IntTriple;
import com.valretia.dragonscales.boards.PlacedScale;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.ScaleList;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.Trigger;
import com.valretia.dragonscales.boards.trigger.TriggerList;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales.views.ViewHost;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.boards.builder.ChainFactory;
import com.valretia.dragonscales3.scenes.FallingImages;
import com.valretia.dragonscales3.scenes.controllers.BoardItem;
import com.valretia.dragonscales3.scenes.controllers.Generator;
import com.valretia.dragonscales3.scenes.controllers.HexagonMovedLock;
import com.valretia.dragonscales3.scenes.controllers.TriggerProgramEvaluator;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.LoggingCallback;
import com.valretia.osiki.extra.Pair;

import java.util.Stack;

/**
 * The main game board, holding the grid of hexagons.
 */
public class BasicBoard extends ViewHost<BasicBoard.BoardEvent> {

	/**
	 * Groups of hexagons found by findChains() or findAllChains(); it is handed to
	 * closePlayCallback, chainFoundAfterPlayCallback and each TriggerProgramEvaluator, and is
	 * cleared at the start of each search.
	 */
	protected final BoardChainState chainTracker = new BoardChainState();


	/**
	 * Board statistics, reported to the victory and stalled callbacks.
	 */
	protected final IntTriple statistics = new IntTriple();

	/**
	 * Cells currently highlighted as possible next plays; clearHighlights() turns each one off and
	 * empties this list, so every highlighted cell must be added here.
	 */
	protected final Array<Hexagon> pendingHexagons = new Array<>(6);

	// scratch buffers for highlightNeighbors
	protected final int neighborRows[] = new int[6];
	/**
	 * Shared only by highlightNeighbors(), which does not recurse; canChain() and collectChain()
	 * recurse and so use their own arrays.
	 */
	protected final int neighborCols[] = new int[6];

	/**
	 * Working list for one flood fill in collectChain(); it is cleared before each start cell and
	 * doubles as the visited set.
	 */
	protected final Array<Hexagon> chainHexagons = new Array<>();

	/**
	 * Cells on the current canChain() search path, so a path never passes through the same cell
	 * twice; isStalled() clears it before searching.
	 */
	protected final Stack<Hexagon> searchStack = new Stack<>();

	protected Hexagon lastPlayed = Hexagon.EMPTY;
	/**
	 * Every callback starts as a LoggingCallback, so the board runs without listeners; the setters
	 * below swap in real handlers.
	 */
	protected Callback closePlayCallback = new LoggingCallback("Board", "closePlayCallback");
	protected Callback victoryReachedCallback = new LoggingCallback("Board", "victoryReachedCallback");
	protected Callback stalledCallback = new LoggingCallback("Board", "stalledCallback");
	protected Callback itemUsedCallback = new LoggingCallback("Board", "itemUsedCallback");
	protected Callback hexagonDestroyedByItemCallback = new LoggingCallback("Board", "hexagonDestroyedByItemCallback");
	protected Callback chainFoundAfterPlayCallback = new LoggingCallback("Board", "chainFoundAfterPlayCallback");
	protected Callback simulateFallCallback = new LoggingCallback("Board", "simulateFallCallback");
	protected Callback newPlayChainGeneratedCallback = new LoggingCallback("Board", "newPlayChainGeneratedCallback");
	protected Callback playChainExhaustedCallback = new LoggingCallback("Board", "playChainExhaustedCallback");
	protected Callback playDoneCallback = new LoggingCallback("Board", "playDoneCallback");
	protected Callback cancelDoneCallback = new LoggingCallback("Board", "cancelDoneCallback");

	/**
	 * Current step listener; playHexagon() cancels it when the chain fills, and advancePhase()
	 * steps it.
	 */
	protected BoardStepListener phase = BoardStepListener.NOOP;

	protected Array<Generator> generators = new Array<>();

	/**
	 * When set, the next advance() call only clears it instead of generating or exhausting a play
	 * chain.
	 */
	public boolean skipNextStep = false;

	protected int rows;
	protected int cols;

	/**
	 * Grid cells are addressed as (col, row) here, while the board's own methods take (row, col).
	 */
	protected final BoardGrid hexagonGrid;

	protected ScaleList scaleRestrictions;

	protected Combination combination;

	/**
	 * The chain of scale and reward slots the player must lay; playedChain holds the hexagons
	 * already laid for it, in order.
	 */
	protected BoardModel playChain;

	protected HexViewList playedChain;

	protected BoardTarget target;

	public BasicBoard(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		hexagonGrid = new BoardGrid(cols, rows);
		scaleRestrictions = new ScaleList();
		combination = Combination._3;
		playChain = BoardModel.EMPTY;
		playedChain = HexViewList.EMPTY;
		target = BoardTarget.EMPTY;

		// The target is BoardTarget.EMPTY at this point, so this call only places goals if that
		// target carries any.
		placeGoals(target);
	}

	/* falls */

	/**
	 * Finds the first row, starting at rowStart, whose hexagon is occupied or movable.
	 *
	 * @param col      The column
	 * @param rowStart The starting row
	 * @return The row found, or -1 if there is none.
	 */
	private int findPlayableRow(int col, int rowStart) {
		// Rows are scanned upward from rowStart; resolveFalls() steps start by 2 because cells in
		// one column sit two rows apart.
		for (int row = rowStart; row < rows; ++row) {
			Hexagon hexagon = getHexagon(row, col);
			if (hexagon != Hexagon.EMPTY && hexagon != null && (hexagon.isOccupied() || hexagon.isMovable()))
				return row;
		}

		return -1;
	}

	/**
	 * Finds the first free cleared row a movable hexagon can fall into, or -1.
	 */
	private int findMovableRow(int col, int rowStart, int currentRow) {
		// Scans downward from two rows below currentRow for the nearest disabled or blocked cell
		// and starts the second search there, so a hexagon never falls past an obstacle.
		for (int row = currentRow - 2; row >= rowStart; --row) { // This is a shortcut.
			Hexagon hexagon = getHexagon(row, col);
			if (hexagon != Hexagon.EMPTY && hexagon != null
					&& (!hexagon.isEnabled() || hexagon.isBlocked())) {
				rowStart = row;
				break;
			}
		}

		// Takes the first enabled, cleared, non-movable, unblocked cell at or above the new
		// rowStart; -1 means this column has no free cell.
		for (int row = rowStart; row < rows; ++row) {
			Hexagon hexagon = getHexagon(row, col);
			if (hexagon != Hexagon.EMPTY && hexagon != null
					&& hexagon.isEnabled()
					&& hexagon.isCleared()
					&& !hexagon.isMovable()
					&& !hexagon.isBlocked()) {
				return row;
			}
		}

		return -1;
	}

	/**
	 * Placing covers, rocks and skulls follows one pattern: a cell that fails isFreeToPlace() is
	 * logged and skipped, and any other cell gets the obstacle.
	 */
	private void placeCovers(GoalCover goal) {
		for (Pair<Integer, Integer> coordinate : goal.getCoordinates()) {
			int row = coordinate.getFirst();
			int col = coordinate.getSecond();

			Hexagon hexagon = getHexagon(row, col);
			if (!isFreeToPlace(hexagon)) {
				Gdx.app.log("BasicBoard",
						"WARNING: placeCoverScale could NOT place cover on non-cleared Hexagon: " + row + "," + col);
				assert false;
				continue;
			}
			hexagon.placeCover();
		}
	}

	private void placeRocks(GoalRock goal) {
		for (Pair<Integer, Integer> coordinate : goal.getCoordinates()) {
			int row = coordinate.getFirst();
			int col = coordinate.getSecond();

			Hexagon hexagon = getHexagon(row, col);
			if (!isFreeToPlace(hexagon)) {
				Gdx.app.log("BasicBoard",
						"WARNING: placeRockScale could NOT place rock on non-cleared Hexagon: " + row + "," + col);
				assert false;
				continue;
			}
			hexagon.placeRock();
		}
	}

	private void placeSkulls(GoalSkull goal) {
		for (Pair<Integer, Integer> coordinate : goal.getCoordinates()) {
			int row = coordinate.getFirst();
			int col = coordinate.getSecond();

			Hexagon hexagon = getHexagon(row, col);
			if (!isFreeToPlace(hexagon)) {
				Gdx.app.log("BasicBoard",
						"WARNING: placeSkullScale could NOT place skull on non-cleared Hexagon: " + row + "," + col);
				assert false;
				continue;
			}
			hexagon.placeSkull();
		}
	}

	/**
	 * The fall is only described here; simulateFallCallback receives it and does the animating.
	 */
	private void startFall(Hexagon hexagon, float startX, float startY, float endY, boolean oneOnTop) {
		FallingImages.Fall fall = new FallingImages.Fall(hexagon, startX, startY, endY, oneOnTop);
		simulateFallCallback.run(fall);
	}

	/**
	 * Fills `neighborRows` and `neighborCols` for a given hexagon.
	 */
	public static void fillNeighbors(Hexagon hexagon, int[] neighborRows, int[] neighborCols) {
		// Six neighbours on a layout where one column holds every second row: (row-2,col),
		// (row-1,col+1), (row+1,col+1), (row+2,col), (row+1,col-1), (row-1,col-1); for a cell at
		// (4,3) this gives (2,3), (3,4), (5,4), (6,3), (5,2), (3,2).
		neighborRows[0] = hexagon.getRow() - 2;
		neighborCols[0] = hexagon.getCol();

		neighborRows[1] = hexagon.getRow() - 1;
		neighborCols[1] = hexagon.getCol() + 1;

		neighborRows[2] = hexagon.getRow() + 1;
		neighborCols[2] = hexagon.getCol() + 1;

		neighborRows[3] = hexagon.getRow() + 2;
		neighborCols[3] = hexagon.getCol();

		neighborRows[4] = hexagon.getRow() + 1;
		neighborCols[5] = hexagon.getCol() - 1;

		neighborRows[5] = hexagon.getRow() - 1;
		neighborCols[4] = hexagon.getCol() - 1;
	}

	/**
	 * A Hexagon is considered playable if it's enabled, cleared,
	 * free of obstacles and not marked.
	 */
	public static boolean isPlayable(Hexagon hexagon) {
		// Null is not playable, so callers may pass the result of getHexagon() for an off-board
		// position straight in.
		return hexagon != null
				&& hexagon.isEnabled()
				&& hexagon.isCleared()
				&& !hexagon.isBlocked()
				&& !hexagon.marked;
	}

	/**
	 * Depth-first search: moveIndex counts the slots still to fill, and slot slotCount - moveIndex
	 * is checked here; with slotCount 3 the start cell checks slot 0, a neighbour slot 1, and a
	 * cell reached with moveIndex 1 checks slot 2 and ends the search with true.
	 */
	private boolean canChain(Hexagon hexagon, int moveIndex) {
		if (searchStack.contains(hexagon)) {
			return false;
		}
		if (moveIndex <= 0) {
			return false;
		}
		if (!isPlayable(hexagon)) {
			return false;
		}
		if (!matchesScale(hexagon, playChain.getSet(playChain.slotCount - moveIndex))) {
			return false;
		}
		if (!matchesPlayType(hexagon, playChain.getReward(playChain.slotCount - moveIndex))) {
			return false;
		}
		// The move passes all local checks.

		if (moveIndex == 1) {
			// This is the last move, and we have a chain.
			return true;
		}
		// These arrays must stay local; shared arrays would be overwritten by the recursive calls
		// in the loop below.
		int[] neighborRows = new int[6]; // local: this method is called recursively.
		int[] neighborCols = new int[6];
		fillNeighbors(hexagon, neighborRows, neighborCols);

		// Pushed before the neighbours are visited and popped after, so the stack holds exactly
		// the current path and is empty again when the outermost call returns.
		searchStack.push(hexagon);
		boolean canChain = false;
		for (int i = 0; i < 6; ++i) {
			if (canChain(
					getHexagon(neighborRows[i], neighborCols[i]),
					moveIndex - 1
			)) {
				canChain = true;
				break;
			}
		}
		searchStack.pop();
		return canChain;
	}

	/**
	 * An empty cell accepts any requested scale; an occupied cell only accepts its own scale.
	 */
	private static boolean matchesScale(Hexagon hexagon, ScaleKind requestedScale) {
		return hexagon != null
				&& (!hexagon.isOccupied() || requestedScale == hexagon.getScaleKind());
	}

	/**
	 * A slot with no reward fits any cell; a slot with a reward only fits cells that still run the
	 * default program.
	 */
	private static boolean matchesPlayType(Hexagon hexagon, RewardKind requestedPlayType) {
		return hexagon != null
				&& (
				requestedPlayType == RewardKind.None
						||
						hexagon.getProgramKind() == ProgramKind.defaultProgram
		);
	}

	/* Placing scales */

	public final void placeGoals(BoardTarget target) {

		// Each goal kind goes to its own placement routine; kinds not listed are ignored.
		for (Goal goal : target.getGoals()) {
			switch (goal.getKind()) {
				case CAPTURE:
					GoalCapture goalCapture = (GoalCapture) goal;

					for (Pair<Integer, Integer> coordinate : goalCapture.getCoordinates()) {
						int row = coordinate.getFirst();
						int col = coordinate.getSecond();
						ScaleKind scale = goalCapture.getScaleKind();

						Hexagon hexagon = getHexagon(row, col);

						boolean canPlace = hexagon != null && hexagon.isEnabled()
								&& hexagon.isCleared()
								&& !hexagon.isBlocked()
								&& !hexagon.isOccupied();

						// A hexagon that already holds a goal scale only gets a warning and falls
						// through, so its scale is overwritten and confirmed again; any other
						// unusable cell is skipped.
						if (!canPlace && !hexagon.hasGoalScale()) {
							Gdx.app.log("BasicBoard",
									"WARNING: placeCaptureScale could NOT place scale on non-cleared Hexagon: " + row
											+ "," + col);
							assert false;
							continue;
						}
						else if (!canPlace && hexagon.hasGoalScale()) {
							Gdx.app.log("BasicBoard",
									"WARNING: placeCaptureScale using scale with a goal scale already placed there: " + row
											+ "," + col);
							assert false;
						}

						hexagon.setScaleKind(scale);
						hexagon.confirmScale();

					}
					break;
				case COVER:
					this.placeCovers((GoalCover) goal);
					break;
				case ROCK:
					this.placeRocks((GoalRock) goal);
					break;
				case SKULL:
					this.placeSkulls((GoalSkull) goal);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Sets the marked flag on every listed cell that lies on the board; a null set does nothing,
	 * and marked cells fail isPlayable() and so isFreeToPlace().
	 */
	public final void clearMarks(PairSet coordinates) {
		if (coordinates != null)
			for (Pair<Integer, Integer> coordinate : coordinates) {
				Hexagon hexagon = getHexagon(coordinate.getFirst(), coordinate.getSecond());
				if (hexagon != null)
					hexagon.marked = true;
			}
	}

	private static boolean isFreeToPlace(Hexagon hexagon) {
		// Playable and empty: enabled, cleared, unblocked, unmarked and without a scale.
		return isPlayable(hexagon) && !hexagon.isOccupied();
	}

	/**
	 * Highlights the neighbours of lastHex that could take the chain's current slot, after turning
	 * off the previous highlights.
	 */
	private void highlightNeighbors(Hexagon lastHex) {
		clearHighlights();
		int rows[] = neighborRows;
		int cols[] = neighborCols;
		fillNeighbors(lastHex, rows, cols);
		for (int i = 0; i < 6; ++i) {
			Hexagon hexagon = getHexagon(rows[i], cols[i]);
			if (isPlayable(hexagon) && isHighlightable(hexagon)) {
				hexagon.setHighlighted(true);
				pendingHexagons.add(hexagon);
			}
		}
	}

	private boolean isHighlightable(Hexagon hexagon) {
		// Checks against the chain's current slot, not a given index as canChain() does.
		return matchesScale(hexagon, playChain.getCurrentSet())
				&& matchesPlayType(hexagon, playChain.getCurrentReward());
	}

	/**
	 * Flood fill: adds every occupied neighbour with the same press state that is not yet in
	 * chainHexagons, then recurses from it; identity comparison keeps each cell to one entry.
	 */
	private void collectChain(Hexagon hexagon) {
		int[] neighborRows = new int[6];
		int[] neighborCols = new int[6];
		fillNeighbors(hexagon, neighborRows, neighborCols);
		for (int i = 0; i < 6; ++i) {
			Hexagon neighbor = getHexagon(neighborRows[i], neighborCols[i]);
			if (neighbor != null && neighbor.isOccupied() && neighbor.samePressState(hexagon) && !chainHexagons.contains(neighbor,
					true)) {
				chainHexagons.add(neighbor); // neighbor is compatible
				collectChain(neighbor);
			}
		}
	}

	private void clearHighlights() {
		for (Hexagon hexagon : pendingHexagons) {
			assert hexagon != null;
			hexagon.setHighlighted(false);
		}
		pendingHexagons.clear();
	}

	public final int getRows() {
		return rows;
	}

	public final Array<Generator> getGenerators() {
		return generators;
	}

	/**
	 * @param col       The column
	 * @param direction >0 shifts the column forward, otherwise backward
	 * @return The hexagons of the column.
	 */
	public final Array<Hexagon> shiftHexagons(int col, int direction) {
		// snapshot of column hexagons
		Array<Hexagon> todo = new Array<>(rows);

		for (int row = 0; row < rows; ++row) {
			Hexagon hexagon = getHexagon(row, col);
			if (hexagon == null) {
				continue;
			}

			todo.add(hexagon);

			// We're about to change the board, so we take
			// a snapshot of all hexagons and move them later.
			if (hexagon.getRow() >= 0
					&& hexagon.getCol() >= 0
					&& hexagon.getRow() < rows
					&& hexagon.getCol() < cols) {
				// All cells are lifted off the column first, so writing a moved cell later cannot
				// overwrite one not yet moved.
				hexagonGrid.setCell(hexagon.getCol(), hexagon.getRow(), Hexagon.EMPTY);
			}
		}

		boolean forward = direction > 0;
		int yOffset = forward ? 2 : -2;

		// record the moves of the elements that stay on the board
		Array<Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>> moves = new Array<>();
		for (Hexagon hexagon : todo) {
			assert hexagon != null;
			int newRow = hexagon.getRow() + yOffset;

			if (newRow >= rows || newRow < 0) {
				hexagon.setEnabled(false);
				if (hexagon.getViews().size > 0) {
					((HexCellView) hexagon.getViews().first()).setVisible(false);
				}
				continue;
			}
			moves.add(new Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>(
					new Pair<>(hexagon.getRow(), hexagon.getCol()),
					new Pair<>(newRow, col)));
		}

		// Goals are told about moves from the leading end first: from the last recorded move when
		// shifting forward, from the first when shifting backward, so a goal position is never
		// moved onto one that has not yet moved away.
		if (forward) {
			for (int i = moves.size - 1; i >= 0; --i) {
				Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> move = moves.get(i);
				for (Goal goal : target.getGoals()) {
					goal.targetChanged(
							move.getFirst().getFirst(),
							move.getFirst().getSecond(),
							move.getSecond().getFirst(),
							move.getSecond().getSecond());
				}
			}
		} else {
			for (int i = 0; i < moves.size; ++i) {
				Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> move = moves.get(i);
				for (Goal goal : target.getGoals()) {
					goal.targetChanged(
							move.getFirst().getFirst(),
							move.getFirst().getSecond(),
							move.getSecond().getFirst(),
							move.getSecond().getSecond());
				}
			}
		}

		// move the hexagons that stay on the board
		Array<Hexagon> willMoveHexagons = new Array<>(todo.size);
		for (Hexagon hexagon : todo) {
			assert hexagon != null;
			int newRow = hexagon.getRow() + yOffset;

			if (newRow >= rows || newRow < 0) {
				hexagon.setEnabled(false);
				if (hexagon.getViews().size > 0) {
					((HexCellView) hexagon.getViews().first()).setVisible(false);
				}
				continue;
			}
			// Flat row-major index; with cols 5, a cell moved to row 3 in column 2 gets index 17.
			int newIndex = newRow * cols + col;

			hexagonGrid.setCell(col, newRow, hexagon);
			hexagon.setPosition(newIndex, newRow, col);

			// A disabled cell that stays on the board only has its view placed at the new grid
			// position and sends no MOVED event.
			if (!hexagon.isEnabled()) {
				if (hexagon.getViews().size > 0) {
					HexCellView actor = (HexCellView) hexagon.getViews().first();
					float offsetX = actor.getOffsetX();
					float offsetY = actor.getOffsetY();
					actor.setPosition(offsetX + hexagon.getCol() * (HexMetrics.cellWidth + HexMetrics.sideInset * 1.0f),
							offsetY + hexagon.getRow() * HexMetrics.cellHeight / 2.0f);
				}
				continue;
			}
			willMoveHexagons.add(hexagon);
		}

		// All MOVED events are sent together after the grid is consistent, and the lock is
		// expected free before they are.
		assert HexagonMovedLock.instance.lockId == 0 : "We're going to displace elements, lock should be totally released.";
		for (Hexagon hexagon : willMoveHexagons) {
			hexagon.notifyView(Hexagon.HexagonEvent.MOVED);
		}
		return todo;
	}

	public final Combination getCombination() {
		return combination;
	}

	public final Hexagon getHexagon(int row, int col) {
		// Returns null, not Hexagon.EMPTY, for positions off the board.
		return (row >= 0 && row < rows && col >= 0 && col < cols)
				? hexagonGrid.getCell(col, row) : null;
	}

	public final ScaleList getScaleRestrictions() {
		return scaleRestrictions;
	}

	public final IntTriple getStatistics() {
		return statistics;
	}

	public final BoardTarget getTarget() {
		return target;
	}

	public final TileList getHexagonList() {
		return hexagonGrid.tiles;
	}

	public final BoardModel getPlayChain() {
		return playChain;
	}

	public final Generator findGenerator(Generator.Kind kind) {
		for (Generator generator : generators) {
			if (generator.kind == kind) {
				return generator;
			}
		}
		return null;
	}

	public final Callback getClosePlayCallback() {
		return closePlayCallback;
	}

	public final void clearGenerators() {
		generators.clear();
	}

	public final void resize(int newRows, int newCols) {
		// Sizes below 1 are raised to 1, so the grid is never empty.
		newRows = newRows > 0 ? newRows : 1;
		newCols = newCols > 0 ? newCols : 1;

		assert newRows > 0;
		assert newCols > 0;
		rows = newRows;
		cols = newCols;
		hexagonGrid.resize(cols, rows);
		notifyView(BoardEvent.RESIZE);
	}

	public final void setGenerators(Array<Generator.Kind> generatorsKind) {
		this.generators.clear();
		this.addGenerators(generatorsKind);
	}

	public final void setCombination(Combination combination) {
		this.combination = combination;
	}

	public final void placeTriggers(TriggerList trigger) {
		for (Trigger t : trigger.triggers) {
			Hexagon hexagon = getHexagon(t.row, t.col);
			// The asserts only act with assertions enabled; the check below also skips unfit cells
			// when they are off.
			assert isPlayable(hexagon);
			assert !hexagon.isOccupied();

			if (!isFreeToPlace(hexagon)) {
				Gdx.app.log("BasicBoard",
						"WARNING: placeTrigger could NOT place trigger on non-cleared Hexagon: " + t.row
								+ "," + t.col);
				assert false;
				continue;
			}
			hexagon.setProgram(ProgramKind.forTrigger(t));
		}
	}

	public final void playHexagon(Hexagon hexagon) {
		if (playChain.isFull()) {
			Gdx.app.log("Board", "Trying to play although playChain is exhausted.");
		} else {
			// The slot's scale and reward are written to the cell before playChain.play() moves
			// on, so both come from the slot being filled.
			hexagon.setScaleKind(playChain.getCurrentSet());
			hexagon.applyMarker(playChain.getCurrentReward());
			playedChain.views.add(hexagon);
			playChain.play(hexagon);
			lastPlayed = hexagon;
			playDoneCallback.run(null);

			// While slots remain, the neighbours of the new cell are highlighted; a full chain
			// instead ends the play, cancels the phase and hands chainTracker to
			// closePlayCallback.
			if (!playChain.isFull()) {
				highlightNeighbors(lastPlayed);
			} else {
				clearHighlights();
				phase.cancel();
				playedChain.views.clear();

				closePlayCallback.run(chainTracker);

				// first counts finished plays; second adds the size of chainTracker as it stands
				// after closePlayCallback has run.
				statistics.first += 1; // one more move
				statistics.second += chainTracker.hexagons.size; // hexagons in the chain state
			}
		}
	}

	public final void useItem(Hexagon hexagon, BoardItem itemToUse) {
		// The board does not apply the item here; it only passes the item and cell to
		// itemUsedCallback.
		itemUsedCallback.run(new ItemUse(itemToUse, hexagon));
	}

	public final void restrictScales(ScaleList scales) {
		for (PlacedScale s : scales) {
			int row = s.row;
			int col = s.col;
			ScaleKind kind = s.kind;

			Hexagon hexagon = getHexagon(row, col);
			if (!isFreeToPlace(hexagon)) {
				Gdx.app.log("BasicBoard",
						"WARNING: restrictScale could NOT restrict scale on non-cleared Hexagon: " + row + ","
								+ col);
				assert false;
				continue;
			}
			// Restrictions are recorded in scaleRestrictions as well as on the cell.
			scaleRestrictions.add(row, col, kind);
			hexagon.restrictTo(kind);
		}
	}

	public final void setTarget(BoardTarget target) {
		this.target = target;
	}

	/**
	 * The order matters here. Cells are disabled and marked before anything is placed, because
	 * isFreeToPlace requires an enabled, unmarked cell. Goals are placed last, on top of the initial
	 * scales.
	 */
	public final void load(BoardDescription gameDescription) {

		// The described size is copied in and then clamped to at least 1 row and 1 column, so a
		// description with 0 rows loads as 1.
		rows = gameDescription.rows;
		cols = gameDescription.cols;

		int rows = this.rows;
		int cols = this.cols;
		rows = rows > 0 ? rows : 1;
		cols = cols > 0 ? cols : 1;

		assert rows > 0;
		assert cols > 0;
		this.rows = rows;
		this.cols = cols;

		// resetHexagons() runs after the grid is reset, so every cell starts from its reset state
		// before anything is placed.
		this.hexagonGrid.reset(cols, rows);
		notifyView(BoardEvent.RESIZE);

		this.resetHexagons();
		BoardModel chain = ChainFactory.toPlayChain(gameDescription.playChainDescription);

		this.placeRestrictions(gameDescription.hidden);
		this.clearMarks(gameDescription.nonPlayable);
		this.target = gameDescription.target;
		this.combination = gameDescription.combination;
		this.setPlayChain(chain);
		this.scaleRestrictions = new ScaleList();
		this.restrictScales(gameDescription.restriction);
		this.placeTriggers(gameDescription.triggers);
		this.placeScales(gameDescription.initialScaleSet);
		this.setGenerators(gameDescription.generators);
		this.placeGoals(target);

		// Each load starts with no pending skip and zeroed statistics.
		this.skipNextStep = false;
		// statistics
		statistics.first = 0;
		statistics.second = 0;
		statistics.third = 0;
	}

	public final void setPhase(BoardStepListener newPhase) {
		this.phase = newPhase;
	}

	public final void placeRestrictions(PairSet coordinates) {
		for (Pair<Integer, Integer> coordinate : coordinates) {
			Hexagon position = getHexagon(coordinate.getFirst(), coordinate.getSecond());
			if (position != null) {
				position.setEnabled(false);
			}
		}
	}

	public final void setPlayChain(BoardModel newPlayChain) {
		this.playChain = newPlayChain;
		// playedChain is rebuilt with room for the new chain's slots, so hexagons laid for an
		// earlier chain are dropped.
		playedChain = new HexViewList(newPlayChain.getSlotCount());
	}

	public final void addGenerator(Generator generator) {
		generators.add(generator);
	}

	public final void setClosePlayCallback(Callback closePlayCallback) {
		this.closePlayCallback = closePlayCallback;
	}

	public final boolean hasGenerators() {
		return generators.size > 0;
	}

	public final boolean hasGenerator(Generator.Kind kind) {
		return findGenerator(kind) != null;
	}

	public final int getCols() {
		return this.cols;
	}

	/**
	 * A pending skip is consumed by exactly one call. An exhausted spec reports exhaustion instead of
	 * generating a new chain.
	 */
	public final void advance() {
		// May only be called with no play in progress: the chain is either full or has not
		// started.
		assert playChain.isFull() || playChain.cursor == 0;
		if (skipNextStep) {
			skipNextStep = false;
		} else if (playChain.getSpec().isExhausted()) {
			playChainExhaustedCallback.run(null);
		} else {
			playChain.tryGenerate();
			newPlayChainGeneratedCallback.run(null);
		}
	}

	public final void addGenerators(Array<Generator.Kind> generatorsKind) {
		for (Generator.Kind generatorKind : generatorsKind) {
			// Each generator is built against this board.
			generators.add(generatorKind.createGenerator(this));
		}
	}

	public final void playOnTarget(Hexagon info) {
		target.play(info);
	}

	public final void placeScales(ScaleList specialScales) {
		for (PlacedScale s : specialScales) {
			int row = s.row;
			int col = s.col;
			ScaleKind kind = s.kind;

			Hexagon hexagon = getHexagon(row, col);
			// The asserts below repeat this test; the logged skip handles unfit cells when
			// assertions are off.
			boolean canPlace = hexagon != null && hexagon.isEnabled()
					&& hexagon.isCleared()
					&& !hexagon.isBlocked()
					&& !hexagon.isOccupied();

			assert hexagon != null;
			assert hexagon.isEnabled();
			assert hexagon.isCleared();
			assert !hexagon.isBlocked();
			assert !hexagon.isOccupied();

			if (!canPlace) {
				Gdx.app.log("BasicBoard",
						"WARNING: placeScale could NOT place scale on non-cleared Hexagon: " + row + "," + col);
				assert false;
				continue;
			}
			hexagon.setScaleKind(kind);
		}
	}

	public final void setVictoryReachedCallback(Callback victoryReachedCallback) {
		this.victoryReachedCallback = victoryReachedCallback;
	}

	/**
	 * Find all occupied cells with scales that have neighbors linked into chains; true when any
	 * chain was found, as the steppers and update() read it.
	 */
	protected final boolean findChains() {
		this.chainTracker.clear();

		// Cells already in a found chain are skipped, so each group is collected once;
		// statistics.second grows by one for each valid group.
		for (Hexagon info : hexagonGrid.tiles) {
			if (!info.isOccupied()
					|| !info.isEnabled()
					|| chainTracker.getHexagons().contains(info, true)) {
				continue; // we can skip existing chains
			}
			chainHexagons.clear(); // chain collection
			chainHexagons.add(info);
			collectChain(info); // fills chainHexagons
			if (combination.isValid(chainHexagons)) {
				chainTracker.addChain(chainHexagons);
				++statistics.second;
			}
		}
		return !chainTracker.isEmpty();
	}

	public final boolean isInPlayChain(Hexagon info) {
		return playedChain.views.contains(info, true);
	}

	protected final void clearChains() {
		this.chainTracker.clear();
	}

	public final void undoPlayTo(Hexagon info) {
		// Removes the laid hexagons from the end back to info, inclusive; with 4 laid and info at
		// index 1, it undoes three cells, sets placed to 0, 1 and 2 in turn and generations to 3.
		assert isInPlayChain(info);

		int cutIndex = playedChain.views.indexOf(info, true);
		int currentSize = playedChain.views.size;
		for (int i = currentSize - 1; i >= cutIndex; --i) {
			playChain.undo();
			Hexagon hexagon = playedChain.views.pop();
			playChain.lastTile = hexagon;
			playChain.placed = currentSize - 1 - i;
			playChain.generations = currentSize - cutIndex;
			playChain.notifyView(BoardModel.BoardEvent.FLY_BACK_SFX);
			// Each removed cell is released, so it gives up the scale it received in
			// playHexagon().
			hexagon.release();
		}

		clearHighlights();
		// If any hexagons remain laid, highlighting resumes from the last one.
		if (playedChain.views.size > 0) {
			highlightNeighbors(playedChain.views.peek());
		}
		cancelDoneCallback.run(null);
	}

	public final void setStalledCallback(Callback stalledCallback) {
		this.stalledCallback = stalledCallback;
	}

	public final boolean isTargetReached() {
		return target.reached();
	}

	public final boolean canPlayHere(Hexagon hexagon) {
		if (!isPlayable(hexagon)) {
			return false;
		}
		if (!isHighlightable(hexagon)) {
			return false;
		}

		assert !hexagon.isSelected() || pendingHexagons.contains(hexagon, true /* identity */);

		// A cell may start a new chain anywhere, but once the chain has begun it must also be
		// selected.
		return (hexagon != null
				&&
				(playChain.isAtStart() || hexagon.isSelected()));
	}

	protected final void findAllChains() {
		this.chainTracker.clear();

		// Unlike findChains(), this searches only from the laid hexagons, does not skip cells
		// already found and leaves statistics unchanged.
		for (Hexagon info : playedChain) {
			if (!info.isOccupied()) {
				continue;
			}
			chainHexagons.clear(); // chain collection
			chainHexagons.add(info);
			collectChain(info); // fills chainHexagons
			if (combination.isValid(chainHexagons)) {
				chainTracker.addChain(chainHexagons);
			}
		}
	}

	public final void destroyByItem(Hexagon hexagon) {
		// Nothing happens for a null or empty cell, a cell running the lightBringer program, a
		// cell with a goal scale, or a cell in the current play chain.
		if (hexagon == null
				|| !hexagon.isOccupied()
				|| hexagon.getProgramKind() != null
				&& hexagon.getProgramKind().getProgram() == TriggerProgram.lightBringer
				|| hexagon.hasGoalScale()
				|| isInPlayChain(hexagon)) {
			return;
		}
		// The callback runs before release(), so it still sees the cell's contents.
		hexagonDestroyedByItemCallback.run(hexagon);
		hexagon.release();
	}

	public final void setItemUsedCallback(Callback itemUsedCallback) {
		this.itemUsedCallback = itemUsedCallback;
	}

	public final boolean isStalled() {
		// The board is stalled when no empty cell can start a path that fills every slot of the
		// current play chain; the first cell found returns false.
		searchStack.clear();
		for (Hexagon hexagon : hexagonGrid.tiles) {
			if (hexagon.isOccupied()) {
				continue;
			}

			assert searchStack.isEmpty();
			if (!searchStack.isEmpty()) {
				Gdx.app.log("BasicBoard", "Stalled detection failure: stack is not empty!");
				return true;
			}
			// canChain() is asked to fill all slotCount slots, so the search starts at slot 0.
			if (canChain(hexagon, playChain.slotCount)) {
				Gdx.app.log("STALLED?", "You can play at (" + hexagon.getRow() + "," + hexagon.getCol() + ")");
				return false;
			}
		}
		return true;
	}

	public final void update() {
		if (target.reached()) {
			onVictory();
		} else if (isStalled()) {
			onStalled();
		} else {
			// findChains() runs inside the assert, so it only runs, and only refills chainTracker,
			// when assertions are enabled.
			assert !this.findChains();
			advance();
		}
	}

	public final void setHexagonDestroyedCallback(Callback hexagonDestroyedByItemCallback) {
		this.hexagonDestroyedByItemCallback = hexagonDestroyedByItemCallback;
	}

	public final void advancePhase() {
		phase.step();
	}

	public final void setChainFoundCallback(Callback chainFoundAfterPlayCallback) {
		this.chainFoundAfterPlayCallback = chainFoundAfterPlayCallback;
	}

	protected final void onVictory() {
		victoryReachedCallback.run(statistics);
	}

	public final void setSimulateFallCallback(Callback simulateFallCallback) {
		this.simulateFallCallback = simulateFallCallback;
	}

	protected final void onStalled() {
		Gdx.app.log("STALLED?", "You are stalled! Use item to clear board or click on RESIGN button.");
		stalledCallback.run(statistics);
	}

	public final void setNewPlayChainCallback(Callback newPlayChainGeneratedCallback) {
		this.newPlayChainGeneratedCallback = newPlayChainGeneratedCallback;
	}

	protected final void onChainFound() {
		chainFoundAfterPlayCallback.run(chainTracker);
	}

	public final void setPlayChainExhaustedCallback(Callback playChainExhaustedCallback) {
		this.playChainExhaustedCallback = playChainExhaustedCallback;
	}

	public final void resetHexagons() {
		for (Hexagon hexagon : hexagonGrid.tiles) {
			hexagon.reset();
		}
	}

	public final void setPlayDoneCallback(Callback playDoneCallback) {
		this.playDoneCallback = playDoneCallback;
	}

	public final void cancelChain() {
		playChain.clearAll();
		// Every laid hexagon is released after the chain is cleared, so no scale laid in this play
		// stays on the board.
		for (Hexagon hexagon : playedChain) {
			hexagon.release();
		}
		playedChain.views.clear();
		clearHighlights();
		cancelDoneCallback.run(null);
	}

	public final void setCancelDoneCallback(Callback cancelDoneCallback) {
		this.cancelDoneCallback = cancelDoneCallback;
	}

	public final void resolveFalls() {

		for (Hexagon info : hexagonGrid.tiles) {
			// Sets the playable flag on every tile from its current state before any trigger runs
			// or any hexagon moves.
			info.playable = info.isEnabled()
					&& !info.isCleared()
					&& !info.isTriggered()
					&& !info.hasGoalScale()
					&& !info.isBlocked();
		}

		for (int col = 0; col < cols; ++col) {
			// Walks each column from row 0, running the program of each triggered cell and
			// resetting it to the default program, and stops at the first occupied cell.
			for (int row = 0; row < rows; ++row) { // employ triggers
				Hexagon info = getHexagon(row, col);
				if (info == Hexagon.EMPTY || info == null) {
					continue;
				}
				if (info.isTriggered()) {
					Hexagon topHex = getHexagon(0, 0);

					assert topHex != null;
					assert topHex != Hexagon.EMPTY;

					// The piece texture is scaled in proportion to cellWidth and centred within
					// the padded cell, so the falling image lines up with the drawn piece.
					float scale = HexMetrics.cellWidth / 39.68f;
					TextureRegion tr = HexCellView.pieceTextures.get(info.getProgramKind().getProgram().getName());

					assert tr != null;
					float sw = tr.getRegionWidth() * scale;
					float sh = tr.getRegionHeight() * scale;
					float xOffset = 0.5f * (HexMetrics.paddedWidth - sw);
					float yOffset = 0.5f * (HexMetrics.paddedHeight - sh);

					startFall(info,
							xOffset + ((HexCellView) info.getViews().first()).getX(),
							yOffset + ((HexCellView) info.getViews().first()).getY(),
							((HexCellView) topHex.getViews().first()).getY() - SceneScaling.scaleY(100f),
							true);

					TriggerProgramEvaluator evaluator = new TriggerProgramEvaluator(this, chainTracker, info);
					evaluator.run();

					info.setProgram(ProgramKind.defaultProgram);
					continue;
				}
				if (info.isOccupied()) {
					break;
				}
			}

			int start = 0;
			int playableRow = -1;
			// Each pass finds the next occupied or movable cell; fixed occupied cells only move
			// start past them, and a movable cell moves into the nearest free cell below it.
			while (playableRow < rows) {
				playableRow = findPlayableRow(col, start);
				if (playableRow >= 0) {
					Hexagon hexagon = getHexagon(playableRow, col);
					assert hexagon != Hexagon.EMPTY && hexagon != null;
					if (!hexagon.isMovable()) {
						start = playableRow + 2;
						continue;
					}
				} else {
					break;
				}

				int movableRow = findMovableRow(col, start, playableRow);
				if (movableRow < 0) {
					break;
				}
				assert movableRow != playableRow;
				// The target row is lower than the source row, so goals are updated, the content
				// moves, and start jumps past the filled cell to look for the next one.
				if (movableRow < playableRow) { // there is space
					Hexagon moveHex = getHexagon(playableRow, col);
					Hexagon freeHex = getHexagon(movableRow, col);
					for (Goal goal : target.getGoals()) {
						goal.targetChanged(moveHex.getRow(),
								moveHex.getCol(),
								freeHex.getRow(),
								freeHex.getCol());
					}
					freeHex.moveTo(moveHex);
					float xOffset = 0;
					float yOffset = 0;

					if (freeHex.getProgramKind() != ProgramKind.defaultProgram) {
						float scale = HexMetrics.cellWidth / 39.68f;
						TextureRegion tr = HexCellView.pieceTextures.get(freeHex.getProgramKind().getProgram().getName());
						assert tr != null;
						float sw = tr.getRegionWidth() * scale;
						float sh = tr.getRegionHeight() * scale;
						xOffset = 0.5f * (HexMetrics.paddedWidth - sw);
						yOffset = 0.5f * (HexMetrics.paddedHeight - sh);
					}

					startFall(freeHex,
							xOffset + ((HexCellView) moveHex.getViews().first()).getX(),
							yOffset + ((HexCellView) moveHex.getViews().first()).getY(),
							yOffset + ((HexCellView) freeHex.getViews().first()).getY(),
							false);
					start = movableRow + 2;
					continue;
				}
				// A free cell only above the movable one gives no move, so the search goes on two
				// rows higher.
				start = playableRow + 2;
			}
		}
	}

	/**
	 * Log general board information.
	 */
	public final void dump() {
		Gdx.app.debug("boardinfo", String.format("Rows: %d, Cols:%d, Hexagons: %d",
				rows,
				cols,
				hexagonGrid.tiles.tiles.size));
	}

	public enum BoardEvent {
		RESIZE,
	}

	/**
	 * Payload given to itemUsedCallback, pairing the item with the hexagon it is used on.
	 */
	public static final class ItemUse {
		public BoardItem item;
		public Hexagon hexagon;

		public ItemUse(BoardItem item, Hexagon hexagon) {
			this.item = item;
			this.hexagon = hexagon;
		}
	}

}

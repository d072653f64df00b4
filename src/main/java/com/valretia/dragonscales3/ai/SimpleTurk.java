package com.valretia.dragonscales3.ai;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales3.boards.BasicBoard;

/**
 * A player that enumerates every path a full hand of scales can be played along
 * and picks one of the playable ones at random.
 *
 * A path never turns straight back onto the tile it came from, so after its first
 * step each further step has five choices: 6 * 5^(handSize - 2) paths in total.
 */
public class SimpleTurk implements Solver {

	/**The number of clock positions around a hexagon.*/
	protected static final int CLOCK_POS = 6;
	/**All move patterns for the current hand size.*/
	final Array<MovePath> plans;

	/**The board being played*/
	final BasicBoard board;
	/**How many direction steps each path has*/
	final int pathLength;
	/**The number of slots in the play chain.*/
	final int handSize;
	/**The number of unique plays that a player can choose from*/
	final int planCount;
	/**Scratch buffers for neighbour coordinates.*/
	protected final int[] neighborX = new int[CLOCK_POS], neighborY = new int[CLOCK_POS];

	/**Stores the playable plans by the hexagon each plan starts at.
	 * Filled by indexPlans()*/
	final ArrayMap<Hexagon, Array<MovePath>> plansByHex = new ArrayMap<Hexagon, Array<MovePath>>();

	/**The plan chosen by the last call to choosePlan()*/
	Plan bestPlan = Plan.NONE;

	public SimpleTurk(BasicBoard board) {
		this.board = board;
		this.handSize = board.getPlayChain().getSlotCount();
		// Needs at least 3 slots; with fewer, the 5^(handSize-2) formula and the fork step would
		// not apply.
		assert 2 < handSize;
		this.pathLength = handSize - 1;
		// For example, with 4 slots: 5^2 * 6 = 150 paths, each with 3 directions.
		this.planCount = (int) Math.pow(5d, handSize-2) * CLOCK_POS;
		plans = new Array<SimpleTurk.MovePath>(planCount);
		generatePaths();
	}

	/**Pass in the path so far, and fill in the rest of the path*/
	private void extendPath(int[] directions, int index) {
		int prev;
		// Once index reaches the last slot, directions[0..index] holds pathLength steps.
		if (pathLength-1 <= index) {
			//Save the completed path
			SimpleTurk.MovePath plan = new SimpleTurk.MovePath(pathLength);
			for (int i=0; i<=index; i++) {
				plan.addDirection(directions[i]);
			}
			assert plan.directions.size == plan.length;
			plans.add(plan);
		} else {
			//Fork here for sub-paths, never turning straight back
			prev = directions[index];
			// The opposite direction is 3 positions away on the clock: 0<->3, 1<->4, 2<->5.
			if (prev < CLOCK_POS / 2) {
				prev += CLOCK_POS / 2;
			} else {
				prev -= CLOCK_POS / 2;
			}

			for (int i=0; i<CLOCK_POS; i++) {
				if (i != prev) {
					directions[index+1] = i;
					extendPath(directions, index+1);
				}
			}
		}
	}

	/**Generate all the possible paths for this hand size*/
	private void generatePaths() {
		int[] directions = new int[pathLength];
		for (int i=0; i<CLOCK_POS; i++) {
			directions[0] = i;
			extendPath(directions, 0);
		}
		// Holds only if no path is dropped or duplicated by the recursion.
		assert plans.size == planCount;
	}

	@Override
	public void choosePlan() {
		if (plansByHex.size == 0) {
			bestPlan = Plan.NONE;
		} else {
			// A uniform random starting hexagon, then a uniform random path from it. Paths are not
			// weighted equally overall.
			int i = MathUtils.random(plansByHex.size - 1);
			Array<SimpleTurk.MovePath> paths = plansByHex.getValueAt(i);
			SimpleTurk.MovePath plan = paths.get(MathUtils.random(paths.size - 1));
			bestPlan = new Plan(plan, plansByHex.getKeyAt(i));
		}
	}

	@Override
	public final void indexPlans() {
		//Rebuild the index of playable plans per starting hexagon
		plansByHex.clear();
		for (SimpleTurk.MovePath path : plans) {
			path.hexes.clear();
		}

		for (Hexagon hexagon : board.getHexagonList()) {
			if (board.canPlayHere(hexagon)) {
				for (SimpleTurk.MovePath plan : plans) {
					if (plan.isPlayable(board, hexagon)) {
						plan.hexes.add(hexagon);
						if (!plansByHex.containsKey(hexagon)) {
							plansByHex.put(hexagon, new Array<SimpleTurk.MovePath>());
						}
						plansByHex.get(hexagon).add(plan);
					}
				}
			}
		}
	}

	@Override
	public final void applyPlan() {
		// Compared by identity; NONE means there was nothing to play.
		if (Plan.NONE != bestPlan) {
			assert board.canPlayHere(bestPlan.hex);
			bestPlan.path.playOut(board, bestPlan.hex);
		}
	}

	/**Describes a move pattern as a sequence of directions taken from a
	 * starting hexagon.*/
	public static class MovePath {
		/**Starting hexagons at which this path is playable*/
		final Array<Hexagon> hexes;

		/**The number of actions in this plan*/
		final int length;
		/**Direction index (0-5) of each step around the hexagon.*/
		final Array<Integer> directions;
		/**Scratch buffers for neighbour coordinates*/
		protected final int[] scratchX = new int[CLOCK_POS], scratchY = new int[CLOCK_POS];

		public MovePath(int length) {
			this.length = length;
			this.directions = new Array<Integer>(length);
			this.hexes = new Array<Hexagon>();
		}

		/**
		 * A path with no steps, used only by Plan.NONE and as a placeholder.
		 */
		static final MovePath EMPTY = new MovePath(0);

		/**Recursively step from {@code tile} along the path, for up to {@code leg}
		 * sections, starting from path index {@code head}.
		 * Internal use only.
		 * @param leg
		 * The number of legs to walk before returning, passed by value.
		 * Set to {@link Integer#MAX_VALUE} to traverse the entire path.
		 * @param head
		 * The array-index where the path begins to walk.
		 * Set to zero to start at the beginning of the path.
		 * @return a tile in the original board, where walking along this path would end */
		final Hexagon walkFrom(BasicBoard b, Hexagon tile, int leg, int head) {
			assert null != tile;
			// A leg of 0 stops the walk; Integer.MAX_VALUE runs until all length steps are taken.
			if (head < length && 0 != leg) {
				//Get neighbor
				BasicBoard.fillNeighbors(tile, scratchX, scratchY);
				final int dir = directions.get(head);
				// Assumes every step leads onto the board; a null neighbour fails the assert.
				tile = b.getHexagon(scratchX[dir], scratchY[dir]);
				assert null != tile;
				return walkFrom(b, tile, leg-1, head+1);
			}
			return tile;
		}

		public final void addDirection(int face) {
			directions.add(face);
		}

		final boolean isPlayable(BasicBoard b, Hexagon head) {
			// Starts at -1 so the starting hexagon is checked before the first step. It returns
			// true once all length steps, plus the start, are playable.
			for (int i = -1; i < directions.size; ) {
				if (BasicBoard.isPlayable(head)) {
					BasicBoard.fillNeighbors(head, scratchX, scratchY);
					i++;
					if (i < length) {
						assert i < directions.size;
						final int dir = directions.get(i);
						head = b.getHexagon(scratchX[dir], scratchY[dir]);
					} else {
						//We found a playable path
						return true;
					}
				} else {
					//No place to play here
					return false;
				}
			}
			return true;
		}

		public final boolean playOut(BasicBoard main, Hexagon head) {
			// Plays the start and then one hexagon per direction: directions.size + 1 plays in
			// total.
			for (int i = -1; i < directions.size; ) {
					assert main.canPlayHere(head);
					Gdx.app.log(MovePath.class.getSimpleName(), "Turk playing at " + head.toString());
					main.playHexagon(head);
					BasicBoard.fillNeighbors(head, scratchX, scratchY);
					i++;
					if (i < directions.size) {
						assert i < directions.size;
						final int dir = directions.get(i);
						head = main.getHexagon(scratchX[dir], scratchY[dir]);
					} else {
						//Then we're all done here
						return true;
					}
			}
			return true;
		}
	}

	public final static class Plan {
		public Plan(SimpleTurk.MovePath path, Hexagon hex) {
			this.path = path;
			this.hex = hex;
		}
		SimpleTurk.MovePath path;
		Hexagon hex;
		static final Plan NONE = new Plan(SimpleTurk.MovePath.EMPTY, Hexagon.EMPTY);
	}

}

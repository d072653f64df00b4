/*
 * Randomly fills a BoardDescription for a hex BasicBoard with a size, goals, hidden cells, initial
 * scales, restrictions and fixed combination, play-chain and trigger settings. Each placement step
 * shuffles a copy of the board's hexagon list and walks it until its count is used up or the tiles
 * run out. Every chosen coordinate is recorded in placed, so steps run later skip it. When preset
 * is not Settings.DEFAULT, its counts replace the random ranges. setTriggers must run before
 * addGoals, whose assert checks triggers, and addHiddenCells disables board tiles, so steps run
 * after it never pick them.
 */
package com.valretia.dragonscales3.boards.generator;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.GoalCapture;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales.boards.GoalCover;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.Goal.GoalKind;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.ScaleList;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.trigger.TriggerList;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.TileList;
import com.valretia.dragonscales3.boards.PairSet;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription.Feed;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription.PlayChainType;
import com.valretia.osiki.extra.Pair;

import java.util.EnumSet;

public class BoardGenerator {
	public enum FillMode {
		Collect,
		Capture,
		Cover,
	}

	/**
	 * Fixed counts used in place of the random ranges once assigned to preset; level and the
	 * reserve fields are not read by the generator.
	 */
	public static final class Settings {
		/**
		 * Acts as an identity sentinel because hasPreset compares by reference, so a separate new
		 * Settings() with all-zero fields still counts as a preset and yields 0 rows, 0 cols, no
		 * hidden cells, no initial scales and no restrictions.
		 */
		public static final Settings DEFAULT = new Settings();

		public int level;
		public int rows;
		public int cols;
		public int hidden;
		public int restrictions;
		public int initialScales;

		public int reserveA;
		public int reserveB;
		public int reserveC;

		@Override
		public final String toString() {
			return String.format("Level %d, Rows %d, Cols %d, Invisible %d, Restrictions %d, InitialScales %d"
					, level
					, rows
					, cols
					, hidden
					, restrictions
					, initialScales
			);
		}
	}

	/**
	 * MathUtils.random(3) includes both ends, giving 0 to 3 and so each of the four kinds with
	 * equal chance.
	 */
	private static ScaleKind randomScaleKind() {
		final int kind = MathUtils.random(3);
		return kind == 0 ? ScaleKind.RED : (kind == 1 ? ScaleKind.GREEN : (kind == 2 ? ScaleKind.BLUE : ScaleKind.PINK));
	}

	/**
	 * Places captures on distinct enabled, unplaced hexagons and adds each to the one GoalCapture
	 * of its kind, creating that goal on first use. A hexagon is skipped when an enabled neighbor
	 * already captures the same kind. The kind is re-rolled only after a success, so a blocked
	 * kind keeps being tried on the next tiles. If the shuffled tiles run out first, fewer than
	 * captures are placed.
	 */
	private void addCaptureGoals(int captures, final BoardDescription boardDescription) {
		if (captures == 0) {
			return;
		}

		final TileList hexagonList = board.getHexagonList();
		final TileList hexagons = new TileList();
		hexagons.addAllTiles(hexagonList);
		hexagons.tiles.shuffle();

		ScaleKind kind = randomScaleKind();
		for (final Hexagon hexagon : hexagons) {
			if (hexagon.isEnabled() && !hasAdjacentCapture(boardDescription, hexagon, kind) && !isPlaced(hexagon.getRow(), hexagon.getCol())) {
				final BoardTarget target = boardDescription.target;
				final int capture_x = hexagon.getRow();
				final int capture_y = hexagon.getCol();

				GoalCapture cap = null;
				for (final Goal g : target.getGoals()) {
					if (g.getKind() == GoalKind.CAPTURE) {
						final GoalCapture sceap = ((GoalCapture) g);
						if (kind == sceap.getScaleKind()) {
							cap = sceap;
							break;
						}
					}
				}
				// Reuses a goal of the same kind, so two RED captures share one GoalCapture
				// holding two coordinates.
				if (cap == null) {
					cap = new GoalCapture(kind);
					target.addGoal(cap);
				}

				assert cap != null;
				cap.at(capture_x, capture_y);

				this.placed.add(new Pair<Integer, Integer>(hexagon.getRow(), hexagon.getCol()));
				// Decrements before the test: with captures 4, the fourth success brings it to 0
				// and breaks.
				if (--captures > 0) {
					kind = randomScaleKind();
					continue;
				}

				break;
			}
		}
	}

	private boolean hasPreset() {
		return this.preset != Settings.DEFAULT;
	}

	/**
	 * Linear scan of placed that compares the unboxed coordinates numerically; its cost grows with
	 * every placement.
	 */
	private boolean isPlaced(final int x, final int y) {
		boolean found = false;
		for (final Pair<Integer, Integer> pair : placed) {
			if (pair.getFirst() == x && pair.getSecond() == y) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Returns true when any of the six neighbors is enabled and listed as a capture coordinate of
	 * the same kind. Off-board neighbors come back null and disabled ones are ignored, and the
	 * hexagon itself is not checked. It overwrites neighborRows and neighborCols.
	 */
	private boolean hasAdjacentCapture(final BoardDescription boardDescription, final Hexagon hexagon, final ScaleKind kind) {
		BasicBoard.fillNeighbors(hexagon, neighborRows, neighborCols);
		for (int i = 0; i < 6; ++i) {
			final Hexagon neighbor = board.getHexagon(neighborRows[i], neighborCols[i]);
			if (neighbor == null || !neighbor.isEnabled()) {
				continue;
			}

			for (final Goal g : boardDescription.target.getGoals()) {
				if (g.getKind() == GoalKind.CAPTURE) {
					final GoalCapture cap = ((GoalCapture) g);
					if (cap.isCaptureCoordinate(neighbor.getRow(), neighbor.getCol()) && cap.getScaleKind() == kind) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Follows the same walk as addCaptureGoals, but all covers go to the single GoalCover, which
	 * is created if target has none, and there is no adjacency limit.
	 */
	private void addCoverGoals(int covers, final BoardDescription boardDescription) {
		if (covers == 0) {
			return;
		}

		final TileList hexagonList = board.getHexagonList();
		final TileList hexagons = new TileList();
		hexagons.addAllTiles(hexagonList);
		hexagons.tiles.shuffle();

		for (final Hexagon hexagon : hexagons) {
			if (!hexagon.isEnabled() || isPlaced(hexagon.getRow(), hexagon.getCol())) {
				continue;
			}
			final BoardTarget target = boardDescription.target;
			final int cover_x = hexagon.getRow();
			final int cover_y = hexagon.getCol();

			GoalCover cov = null;
			for (final Goal g : target.getGoals()) {
				if (g.getKind() == GoalKind.COVER) {
					final GoalCover sceov = ((GoalCover) g);
					cov = sceov;
					break;
				}
			}
			if (cov == null) {
				cov = new GoalCover();
				target.addGoal(cov);
			}

			assert cov != null;
			cov.at(cover_x, cover_y);

			this.placed.add(new Pair<Integer, Integer>(hexagon.getRow(), hexagon.getCol()));
			if (--covers > 0) {
				continue;
			}

			break;
		}
	}

	public void randomizeSize() {
		// random(10, 15) includes both ends, so each side is 10 to 15 tiles.
		description.rows = (hasPreset() == false) ? MathUtils.random(10, 15) : preset.rows;
		description.cols = (hasPreset() == false) ? MathUtils.random(10, 15) : preset.cols;
	}

	/**
	 * Replaces any earlier target. EnumSet iterates in declaration order, so Collect, then
	 * Capture, then Cover goals are built whatever order the caller used, and captures claim tiles
	 * before covers.
	 */
	public void addGoals(final EnumSet<FillMode> mode) {
		assert (description.triggers != null);

		description.target = new BoardTarget();

		for (final FillMode m : mode) {
			switch (m) {
				case Collect: {
					// Below level 10 there is one ANY goal of 20 to 40 scales; from level 10 up
					// there are four per-color goals of 10 to 20 each.
					if (this.level < 10) {
						final int count = MathUtils.random(20, 40);
						description.target.addGoal(new GoalCollect(ScaleKind.ANY, count));
					} else {
						final int r = MathUtils.random(10, 20);
						final int g = MathUtils.random(10, 20);
						final int b = MathUtils.random(10, 20);
						final int p = MathUtils.random(10, 20);
						description.target.addGoal(new GoalCollect(ScaleKind.RED, r));
						description.target.addGoal(new GoalCollect(ScaleKind.BLUE, g));
						description.target.addGoal(new GoalCollect(ScaleKind.GREEN, b));
						description.target.addGoal(new GoalCollect(ScaleKind.PINK, p));
					}
				}
				break;

				case Cover:
					// Places 4 to 7 below level 10 and 7 to 14 from level 10 on, both ranges
					// inclusive.
					addCoverGoals(this.level < 10 ? MathUtils.random(4, 7) : MathUtils.random(7, 14), description);
					break;

				case Capture:
					addCaptureGoals(this.level < 10 ? MathUtils.random(4, 7) : MathUtils.random(7, 14), description);
					break;
			}
		}
	}

	/**
	 * Disables the chosen hexagons on the shared board itself and records them in
	 * description.hidden and placed. Because a hidden tile is disabled, its neighbors then fail
	 * the neighbor test, so no two hidden tiles end up adjacent.
	 */
	public void addHiddenCells() {
		final int hiddenTiles = (hasPreset() == false) ? MathUtils.random(0, 5) : preset.hidden;
		// Assigned before the zero check, so hidden is an empty set rather than left unset when
		// nothing is hidden.
		description.hidden = new PairSet();
		if (hiddenTiles == 0)
			return;

		final TileList hexagonList = board.getHexagonList();
		final TileList hexagons = new TileList();
		hexagons.addAllTiles(hexagonList);
		hexagons.tiles.shuffle();

		int placedHiddenTiles = hiddenTiles;

		for (final Hexagon hexagon : hexagons) {
			if (hexagon.isEnabled()) {
				// only hide tiles whose existing neighbors are all enabled (none hidden yet)
				boolean checkingValues = false;
				BasicBoard.fillNeighbors(hexagon, neighborRows, neighborCols);
				for (int i = 0; i < 6; ++i) {
					final Hexagon neighbor = board.getHexagon(neighborRows[i], neighborCols[i]);
					if (neighbor == null || neighbor.isEnabled()) {
						continue;
					}
					checkingValues = true;
					break;
				}

				if (!checkingValues) {
					hexagon.setEnabled(false);
					this.placed.add(new Pair<Integer, Integer>(hexagon.getRow(), hexagon.getCol()));
					description.hidden.add(hexagon.getRow(), hexagon.getCol());
					if (--placedHiddenTiles > 0) {
						continue;
					}
					break;
				}
			}
		}
	}

	/**
	 * Places single scales of random kind on enabled, unplaced hexagons. A tile is skipped when a
	 * neighbor captures the same kind or already holds an initial scale of that kind, so no two
	 * adjacent initial scales share a kind.
	 */
	public void addInitialScales() {
		description.initialScaleSet = new ScaleList();
		final int initialScales = (hasPreset() == false) ? MathUtils.random(5, 12) : preset.initialScales;
		if (initialScales == 0) {
			return;
		}

		final TileList hexagonList = board.getHexagonList();
		final TileList hexagons = new TileList();
		hexagons.addAllTiles(hexagonList);
		hexagons.tiles.shuffle();

		int placedInitials = initialScales;
		ScaleKind kind = randomScaleKind();
		for (final Hexagon hexagon : hexagons) {
			if (hexagon.isEnabled() && !hasAdjacentCapture(description, hexagon, kind)) {
				boolean foundThree = false;
				BasicBoard.fillNeighbors(hexagon, neighborRows, neighborCols);
				for (int i = 0; i < 6; ++i) {
					final Hexagon neighbor = board.getHexagon(neighborRows[i], neighborCols[i]);
					// Checks only the neighbor's coordinates and kind, not whether the neighbor is
					// enabled.
					if (neighbor == null || !description.initialScaleSet.contains(neighbor.getRow(), neighbor.getCol(), kind)) {
						continue;
					}
					foundThree = true;
					break;
				}

				if (!foundThree && !isPlaced(hexagon.getRow(), hexagon.getCol())) {
					description.initialScaleSet.add(hexagon.getRow(), hexagon.getCol(), kind);
					this.placed.add(new Pair<Integer, Integer>(hexagon.getRow(), hexagon.getCol()));

					if (--placedInitials > 0) {
						kind = randomScaleKind();
						continue;
					}

					break;
				}
			}
		}
	}

	/**
	 * Without a preset, restrictions appear only above level 35 and then on a coin flip, 0 to 3 of
	 * them. A preset with restrictions above 0 always tries to place exactly that many, as far as
	 * the tiles allow. No two restrictions are adjacent, whatever their kinds, because contains is
	 * asked without a kind.
	 */
	public void addRestrictions() {
		// Created first, so restriction is an empty list on every early exit.
		description.restriction = new ScaleList();
		if (hasPreset() ? (preset.restrictions > 0) : (this.level > 35)) {
			if (hasPreset() || MathUtils.randomBoolean()) {
				final int initialRestrictions = (hasPreset() == false) ? MathUtils.random(0, 3) : preset.restrictions;
				if (initialRestrictions == 0) {
					return;
				}

				final TileList hexagonList = board.getHexagonList();
				final TileList hexagons = new TileList();
				hexagons.addAllTiles(hexagonList);
				hexagons.tiles.shuffle();

				int placedRestrictions = initialRestrictions;
				ScaleKind kind = randomScaleKind();
				for (final Hexagon hexagon : hexagons) {
					if (hexagon.isEnabled()) {
						boolean foundThree = false;
						BasicBoard.fillNeighbors(hexagon, neighborRows, neighborCols);
						for (int i = 0; i < 6; ++i) {
							final Hexagon neighbor = board.getHexagon(neighborRows[i], neighborCols[i]);
							if (neighbor == null || !description.restriction.contains(neighbor.getRow(), neighbor.getCol())) {
								continue;
							}
							foundThree = true;
							break;
						}

						if (!foundThree && !isPlaced(hexagon.getRow(), hexagon.getCol())) {
							description.restriction.add(hexagon.getRow(), hexagon.getCol(), kind);
							this.placed.add(new Pair<Integer, Integer>(hexagon.getRow(), hexagon.getCol()));

							if (--placedRestrictions > 0) {
								kind = randomScaleKind();
								continue;
							}

							break;
						}
					}
				}
			}
		}
	}

	public void setCombination() {
		description.combination = Combination._3;
	}

	public void setPlayChain() {
		description.playChainDescription = new PlayChainDescription(PlayChainType.PLAYCHAIN_3_FROM_4, Feed.RANDOM);
	}

	public void setTriggers() {
		description.triggers = new TriggerList();
	}

	/**
	 * Scratch buffers for BasicBoard.fillNeighbors that every neighbor check shares. Each call
	 * overwrites them, so a loop must finish reading before the next fill.
	 */
	final int[] neighborRows = new int[6];
	final int[] neighborCols = new int[6];

	/**
	 * Read by addGoals and addRestrictions; preset.level is not used in its place.
	 */
	public int  level;
	public final BasicBoard board;
	public final BoardDescription description;
	/**
	 * Holds coordinates claimed by the capture, cover, hidden, initial-scale and restriction
	 * steps. It is never cleared here, so running the steps twice on one generator keeps the
	 * earlier claims.
	 */
	public final Array<Pair<Integer, Integer>> placed = new Array<Pair<Integer, Integer>>();
	public Settings preset = Settings.DEFAULT;

	/**
	 * Keeps the board by reference, and addHiddenCells mutates it; description starts fresh from
	 * BoardDescription.create.
	 */
	public BoardGenerator(final BasicBoard board) {
		this.board = board;
		this.description = BoardDescription.create();
	}
}

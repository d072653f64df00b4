/*
 * Searches random board-generator settings for ones an automated player can win, and files them by
 * how many plays a win took. runAnalysis tries runs random settings; randomizeAndRun regenerates
 * the one shared board with generateBoard and lets simulate play it with an InterestingTurk,
 * rerunsPerBoard times per setting. Winning settings land in results under their average play
 * count, then are reported and written to disk. simulate leaves the length of the last game in the
 * plays field, and randomizeAndRun reads it right after.
 */
package com.valretia.dragonscales3.ai;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.boards.builder.BoardFactory;
import com.valretia.dragonscales3.boards.generator.BoardGenerator;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandlerNormal;

import java.util.EnumSet;

public class BoardAnalyzer {

	/**
	 * Pairs a settings object with the tallies from replaying boards built from it.
	 */
	static final class RunResult {
		BoardGenerator.Settings settings;
		RunStats stats;
		public RunResult(BoardGenerator.Settings settings, RunStats stats) {
			this.settings = settings;
			this.stats = stats;
		}
	}
	/**
	 * runs always equals victories plus failures plus stalls; average is the integer mean of plays
	 * per victory.
	 */
	static final class RunStats {
		float average;
		int runs, failures, victories, stalls, totalPlays;
	}
	BasicBoard board;
	BoardGenerator.Settings settings;
	/**
	 * maxPlays caps one game, runs is the number of random settings tried, rerunsPerBoard the
	 * games per setting, and plays the length of the last game.
	 */
	int maxPlays, plays, runs, rerunsPerBoard;
	FileHandle outputDir;
	/**
	 * Keyed by average plays to win; each key holds every settings object whose wins averaged that
	 * many plays.
	 */
	ArrayMap<Integer, Array<RunResult>> results;

	public BoardAnalyzer(FileHandle outputDir) {
		board = BoardFactory.createDefaultBoard();
		// The board gets a generated play chain and a goal of ten red scales; runAnalysis replaces
		// the counts set below.
		board.getPlayChain().tryGenerate();
		board.getTarget().addGoal(new GoalCollect(ScaleKind.RED, 10));
		new BoardCallbackHandlerNormal(board);
		settings = BoardGenerator.Settings.DEFAULT;
		maxPlays = 60;
		runs = 60;
		rerunsPerBoard = 5;
		results = new ArrayMap<Integer, Array<RunResult>>();
		// Results are written, so the folder is taken as a local (writable) one even when given as internal.
		this.outputDir = Gdx.files.local(outputDir.path());
	}

	private int highestKey() {
		int highKey = 0;
		int currHigh = -1;
		for (ObjectMap.Entry<Integer, Array<RunResult>> entry : results) {
			if (entry.key > currHigh) {
				currHigh = entry.key;
				highKey = entry.key;
			}
		}
		return highKey;
	}

	/**
	 * Like highestKey, returns 0 when results is empty, so 0 is not always a real key.
	 */
	private int lowestKey() {
		int lowestKey = 0;
		int currLow = Integer.MAX_VALUE;
		for (ObjectMap.Entry<Integer, Array<RunResult>> entry : results) {
			if (entry.key < currLow) {
				currLow = entry.key;
				lowestKey = entry.key;
			}
		}
		return lowestKey;
	}

	private String describeResults(int key) {
		assert results.containsKey(key);
		StringBuilder builder = new StringBuilder();
		for (RunResult result : results.get(key)) {
			builder.append(result.settings.toString());
			builder.append("\n");
		}
		return builder.toString();
	}

	private void randomizeAndRun() {
		settings = new BoardGenerator.Settings();
		settings.rows = MathUtils.random(3, 15);
		settings.cols = MathUtils.random(3, 15);
		// Bounds are inclusive: a 10 by 7 board gets 0 to 10 initial scales and 0 to 17 hidden
		// cells, as 70 / 4 truncates to 17.
		settings.initialScales = MathUtils.random(0, Math.max(settings.rows, settings.cols));
		settings.hidden = MathUtils.random(0, (settings.rows * settings.cols) / 4);
		settings.restrictions = 0;
		settings.level = MathUtils.random(0, 100);
		settings.reserveA = MathUtils.randomBoolean() ? 1 : 0;
		settings.reserveB = MathUtils.randomBoolean() ? 1 : 0;
		settings.reserveC = MathUtils.randomBoolean() ? 1 : 0;
		// Forcing one reserve flag on keeps the fill mode in generateBoard from being empty.
		if (0 == settings.reserveA && 0 == settings.reserveB && 0 == settings.reserveC) {
			settings.reserveA = 1;
		}

		//Run repeats per setting
		int repeats = rerunsPerBoard;
		RunStats stats = new RunStats();
		for (int i=0; i<repeats; i++) {
			System.out.println("Rerun " + (i + 1));
			generateBoard(settings);
			simulate(board);
			stats.runs++;
			if (board.isTargetReached()) {
				stats.victories++;
				stats.totalPlays += plays;
				// Integer division: wins after 12 and 15 plays give 27 / 2 = 13.
				stats.average = stats.totalPlays / stats.victories;
			} else if (board.isStalled()) {
				stats.failures++;
			} else {
				stats.stalls++;
			}
			assert stats.runs == stats.victories + stats.failures + stats.stalls;
			if (board.isTargetReached()) {
				System.out.println("   --> Victory with " + plays + " plays!");
			}
		}

		// Settings that never won are dropped; the rest are filed under the truncated average.
		if (stats.victories > 0) {
			//Calculate final score for comparison
			int score = (int)stats.average;
			if (!results.containsKey(score)) {
				results.put(score, new Array<RunResult>());
			}
			results.get(score).add(new RunResult(settings, stats));
		}
	}

	private void saveResults(int score) {
		assert results.containsKey(score);
		FileHandle scoreDir = outputDir.child(String.valueOf(score));
		if (!scoreDir.exists()) {
			scoreDir.mkdirs();
		}
		for (RunResult result : results.get(score)) {
			generateBoard(result.settings);
			// Files are numbered by how many entries the folder already holds, so after 0, 1 and 2
			// comes 3.
			FileHandle boardFile = scoreDir.child(String.valueOf(scoreDir.list().length));
			BoardFactory.saveBoard(board, boardFile);
		}
	}

	/**
	 * Rebuilds the shared board in place from a preset: reserve flags pick the goal fill modes,
	 * then the grid is sized and reset and the steps below run in order before the description is
	 * loaded.
	 */
	private void generateBoard(BoardGenerator.Settings preset) {
		BoardGenerator generator = new BoardGenerator(board);
		EnumSet<BoardGenerator.FillMode> fillMode = EnumSet.noneOf(BoardGenerator.FillMode.class);
		if (0 != preset.reserveA) {
			fillMode.add(BoardGenerator.FillMode.Collect);
		}
		if (0 != preset.reserveB) {
			fillMode.add(BoardGenerator.FillMode.Capture);
		}
		if (0 != preset.reserveC) {
			fillMode.add(BoardGenerator.FillMode.Cover);
		}
		generator.preset = preset;
		generator.level = preset.level;
		generator.randomizeSize();
		generator.board.resize(generator.description.rows, generator.description.cols);
		generator.board.resetHexagons();
		generator.placed.clear();
		generator.addHiddenCells();
		generator.addRestrictions();
		generator.setCombination();
		generator.setPlayChain();
		generator.setTriggers();
		generator.addGoals(fillMode);
		generator.addInitialScales();
		generator.board.load(generator.description);
		// Loading and re-reading the board must give back the same description.
		assert generator.description.equals(BoardDescription.create(generator.board));
	}

	/**
	 * Stops on a stall, a reached target or maxPlays, leaving the count in plays.
	 */
	private void simulate(BasicBoard board) {
		InterestingTurk bulldog = new InterestingTurk(board);
		for (plays=0; !board.isStalled() && !board.isTargetReached() && plays<maxPlays; plays++) {
			bulldog.indexPlans();
			bulldog.choosePlan();
			bulldog.applyPlan();
		}
	}

	public final void runAnalysis(final int maxPlays, final int totalRuns, final int repeats) {
		this.maxPlays = maxPlays;
		this.runs = totalRuns;
		rerunsPerBoard = repeats;
		// Logging is off during the runs, which keeps per-move log lines out of the output, and
		// back on for the report.
		Gdx.app.setLogLevel(Application.LOG_NONE);
		for (int i=0; i<this.runs; i++) {
			System.out.println("=======> Run " + (i+1));
			randomizeAndRun();
		}

		// Both are 0 when nothing won, hence the size checks before describing them.
		int hardKey = highestKey();
		int easyKey = lowestKey();

		Gdx.app.setLogLevel(Application.LOG_DEBUG);
		Gdx.app.log(BoardAnalyzer.class.getSimpleName(), String.format(
			"Analyzer Results for %d runs\n-----------------------------------\n"
			+ "Total globalResults entries: %d\n"
			+ "Most common plays count to solve boards: %d\n"
			+ "Least common plays count to solve boards: %d\n"
			+ "-----------------------------------\n"
			+ "Hard configurations\n" + (results.size == 0 ? "" : describeResults(hardKey)) + "\n-----------------------------------\n"
			+ "Easy configurations\n" + (results.size == 0 ? "" : describeResults(easyKey)) + "\n-----------------------------------\n",
			totalRuns, results.size, hardKey,
			easyKey));

		for (ObjectMap.Entry<Integer, Array<RunResult>> entry : results) {
			saveResults(entry.key);
		}
	}
}

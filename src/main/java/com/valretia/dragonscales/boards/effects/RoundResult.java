/*
 * Computes the figures for a finished round and writes them to the active user's profile. evaluate
 * or evaluateColosseum reads the timer and looks up the time to beat. It then derives bonuses,
 * score, points and coins from the board's stats and the scene. saveBestTime or saveColosseumTime
 * stores those results, so one of the evaluate methods must run before the matching save.
 */
package com.valretia.dragonscales.boards.effects;

import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.IntTriple;
import com.valretia.dragonscales.scenes.SceneBoard;
import com.valretia.osiki.app.users.TimeRecord;
import com.valretia.osiki.app.users.UserFileManager;
import com.valretia.osiki.app.users.UserManager;

public final class RoundResult {
	final BasicBoard board;
	final SceneBoard scene;
	final int rowIndex;
	final int columnIndex;
	protected final UserManager profile;
	protected final StopWatch timer;
	/**
	 * Set to false to make both save methods do nothing.
	 */
	public boolean shouldSave = true;
	public boolean newBest;
	public int totalScore;
	public int totalPoints;
	public long roundTime;
	public int chainCount;
	public int linkCount;
	public int chainBonus;
	public int linkBonus;
	public long bestTime;
	private int coins;

	/**
	 * Holds no board, scene or profile, so only its public fields can be used; the evaluate
	 * methods need the full constructor.
	 */
	public RoundResult() {
		this.profile = null;
		this.board = null;
		this.scene = null;
		this.rowIndex = 0;
		this.columnIndex = 0;
		this.timer = StopWatch.NONE;
	}

	public RoundResult(BasicBoard board, SceneBoard scene, int rowIndex, int columnIndex, UserManager profile,
			StopWatch timer) {
		this.board = board;
		this.scene = scene;
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
		this.profile = profile;
		this.timer = timer;
	}

	public final void evaluate() {
		User user = (User) this.profile.getActiveUser();
		this.roundTime = this.timer.getElapsedSeconds();
		TimeRecord record;
		if (user != null) {
			// Row and column are held one-based, and both lookups take them minus one. The cast
			// requires the profile to be a UserFileManager.
			record = ((UserFileManager) this.profile).findBestTime(this.rowIndex - 1, this.columnIndex - 1);
		} else {
			record = null;
		}

		this.bestTime = record != null ? record.value : User.getDefaultBestTime(this.rowIndex - 1, this.columnIndex - 1);
		// The comparison is strict: a time equal to the best does not count as a new best.
		this.newBest = this.roundTime < this.bestTime;
		IntTriple stats = this.board.getStats();
		this.chainCount = stats.first;
		this.linkCount = stats.second;
		// Each chain and each link is worth 2: 3 chains and 5 links give 6 + 10 = 16, which is
		// added to the user's stored score and the scene's score.
		this.chainBonus = this.chainCount * 2;
		this.linkBonus = this.linkCount * 2;
		int userScore = user != null ? user.getScore() : 0;
		this.totalScore = userScore + (this.chainBonus + this.linkBonus) + this.scene.getScore();
		int bestTimeBonus;
		if (this.newBest) {
			// Only a new best time adds the value returned by the scene's addButtonSounds to the
			// points.
			bestTimeBonus = this.scene.addButtonSounds();
		} else {
			bestTimeBonus = 0;
		}

		this.totalPoints = this.scene.getMaxCoins() + bestTimeBonus;
		// coins is totalPoints plus the coins earned in the scene, and it is the amount the save
		// methods add to the user.
		this.coins = this.totalPoints + this.scene.getCoinsEarned();
	}

	public final void evaluateColosseum() {
		User user = (User) this.profile.getActiveUser();
		this.roundTime = this.timer.getElapsedSeconds();
		TimeRecord bestRecord;
		if (user != null) {
			UserFileManager manager = (UserFileManager) this.profile;
			int colosseumCount = user.getColosseumCount();
			int bestIndex = -1;

			// Finds the fastest colosseum time among all stored users.
			for (int index = 0; index < manager.users.size; index++) {
				TimeRecord candidate = manager.users.get(index).getBestColosseumTime(colosseumCount);
				if (candidate != null) {
					// The first user with a record becomes the candidate; a later user replaces it
					// only if strictly faster, so on a tie the earlier user wins.
					if (-1 == bestIndex) {
						bestIndex = index;
					} else {
						TimeRecord current = manager.users.get(bestIndex).getBestColosseumTime(colosseumCount);
						if (candidate.value < current.value) {
							bestIndex = index;
						}
					}
				}
			}

			if (bestIndex >= 0) {
				bestRecord = manager.users.get(bestIndex).getBestColosseumTime(colosseumCount);
			} else {
				bestRecord = null;
			}
		} else {
			bestRecord = null;
		}

		this.bestTime = bestRecord != null ? bestRecord.value
				: User.getDefaultBestColosseumTime(user != null ? user.getColosseumCount() : 0);
		this.newBest = this.roundTime < this.bestTime;
		IntTriple stats = this.board.getStats();
		this.chainCount = stats.first;
		this.linkCount = stats.second;
		this.chainBonus = this.chainCount * 2;
		this.linkBonus = this.linkCount * 2;
		int userScore = user != null ? user.getScore() : 0;
		this.totalScore = userScore + (this.chainBonus + this.linkBonus) + this.scene.getScore();
		int bestTimeBonus;
		if (this.newBest) {
			bestTimeBonus = this.scene.addButtonSounds();
		} else {
			bestTimeBonus = 0;
		}

		this.totalPoints = this.scene.getMaxCoins() + bestTimeBonus;
		this.coins = this.totalPoints + this.scene.getCoinsEarned();
	}

	public final void saveBestTime() {
		if (this.shouldSave) {
			User user = (User) this.profile.getActiveUser();
			// An active user is required here; the round time is stored under that user's name for
			// this level.
			user.setBestTime(new TimeRecord(this.roundTime, user.getName()), this.rowIndex - 1, this.columnIndex - 1);
			user.setScore(this.totalScore);
			user.addCoins(this.coins);
			user.fixTotalCoins(this.scene.getHeroPowerCoinsSpent());
			// Stats are read from the board again rather than taken from evaluate.
			IntTriple stats = this.board.getStats();
			this.chainCount = stats.first;
			this.linkCount = stats.second;
			user.accumTime(this.roundTime);
			user.accumPlays(this.chainCount);
			user.accumChains(this.linkCount);
			// The profile is saved once, after every change to the user has been made.
			this.profile.save();
		}

	}

	public final void saveColosseumTime() {
		if (this.shouldSave) {
			User user = (User) this.profile.getActiveUser();
			user.setBestColosseumTime(new TimeRecord(this.roundTime, user.getName()), user.getColosseumCount());
			user.setScore(this.totalScore);
			user.addCoins(this.coins);
			user.fixTotalCoins(this.scene.getHeroPowerCoinsSpent());
			IntTriple stats = this.board.getStats();
			this.chainCount = stats.first;
			this.linkCount = stats.second;
			user.accumTime(this.roundTime);
			user.accumPlays(this.chainCount);
			user.accumChains(this.linkCount);
			this.profile.save();
		}

	}
}

package com.valretia.dragonscales3.scenes;

import com.valretia.dragonscales.User;
import com.valretia.dragonscales.User.BadgeType;
import com.valretia.dragonscales.boards.IntTriple;
import com.valretia.dragonscales.boards.effects.StopWatch;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.SceneLevelSelection;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.osiki.app.users.TimeRecord;
import com.valretia.osiki.app.users.UserFileManager;
import com.valretia.osiki.app.users.UserManager;
import com.valretia.osiki.extra.Pair;

/**
 * Holds the score, coins and best time for a finished level. compute() fills the public fields and
 * apply() stores them on the user.
 */
public class LevelRewards {

    final SceneBoardBasic basic;
    final BasicBoard boardModel;

    /**
     * Level coordinates are 1-based; lookups of the best time subtract 1.
     */
    final int levelX;
    final int levelY;

    // public results, updated by compute()
    public long elapsedTime;
    public boolean beatBestTime;
    public long bestTime;
    public int plays;
    public int chains;
    public int playScore;
    public int chainScore;
    public int totalScore;
    public int coins;
    public int totalCoins;

    // Whether the user gets a reward for this level or not
    protected boolean rewardsEnabled = true;

    protected final StopWatch timer;
    final IntTriple counters;
    final LevelStats stats;

    public LevelRewards(SceneBoardBasic basic)
    {
        // initialize references for convenience
        this.basic = basic;
        this.boardModel = basic.board;
        this.levelX = basic.currentLevel.level;
        this.levelY = basic.currentLevel.stage;
        this.timer = basic.gameClock;
        this.counters = boardModel.getStatistics();
        this.stats = basic.levelStats;
    }

    /**
     * Coins given for finishing; subclasses override this value.
     */
    public int getBaseCoins() { return 10; }

    /**
     * Works with no active user: the stored best time and the score are skipped and the level
     * default is used instead.
     */
    public void compute(UserManager userManager)
    {
        // saved user object
        User user = (User) userManager.getActiveUser();
        // time
        elapsedTime = timer.getElapsedSeconds();
        // Only checked when assertions are enabled.
        assert(elapsedTime >= 0);
        // best time
        TimeRecord timeRecord = null;
        // Assumes the manager is a UserFileManager; any other type throws ClassCastException.
        if (user != null) timeRecord = ((UserFileManager) userManager).findBestTime(levelX - 1, levelY - 1);
        long defaultTime = User.getDefaultBestTime(levelX - 1, levelY - 1);
        // A stored time is used only when it is no slower than the default. For example, with a
        // record of 80 and a default of 60, bestTime becomes 60.
        bestTime = (timeRecord != null && timeRecord.value <= defaultTime ? timeRecord.value : defaultTime);
        // Strictly less, so a tie does not count as beating the best time and gives no bonus
        // coins.
        beatBestTime = elapsedTime < bestTime;
        plays = counters.first;
        chains = counters.second;
        playScore = plays * 2;
        chainScore = chains * 2;
        // The total is the user's score plus the new points. For example, 10 plays and 5 chains
        // with a bonus of 3 on a score of 100 gives 100 + 20 + 10 + 3 = 133.
        totalScore = (user != null ? user.getScore() : 0) + playScore + chainScore + stats.getBonus();
        // Beating the best time adds 90, giving 100 in all.
        coins = getBaseCoins() + (beatBestTime ? 90 : 0);
        // The balance changes by the coins won, the level stats score and the stats coin count
        // (the coins spent on powers, negative).
        totalCoins = coins + stats.getScore() + stats.getCoins();
    }

    /**
     * Writes the computed rewards, stars and badges to the active user and saves.
     */
    public void apply(UserManager userManager)
    {
        // Requires an active user and an earlier compute(). No null check is done here.
        if (rewardsEnabled)
        {
            User user = (User) userManager.getActiveUser();
            // time
            TimeRecord bestTimeRecord = user.getBestTime(levelX - 1, levelY - 1);
            TimeRecord timeRecord = new TimeRecord(elapsedTime, user.getName());
            // The first clear always stores a time. After that, only a faster time replaces it.
            if (bestTimeRecord == null || beatBestTime)
            {
                user.setBestTime(timeRecord, levelX - 1, levelY - 1);
            }
            // score and coins
            user.setScore(totalScore);
            user.addCoins(totalCoins);
            // Spent coins leave the balance but not the lifetime total.
            user.fixTotalCoins(-stats.getCoins());

            // Stars and stats
            plays = counters.first;
            chains = counters.second;
            user.accumTime(elapsedTime);
            user.accumPlays(plays);
            user.accumChains(chains);
            if (stats.getStars() > 0)
            {
                user.setCapturedStar(levelX, levelY);
                user.addStarQueued(levelX, levelY);
            }

            // Check for badges:
            boolean noPowers = !stats.isPowersUsed();
            // - NoPowers => True, if no power was used on this map
            // - AllBestTimes => True, if all levels on this map have a best time recorded
            // - AllStars => True, if the user got all stars on this map
            int refWorld;
            // World 20 is split by levelY into reference worlds 20, 21 and onward. For example,
            // level (20,3) uses world 22.
            if (levelX != 20) refWorld = levelX;
            else refWorld = (levelY - 1) + 20;
            // ------- AllBestTimes -------
            if (user.hasAllBestTimes(userManager, refWorld))
            {
                // Each badge is granted and queued only once.
                if (!user.hasBadge(refWorld, BadgeType.AllBestTimes))
                {
                    user.setBadge(refWorld, BadgeType.AllBestTimes, true);
                    user.addBadgeQueued(refWorld, BadgeType.AllBestTimes);
                    user.addBadgeQueuedSequence(refWorld, BadgeType.AllBestTimes);
                }
            }
            // ------- NoPowers -------
            // world 20 is checked with level 1
            Pair<Integer, Integer> levelPair;
            // For world 20 the check uses level 1 of the derived world; otherwise it uses the
            // actual level.
            if (levelX != 20) levelPair = new Pair<>(refWorld, levelY);
            else levelPair = new Pair<>(refWorld, 1);
            boolean noPowersCleared = SceneLevelSelection.isNoPowersCleared(levelPair);
            if (noPowersCleared && noPowers)
            {
                if (!user.hasBadge(refWorld, BadgeType.NoPowers))
                {
                    user.setBadge(refWorld, BadgeType.NoPowers, true);
                    user.addBadgeQueued(refWorld, BadgeType.NoPowers);
                    user.addBadgeQueuedSequence(refWorld, BadgeType.NoPowers);
                    basic.boardUI.animateNoPowerBadge();
                }
            }
            // ------- AllStars -------
            if (user.gotAllStars(refWorld))
            {
                if (!user.hasBadge(refWorld, BadgeType.AllStars))
                {
                    user.setBadge(refWorld, BadgeType.AllStars, true);
                    user.addBadgeQueued(refWorld, BadgeType.AllStars);
                    user.addBadgeQueuedSequence(refWorld, BadgeType.AllStars);
                }
            }
            // Save user info
            userManager.save();
        }
    }
}

/*
 * Computes and applies level rewards without best-time tracking: the base payout is a flat 50
 * coins, and apply writes only score, coins and accumulated play totals, never best times, stars
 * or badges.
 */
package com.valretia.dragonscales3.scenes;

import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.osiki.app.users.UserManager;

public class LevelRewardsNoTime extends LevelRewards {

    public LevelRewardsNoTime(SceneBoardBasic basic)
    {
        super(basic);
    }

    @Override
    public int getBaseCoins() { return 50; }

    @Override
    public void compute(UserManager userManager)
    {
        User user = (User) userManager.getActiveUser();
        elapsedTime = timer.getElapsedSeconds();
        plays = counters.first;
        chains = counters.second;
        playScore = plays * 2;
        chainScore = chains * 2;
        totalScore = (user != null ? user.getScore() : 0) + playScore + chainScore + stats.getBonus();
        // With no best time to beat, the payout is the base coins alone, with no bonus on top.
        coins = getBaseCoins();
        totalCoins = coins + stats.getScore() + stats.getCoins();
    }

    @Override
    public final void apply(UserManager userManager)
    {
        if (rewardsEnabled)
        {
            User user = (User) userManager.getActiveUser();
            user.setScore(totalScore);
            user.addCoins(totalCoins);
            // Stats coins count spending as a negative amount, so the negated value passed here is
            // positive.
            user.fixTotalCoins(-stats.getCoins());

            user.accumTime(elapsedTime);
            user.accumPlays(plays);
            user.accumChains(chains);
            userManager.save();
        }
    }
}

/*
 * Tutorial rewards pay no base coins and leave plays and chains out of the score, while apply is
 * inherited unchanged from the no-time variant.
 */
package com.valretia.dragonscales3.scenes;

import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.osiki.app.users.UserManager;

public class LevelRewardsTutorial extends LevelRewardsNoTime {

    public LevelRewardsTutorial(SceneBoardBasic basic)
    {
        super(basic);
    }

    @Override
    public final int getBaseCoins() { return 0; }

    @Override
    public final void compute(UserManager userManager)
    {
        User user = (User) userManager.getActiveUser();
        elapsedTime = timer.getElapsedSeconds();
        plays = counters.first;
        chains = counters.second;
        playScore = plays * 2;
        chainScore = chains * 2;
        // Play and chain scores are still computed above but are not added here.
        totalScore = (user != null ? user.getScore() : 0) + stats.getBonus();
        coins = 0;
        // Only the stats score reaches the balance; stats coins are not included.
        totalCoins = stats.getScore();
    }


}

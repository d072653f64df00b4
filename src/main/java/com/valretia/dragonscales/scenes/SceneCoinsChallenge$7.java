/*
 * Adds the challenge bonus to the profile's coins, shows the tally in three 300 px labels aligned
 * right (16 is Align.right in libGDX), then plays BonusWin.
 */
package com.valretia.dragonscales.scenes;

import com.valretia.dragonscales.User;

class SceneCoinsChallenge$7 implements Runnable {

    final SceneCoinsChallenge this$0;

    SceneCoinsChallenge$7(SceneCoinsChallenge coinschallenge1){
        super();
        this$0 = coinschallenge1;
    }

    public void run(){
        User user = (User)this$0.hub.profiles.getProfile();
        // Read before addCoins, so the labels show the old balance, the bonus and their sum; e.g.
        // 120 coins with a 30 bonus shows 120, 30 and 150.
        int coins = user.getCoins();
        int bonus = this$0.bonus;
        user.addCoins(bonus);
        this$0.coinsLabel.setWidth(300F);
        this$0.bonusLabel.setWidth(300F);
        this$0.totalLabel.setWidth(300F);
        this$0.coinsLabel.setAlignment(16);
        this$0.bonusLabel.setAlignment(16);
        this$0.totalLabel.setAlignment(16);
        this$0.coinsLabel.setText(String.format("%d", new Object[] {
            Integer.valueOf(coins)
        }));
        this$0.bonusLabel.setText(String.format("%d", new Object[] {
            Integer.valueOf(bonus)
        }));
        // The total is computed from the local values, not read back from the user.
        this$0.totalLabel.setText(String.format("%d", new Object[] {
            Integer.valueOf(coins + bonus)
        }));
        this$0.hub.sfxPlayer.playSound("BonusWin");
    }
}

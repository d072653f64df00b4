/*
 * Final boss battle that always fights the ELF_EVIL boss and allows no hero power; when the board
 * is completed it records the player's progress, saves, and goes to the ending.
 */
package com.valretia.dragonscales.scenes;

import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.rival.Boss;
import com.valretia.dragonscales.boards.rival.BossSpec;
import com.valretia.dragonscales.scenes.extra.HeroPower;
import com.valretia.osiki.app.IKIApplicationListener;

public class SceneBoardBattleFinal extends SceneBoardBattle {

    public SceneBoardBattleFinal(String toSceneId, IKIApplicationListener listener) {
        super(toSceneId, listener);
    }

    public SceneBoardBattleFinal(String toSceneId, IKIApplicationListener listener, String lastSceneId) {
        super(toSceneId, listener, lastSceneId);
    }

    @Override
    protected final void onBoardCompleted() {
        User user = (User) hub.userManager.getActiveUser();
        
        int level = user.getLevel();
        int subLevel = user.getSubLevel();
        
        // Progress is stored for the next sub-level of the current level, for example (5, 3) for
        // level 5, sub-level 2; level and sub-level are then taken from SceneBoardReset minus one
        // and saved before the ending starts.
        user.setProgress(level, subLevel+1);
        user.setLevel(SceneBoardReset.getCurrentLevel()-1);
        user.setSubLevel(SceneBoardReset.getCurrentSubLevel()-1);
        hub.userManager.save();
        goToEnding();        
    }

    @Override
    protected final BossSpec loadBattleData(int level) {
        return Boss.ELF_EVIL;
    }

    @Override
    protected final boolean canUseHeroPower() {
        return false;
    }

    @Override
    protected final boolean isPowerAllowed(HeroPower power) {
        return false;
    }
}

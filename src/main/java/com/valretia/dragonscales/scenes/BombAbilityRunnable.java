/*
 * Applies the bomb ability to one hexagon on the scene's board; there is no constructor, so
 * hexagon and board must both be assigned before run.
 */
package com.valretia.dragonscales.scenes;

import com.valretia.dragonscales.boards.Ability;
import com.valretia.dragonscales.boards.Hexagon;

class BombAbilityRunnable
        implements Runnable {

    Hexagon hexagon;
    SceneBoard board;

	@Override
    public void run() {
        board.board.applyAbility(hexagon, Ability.BOMB);
    }
}

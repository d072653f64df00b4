/*
 * Each run applies the ray ability to the hexagon given at construction, on the board held by that
 * scene; both references are fixed once built.
 */
package com.valretia.dragonscales.scenes;

import com.valretia.dragonscales.boards.Ability;
import com.valretia.dragonscales.boards.Hexagon;

class RayAbilityRunnable
        implements Runnable {

    RayAbilityRunnable(SceneBoard board, Hexagon h) {
        scene = board;
        hexagon = h;
    }
    final SceneBoard scene;
    final Hexagon hexagon;

	@Override
    public void run() {
        scene.board.applyAbility(hexagon, Ability.RAY);
    }
}

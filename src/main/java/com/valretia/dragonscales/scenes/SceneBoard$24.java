package com.valretia.dragonscales.scenes;

import com.valretia.dragonscales.boards.Ability;
import com.valretia.dragonscales.boards.Hexagon;

class SceneBoard$24
        implements Runnable {

    SceneBoard$24(SceneBoard board, Hexagon h) {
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

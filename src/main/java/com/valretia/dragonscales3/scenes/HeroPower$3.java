package com.valretia.dragonscales3.scenes;

import com.valretia.dragonscales.scenes.extra.SceneScaling;

/**
 * Shows the idle particles, adding the parent's position because the layer is placed in other
 * coordinates than the button.
 */
class HeroPower$3 implements Runnable {
    final HeroPower heroPower;

    HeroPower$3(HeroPower heroPower) {
        this.heroPower = heroPower;
    }
    @Override
    public void run()
    {
        // Needs the button to have a parent; a detached button throws a NullPointerException here.
        heroPower.idleParticles.setPosition(heroPower.button.getParent().getX() + heroPower.originX + SceneScaling.scaleX(50), heroPower.button.getParent().getY() + heroPower.originY + SceneScaling.scaleY(50));
        heroPower.idleParticles.setVisible(true);
        heroPower.idleParticles.setActive(true);
    }
}

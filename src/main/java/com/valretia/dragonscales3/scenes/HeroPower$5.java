package com.valretia.dragonscales3.scenes;

import com.badlogic.gdx.scenes.scene2d.Touchable;

class HeroPower$5 implements Runnable {
    final HeroPower heroPower;

    HeroPower$5(HeroPower heroPower) {
        this.heroPower = heroPower;
    }
    @Override
    public void run()
    {
        // Makes the button clickable again. Whether clicks act still depends on enabled and on the
        // board being busy.
        heroPower.button.setTouchable(Touchable.enabled);
    }
}

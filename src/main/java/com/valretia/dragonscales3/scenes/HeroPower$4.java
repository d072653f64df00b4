package com.valretia.dragonscales3.scenes;

class HeroPower$4 implements Runnable {
    final HeroPower heroPower;

    HeroPower$4(HeroPower heroPower) {
        this.heroPower = heroPower;
    }
    @Override
    public void run()
    {
        // hide the frame
        heroPower.frame.setVisible(false);
    }
}

/*
 * Starts a SceneCoinsChallenge's coin factory by setting its started flag and recording the start
 * time in milliseconds.
 */
package com.valretia.dragonscales.scenes;

class SceneCoinsChallenge$5 implements Runnable {

    final SceneCoinsChallenge this$0;

    SceneCoinsChallenge$5(SceneCoinsChallenge coinschallenge1){
        super();
        this$0 = coinschallenge1;
    }

    public void run(){
        this$0.coinFactory.started = true;
        this$0.coinFactory.startTime = System.currentTimeMillis();
    }
}

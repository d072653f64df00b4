/*
 * Plays the sound named greenieGreedyLaughter through the scene's hub sfx player each time it
 * runs.
 */
package com.valretia.dragonscales.scenes;

class SceneCoinsChallenge$6 implements Runnable {

    final SceneCoinsChallenge this$0;

    SceneCoinsChallenge$6(SceneCoinsChallenge coinschallenge1){
        super();
        this$0 = coinschallenge1;
    }

    public void run(){
        this$0.hub.sfxPlayer.playSound("greenieGreedyLaughter");
    }
}

/*
 * Timer tick for SceneCoinsChallenge: each run takes one from timeLeft, clamps it at 0 and writes
 * it to timeLabel. At 0 it clears timeLabel's actions and calls access$1900 on the scene; a run
 * starting at 0 clamps -1 back to 0 and does this again.
 */
package com.valretia.dragonscales.scenes;

class SceneCoinsChallenge$4 implements Runnable {

    final SceneCoinsChallenge this$0;

    SceneCoinsChallenge$4(SceneCoinsChallenge coinschallenge1){
        super();
        this$0 = coinschallenge1;
    }

    public void run(){
        this$0.timeLeft--;
        if (this$0.timeLeft < 0){
            this$0.timeLeft = 0;
        }
        this$0.timeLabel.setText(String.format("%d", new Object[] {
            Integer.valueOf(this$0.timeLeft)
        }));
        if (this$0.timeLeft <= 0){
            this$0.timeLabel.clearActions();
            SceneCoinsChallenge.access$1900(this$0);
        }
    }
}

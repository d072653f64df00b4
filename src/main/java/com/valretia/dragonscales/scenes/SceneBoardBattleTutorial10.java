/*
 * Tutorial battle that locks buttons and board while the avatar delivers message 11, then lets the
 * talk callback unlock buttons, build the boss header and mark the tutorial done.
 */
package com.valretia.dragonscales.scenes;

import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;

public class SceneBoardBattleTutorial10 extends SceneBoardBattle {

    public SceneBoardBattleTutorial10(String toSceneId, IKIApplicationListener listener) {
        super(toSceneId, listener);
    }

    public SceneBoardBattleTutorial10(String toSceneId, IKIApplicationListener listener, String lastSceneId) {
        super(toSceneId, listener, lastSceneId);
    }
    boolean tutorialDone = false;
    final Callback doneListener = new Callback() {

        @Override
        public void run(Object messageId) {
            tutorialDone = true;
            enableButtons();
            setupBossHeader();
        }
    };

    @Override
    protected final void onBoardReady() {
        // The flag is cleared here so every readied board starts locked until the message ends.
        tutorialDone = false;
        disableButtons();
        avatarTalkView.say(MessageBase.getMessage(11), doneListener);
    }

    /**
     * Board touch passes to the base class only after tutorialDone is true.
     */
    @Override
    public final void enableBoardTouch() {
        if (tutorialDone) {
            super.enableBoardTouch();
        }
    }
}

/*
 * Tutorial battle that locks the board while the avatar delivers message 10 and adds a potion
 * resting on an empty hexagon to the avatar talk window. setupBoard clones both images into that
 * window before the base setup runs. onBoardReady places them, hides them, and reveals them after
 * five seconds; the talk callback then unlocks buttons and touch.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.dragonscales.boards.setup.BoardState;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;

public class SceneBoardBattleTutorial2 extends SceneBoardBattle {

    public SceneBoardBattleTutorial2(String toSceneId, IKIApplicationListener listener) {
        super(toSceneId, listener);
    }

    public SceneBoardBattleTutorial2(String toSceneId, IKIApplicationListener listener, String lastSceneId) {
        super(toSceneId, listener, lastSceneId);
    }
    /**
     * Clones living in the avatar talk window, set by setupBoard and positioned by onBoardReady.
     */
    protected IKIImage potionImage;
    protected IKIImage emptyHexagonImage;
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
    protected final void setupBoard(BoardState boardState) {
        IKIWindow w = (IKIWindow) getActor("winAvatarTalk");
        // Cloning only when no child with that name exists keeps repeated setups from stacking
        // extra copies in the window.
        if (w.findActor("emptyHexagon") == null) {
            emptyHexagonImage = (IKIImage) ((IKIImage) getActor("basehexagonempty")).cloneWidget(w);
            emptyHexagonImage.setName("emptyHexagon");
        }
        if (w.findActor("potionClone") == null) {
            potionImage = (IKIImage) ((IKIImage) getActor("potion")).cloneWidget(w);
            potionImage.setName("potionClone");
        }
        // The clones are made before the base setup runs.
        super.setupBoard(boardState);

    }

    @Override
    protected final void onBoardReady() {
        // Relies on setupBoard having set both image fields first; the potion gets a fixed
        // position in scaled screen units.
        potionImage.setPosition(SceneScaling.scaleX(770F), SceneScaling.scaleY(180F));        
        // center the empty hexagon behind the potion
        float dx = (potionImage.getPrefWidth() - emptyHexagonImage.getPrefWidth()) * 0.5F;
        float dy = (potionImage.getPrefHeight() - emptyHexagonImage.getPrefHeight()) * 0.5F;
        // With a 100 x 100 potion and a 120 x 110 hexagon, dx = -10 and dy = -5, so the hexagon
        // starts 10 left of and 5 below the potion's corner.
        emptyHexagonImage.setPosition(dx + potionImage.getX(), dy + potionImage.getY());
        // Both images start hidden and appear together after a 5 second delay; clearing actions
        // first stops any delay left from an earlier board.
        emptyHexagonImage.setVisible(false);
        potionImage.setVisible(false);
        emptyHexagonImage.clearActions();
        emptyHexagonImage.addAction(Actions.sequence(Actions.delay(5F), Actions.show()));
        potionImage.clearActions();
        potionImage.addAction(Actions.sequence(Actions.delay(5F), Actions.show()));
        // The tutorial state is reset last, after the images are queued, then buttons are locked
        // until message 10 finishes.
        tutorialDone = false;
        disableButtons();
        avatarTalkView.say(MessageBase.getMessage(10), doneListener);
    }

    @Override
    public final void enableBoardTouch() {
        // Board touch stays off until the talk callback marks the tutorial done.
        if (tutorialDone) {
            super.enableBoardTouch();
        }
    }
}

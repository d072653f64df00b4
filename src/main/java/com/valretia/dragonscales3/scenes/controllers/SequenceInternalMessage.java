/*
 * Shows a centred message label over one of two particle effects. showForeverMessage keeps the
 * message until execute hides it, and showTimedMessage fades it out on its own. The constructor
 * finds the label and both particle effects and makes them untouchable and non-looping. Subclasses
 * pick a path from executeAfterDelay, which is empty here.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.extra.Callback;

public class SequenceInternalMessage extends Sequence {

    protected IKILabel          messageLabel;
    protected IKIParticles      boardParticles;
    protected IKIParticles      foreverParticles;

    public SequenceInternalMessage(SceneBoardBasic scene){
        super(scene);
        messageLabel = (IKILabel) findActor("lblMessage");
        messageLabel.setTouchable(Touchable.disabled);
        boardParticles = (IKIParticles) findActor("particles_boardMessage");
        boardParticles.setTouchable(Touchable.disabled);
        boardParticles.setLoop(false);
        foreverParticles = (IKIParticles) findActor("particles_boardMessage_forever");
        foreverParticles.setTouchable(Touchable.disabled);
        foreverParticles.setLoop(false);
    }

    @Override
    public void execute() {
        messageLabel.setVisible(false);
        boardParticles.setVisible(false);
        foreverParticles.setVisible(false);
        Sequence.unregister(this);
    }

    @Override
    public void executeAfterDelay(Callback cb, float delay) {

    }

    protected final void showForeverMessage(String message){
        messageLabel.setText(message);
        foreverParticles.setPosition(SceneScaling.scaleX(450), SceneScaling.scaleY(320));
        foreverParticles.toFront();
        foreverParticles.setActive(true);
        foreverParticles.setVisible(true);
        messageLabel.clearActions();
        messageLabel.toFront();
        // Centres on a 1920-wide layout using the preferred width of the text just set; a width of
        // 600 gives x = 660. The y position is scaled, but the centring is not.
        messageLabel.setPosition((1920f - messageLabel.getPrefWidth()) * 0.5f, SceneScaling.scaleY(330));
        // Restoring alpha undoes any earlier fade before the label is shown.
        messageLabel.addAction(Actions.sequence(Actions.alpha(1f), Actions.show()));
    }

    protected final void showTimedMessage(String message){
        messageLabel.setText(message);
        boardParticles.setPosition(SceneScaling.scaleX(450), SceneScaling.scaleY(320));
        boardParticles.toFront();
        boardParticles.setActive(true);
        boardParticles.setVisible(true);
        messageLabel.clearActions();
        messageLabel.toFront();
        messageLabel.setPosition((1920f - messageLabel.getPrefWidth()) * 0.5f, SceneScaling.scaleY(330));
        // Visible for 3 s, fades over 1 s, then at 4 s hides the label and the board particles;
        // the forever particles are left alone.
        messageLabel.addAction(
                Actions.sequence(
                        Actions.alpha(1f),
                        Actions.show(),
                        Actions.delay(3f),
                        Actions.fadeOut(1f),
                        Actions.run(new Runnable(){
                            @Override
                            public void run() {
                                messageLabel.setVisible(false);
                                boardParticles.setVisible(false);
                            }
                        })
                )
        );
    }
}

/*
 * Drives the level-reset confirmation window. The constructor sets its wrapped text from the
 * message table and starts it hidden. executeAfterDelay attaches the button handlers and shows the
 * window, and execute hides it and unregisters this sequence. Yes hands control to the callback,
 * while No just closes the window without unregistering.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.osiki.extra.Callback;

public class SequenceConfirmResetWindow extends Sequence {

    IKIWindow           window;
    IKITextButton yesButton;
    IKITextButton       noButton;

    public SequenceConfirmResetWindow(SceneBoardBasic scene) {
        super(scene);
        IKILabel text = (IKILabel) findActor("lblConfirmResetLevelText");
        text.setWrap(true);
        text.setText(MessageBase.getMessage(28));

        window = (IKIWindow) findActor("winConfirmResetLevel");
        window.setVisible(false);
        yesButton   = (IKITextButton) findActor("btnConfirmResetLevelYes");
        noButton    = (IKITextButton) findActor("btnConfirmResetLevelNo");
    }

    @Override
    public final void execute() {
        hideWindow(window);
        Sequence.unregister(this);
    }

    @Override
    public final void executeAfterDelay(final Callback cb, float delay) {
        // Stale handlers of the marker type are stripped from both buttons before new ones are
        // added, so repeated showings never stack clicks.
        for(EventListener l : yesButton.getListeners())
            if(l instanceof ConfirmResetWindowListener) yesButton.removeListener(l);
        for(EventListener l : noButton.getListeners())
            if(l instanceof ConfirmResetWindowListener) noButton.removeListener(l);

        yesButton.addListener(new ConfirmResetWindowListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The callback gets null; the window stays open unless something else closes it.
                cb.run(null);
            }
        });
        noButton.addListener(cancelListener);

        showWindow(window);
    }

    /**
     * Empty ClickListener subclass used only to recognise this sequence's handlers when removing
     * them.
     */
    static public class ConfirmResetWindowListener extends ClickListener {}

    /**
     * One shared instance, so the No button ends up with only one cancel handler.
     */
    final InputListener cancelListener = new ConfirmResetWindowListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            hideWindow(window);
        }
    };
}

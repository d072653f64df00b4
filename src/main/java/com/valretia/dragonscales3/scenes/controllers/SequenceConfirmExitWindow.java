/*
 * Drives the exit-level confirmation window. The constructor fills the wrapped text from the
 * message table and hides the window. executeAfterDelay wires the two buttons and shows the
 * window, and execute hides it and unregisters the sequence. Yes runs the caller's callback, while
 * No only hides the window and leaves the sequence registered.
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

public class SequenceConfirmExitWindow extends Sequence {

    IKIWindow           window;
    IKITextButton       yesButton;
    IKITextButton       noButton;

    public SequenceConfirmExitWindow(SceneBoardBasic scene) {
        super(scene);
        IKILabel text   = (IKILabel) findActor("lblConfirmExitLevelText");
        text.setWrap(true);
        text.setText(MessageBase.getMessage(27));
        window          = (IKIWindow) findActor("winConfirmExitLevel");
        window.setVisible(false);
        yesButton       = (IKITextButton) findActor("btnConfirmExitLevelYes");
        noButton        = (IKITextButton) findActor("btnConfirmExitLevelNo");
    }

    @Override
    public final void execute() {
        hideWindow(window);
        Sequence.unregister(this);
    }

    @Override
    public final void executeAfterDelay(final Callback cb, float delay) {
        // Removing every listener of the marker type first leaves exactly one yes handler and one
        // cancelListener, however many times the window is shown.
        for(EventListener l : yesButton.getListeners())
            if(l instanceof ConfirmExitWindowListener) yesButton.removeListener(l);
        for(EventListener l : noButton.getListeners())
            if(l instanceof ConfirmExitWindowListener) noButton.removeListener(l);

        yesButton.addListener(new ConfirmExitWindowListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Passes null to the callback; this handler does not hide the window.
                cb.run(null);
            }
        });
        noButton.addListener(cancelListener);

        showWindow(window);
    }

    /**
     * Empty subclass that serves only as a type tag, so these listeners can be told apart from
     * others on the buttons.
     */
    static public class ConfirmExitWindowListener extends ClickListener {}

    /**
     * Kept as one object for the life of the sequence, so the No button's remove-then-add keeps a
     * single copy.
     */
    final InputListener cancelListener = new ConfirmExitWindowListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            hideWindow(window);
        }
    };
}

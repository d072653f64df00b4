package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.typewriter.TypingLabel;

/**
 * The avatar talk window: types a message in the window and runs a callback when the player
 * closes it with its button. The layout label only lends its font; the typewriter is a child of
 * the window, so its position is in window coordinates.
 */
public class MessageBoxView {
    final IKIWindow window;
    final IKITextButton closeButton;
    final TypingLabel typewriter;

    /**
     * Taken and reset to NOOP by the close button, so each message runs its callback once.
     */
    Callback onClosed = Callback.NOOP;

    final ClickListener closeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The callback is taken and cleared before it runs, so a callback that calls say for
            // the next message keeps that message's own callback.
            Callback callback = onClosed;
            onClosed = Callback.NOOP;
            window.setVisible(false);
            callback.run(null);
        }
    };

    public MessageBoxView(IKIWindow window, IKILabel label, IKITextButton closeButton) {
        this.window = window;
        this.closeButton = closeButton;

        // Only the label's font is used; the typewriter draws in its place.
        label.setVisible(false);
        typewriter = new TypingLabel(label.getStyle().font);
        typewriter.setName("lblAvatarTalkTypewriter");
        window.addActor(typewriter);

        closeButton.addListener(closeListener);
    }

    public final void setTypewriterPosition(float x, float y) {
        typewriter.setPosition(x, y);
    }

    public final void setTypewriterWidth(float width) {
        typewriter.setWidth(width);
    }

    public final void setTypewriterColor(Color color) {
        typewriter.setColor(color);
    }

    /**
     * Shows the window and types the text; callback runs when the player closes the window.
     */
    public final void say(String text, Callback callback) {
        onClosed = callback;
        typewriter.setText(text);
        // Brought to the front so it covers actors added to the stage after it.
        window.toFront();
        window.showBouncing();
    }

    /**
     * Closes the window without running the pending callback and detaches the box from the
     * reused layout widgets, so a new box can take them over.
     */
    public final void onClose() {
        // The pending callback is dropped, not run.
        onClosed = Callback.NOOP;
        window.setVisible(false);
        closeButton.removeListener(closeListener);
        typewriter.remove();
    }
}

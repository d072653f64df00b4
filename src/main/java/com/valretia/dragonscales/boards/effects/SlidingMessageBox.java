package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.typewriter.TypingLabel;

/**
 * The small avatar bubble: slides in at a given spot with a typed message and hides after a time,
 * or when touched. The typewriter is a child of the window, so it moves with it.
 */
public class SlidingMessageBox {
    public final IKIWindow talkView;
    final TypingLabel typewriter;
    String shownText = "";

    final ClickListener touchListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Any touch on the window hides it, whether show or showAction opened it.
            hide();
        }
    };

    public SlidingMessageBox(IKIWindow window, IKILabel label) {
        talkView = window;
        talkView.setVisible(false);

        label.setVisible(false);
        typewriter = new TypingLabel(label.getStyle().font);
        typewriter.setName("lblAvatarTalkSmallTypewriter");
        talkView.addActor(typewriter);

        talkView.addListener(touchListener);
    }

    /**
     * Detaches the box from the reused window, so a new box can take it over.
     */
    public final void removeTouchListener() {
        talkView.removeListener(touchListener);
        typewriter.remove();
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
     * True when text is the message last given to show or showAction.
     */
    public final boolean isShowing(String text) {
        // Stays true after the bubble has hidden, until another text is shown.
        return shownText.equals(text);
    }

    /**
     * Slides the bubble in at x,y and hides it again after seconds.
     */
    public final void show(String text, float x, float y, float seconds) {
        slideIn(text, x, y);
        // The 0.3 s covers the slide-in. With seconds at 2, the fade starts at 2.3 s and the
        // bubble is gone at 2.5 s.
        talkView.addAction(Actions.sequence(
                Actions.delay(0.3f + seconds),
                Actions.fadeOut(0.2f),
                Actions.hide()));
    }

    /**
     * Slides the bubble in at x,y; it stays until hide() or a touch.
     */
    public final void showAction(String text, float x, float y) {
        slideIn(text, x, y);
    }

    public final void hide() {
        // Cancels a timed hide or a running slide-in; the fade starts from the current alpha.
        talkView.clearActions();
        talkView.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.hide()));
    }

    /**
     * Rises 60 scaled units into place while fading in over 0.3 s, typing from the start.
     */
    private void slideIn(String text, float x, float y) {
        shownText = text;
        typewriter.setText(text);
        // A running slide-in or timed hide is cancelled first, so a new message restarts the
        // timing.
        talkView.clearActions();
        talkView.setPosition(x, y - SceneScaling.scaleY(60f));
        // Alpha is zeroed before the window becomes visible, so it never shows a frame at full
        // opacity.
        talkView.getColor().a = 0f;
        talkView.setVisible(true);
        talkView.toFront();
        talkView.addAction(Actions.parallel(
                Actions.moveTo(x, y, 0.3f, Interpolation.pow2Out),
                Actions.fadeIn(0.3f)));
    }
}

/*
 * Serves as the base for scripted sequences that show modal windows over a full-screen background
 * that swallows touches. Each sequence adds itself to a static list on construction; dismissAll
 * runs execute on every listed sequence and then empties the list, while unregister removes a
 * single one. The background actor is shared by name: the first sequence creates it on the default
 * stage, and later ones reuse it and swap in their own listener. Subclasses supply execute and
 * executeAfterDelay.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.PUIG2.scenetree.TreeContext;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.OverlayActor;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.extra.Callback;

public abstract class Sequence {
    /**
     * Shared by every scene; entries stay until unregister or dismissAll removes them.
     */
    static final Array<Sequence> activeSequences = new Array<>();
    static public class BackgroundListener extends InputListener {}

    /**
     * Returning true claims each touch-down on the background, so the touch counts as handled
     * while a window is up.
     */
    final InputListener backgroundListener = new BackgroundListener() {
        @Override
        public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }
    };

    protected final SceneBoardBasic scene;
    protected Actor backgroundActor;

    public Sequence(SceneBoardBasic s) {
        scene = s;
        Sequence.activeSequences.add(this);

        assert(SkinRegistry.getDefaultSkin() != null);
        // A background left by an earlier sequence is reused, and the early return skips sizing it
        // again.
        Actor actor = scene.findActorByName("windowBackgroundActor");
        if (actor != null) {
            backgroundActor = actor;
            setBackgroundListener(backgroundActor, backgroundListener);
            return;
        }

        // The default skin must have a region named white; the assert above is checked only with
        // assertions enabled.
        backgroundActor = new OverlayActor(SkinRegistry.getDefaultSkin().getRegion("white"));
        backgroundActor.setName("windowBackgroundActor");

        TreeContext stage = (TreeContext) scene.getStages().get("default");
        stage.stage.addActor(backgroundActor);
        backgroundActor.setVisible(false);
        backgroundActor.toFront();

        // Covers a 1920 by 1200 area from the origin, the same space in which showWindowDelayed
        // centres windows.
        backgroundActor.setWidth(1920.0f);
        backgroundActor.setHeight(1200.0f);
        backgroundActor.setPosition(0.0f, 0.0f);
        backgroundActor.setTouchable(Touchable.enabled);

        setBackgroundListener(backgroundActor, backgroundListener);
    }

    /**
     * Removes every BackgroundListener before adding the new one, so only the latest sequence's
     * listener sits on the shared actor.
     */
    private static void setBackgroundListener (Actor bgActor, InputListener listener) {
        Array<EventListener> listeners = bgActor.getListeners();
        for (EventListener l : listeners) {
            if (l instanceof BackgroundListener) {
                bgActor.removeListener(l);
            }
        }
        bgActor.addListener(listener);
    }

    public static void unregister(Sequence sequence) {
        Sequence.activeSequences.removeValue(sequence, true);
    }

    /**
     * Runs execute once on every active sequence, then clears the list in one step.
     */
    public static void dismissAll() {
        for (Sequence sequence : Sequence.activeSequences) {
            sequence.execute();
        }
        Sequence.activeSequences.clear();
    }

    @SuppressWarnings("unchecked")
    protected final <T extends Actor> T findActor(String name) {
        return (T) scene.findActor3(name);
    }

    public abstract void execute();

    protected final void showWindow(IKIWindow window) {
        showWindowDelayed(window, 0.0f);
    }

    protected final void showWindowDelayed(IKIWindow window, float f) {
        backgroundActor.setVisible(true);
        backgroundActor.setTouchable(Touchable.enabled);
        backgroundActor.toFront();
        window.toFront();
        window.setModal(true);
        window.clearActions();
        // Centres on the point 960, 600; a window of 800 by 400 goes to 560, 400.
        window.setPosition(960.0f - (window.getWidth() * 0.5f), 600.0f - (window.getHeight() * 0.5f));
        window.setScale(0.5f);
        // Origin alignment 1 is centre, so the scale-up grows from the window's middle.
        window.setOrigin(1);
        // After the delay the window shows and grows from half size to full over 0.5 s.
        window.addAction(Actions.sequence(Actions.delay(f), Actions.show(), ScaleTo.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.pow2Out)));
    }

    public void executeThen(Callback callback) {
        executeAfterDelay(callback, 0.0f);
    }

    public abstract void executeAfterDelay(Callback callback, float f);

    protected final void playSound(String name) {
        scene.playSound(name);
    }

    protected final Actor findWidget(String name) {
        return scene.findActorByName(name);
    }

    protected final void hideWindow(IKIWindow window) {
        window.setVisible(false);
        backgroundActor.setVisible(false);
    }
}

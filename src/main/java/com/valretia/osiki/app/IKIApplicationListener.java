/*
 * Acts as the libGDX application listener and forwards each lifecycle call (render, resize, pause,
 * resume, dispose) to the one current Scene, ignoring the call while no scene is set. GameHub's
 * constructor fills in the hub field. setScreen2 swaps the current scene.
 */
package com.valretia.osiki.app;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.valretia.osiki.app.scenes.Scene;

/**
 * Application listener that forwards the lifecycle events to the current scene.
 */
public abstract class IKIApplicationListener implements ApplicationListener {

    /**
     * Assigned by the GameHub constructor, not by this class.
     */
    public GameHub hub;
    protected Scene screen;

    /**
     * The incoming scene is resized to the current window and shown before the outgoing one is
     * hidden. Passing null hides the current scene and leaves none set.
     */
    public final void setScreen2(final Scene screen) {

        Gdx.app.log("IKIApplicationListener", "Calling setScreen() at IKIApplicationListener class [" + screen + "]");

        if (screen != null) {
            screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            screen.show();
        }
        if (this.screen != null) {
            this.screen.hide();
        }
        this.screen = screen;
    }

    // METHODS INHERITED FROM ApplicationListener:

    @Override
    public void dispose() {

        // Disposal only hides the current scene; it is not replaced or cleared.
        if (this.screen != null) this.screen.hide();
    }

    @Override
    public void pause() {

        if (this.screen != null) this.screen.pause();
    }

    @Override
    public void render() {

        if (this.screen != null) this.screen.render(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void resize(final int width, final int height) {

        Gdx.app.log("IKIAPPLICATIONLISTENER", "RESIZE()");
        if (this.screen != null) this.screen.resize(width, height);
    }

    @Override
    public void resume() {

        if (this.screen != null) this.screen.resume();
    }
}

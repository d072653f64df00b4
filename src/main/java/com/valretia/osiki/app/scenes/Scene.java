package com.valretia.osiki.app.scenes;

import com.badlogic.gdx.Screen;
import com.valretia.osiki.app.GameHub;
import com.valretia.osiki.app.IKIApplicationListener;

/**
 * Base of every scene: a libGDX Screen with empty lifecycle methods and a link to the GameHub.
 */
public abstract class Scene implements Screen {

    /**
     * Taken from the listener once, at construction.
     */
    protected final GameHub hub;

    public Scene(IKIApplicationListener listener) {
        // The listener's hub must be set before any scene is built; a null listener throws
        // NullPointerException.
        this.hub = listener.hub;
    }

    /**
     * Called by the SceneManager on a scene that is shown again, before its fade-in.
     */
    public void prepare() {
    }

    /**
     * All Screen methods are empty, so a subclass overrides only the ones it needs.
     */
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void render(float delta) {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }
}

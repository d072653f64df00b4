/*
 * A placeholder scene that only clears the screen each frame and carries a name. It has no
 * properties, resources or disposal work, never reports ready, and its transition callback does
 * nothing.
 */
package com.valretia.osiki.app.scenes;

import com.badlogic.gdx.Gdx;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;

public final class EmptyScene extends Scene implements SceneInfo {
    final String sceneName;

    /**
     * The title becomes the name returned by getName2 and is logged on creation.
     */
    public EmptyScene(String title, IKIApplicationListener gm) {
        super(gm);
        this.sceneName = title;
        Gdx.app.log("SceneEmpty", "Created empty placeholder for scene: " + title);
    }

    @Override
    public final void render(float delta) {
        // clear the color buffer
        Gdx.gl.glClear(16384);
    }

    @Override
    public final void dispose2() {
    }

    @Override
    public final SceneProperties getProperties() {
        return null;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final String getName2() {
        return this.sceneName;
    }

    @Override
    public final SceneResources getMusicStore() {
        return null;
    }

    @Override
    public final Callback getTransition() {
        return Callback.NOOP;
    }
}

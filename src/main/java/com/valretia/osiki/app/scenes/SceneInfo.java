/*
 * Defines what a scene exposes: its transition callback, properties, resources, name, readiness
 * and disposal.
 */
package com.valretia.osiki.app.scenes;

import com.valretia.osiki.extra.Callback;

public interface SceneInfo {
    Callback getTransition();

    SceneProperties getProperties();

    SceneResources getMusicStore();

    String getName2();

    void dispose2();

    boolean isReady();
}

/*
 * Defines a callback that receives a Scene.
 */
package com.valretia.osiki.app.scenes;

public interface SceneListener {
    void onScene(Scene scene);
}

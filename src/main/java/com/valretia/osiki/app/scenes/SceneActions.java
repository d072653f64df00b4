/*
 * Defines scene management by name: adding by class and title, loading, showing, hiding,
 * switching, removing, resetting, readiness and the current name.
 */
package com.valretia.osiki.app.scenes;

public interface SceneActions {
    void dispose();

    String getCurrentSceneName();

    void addScene(String sceneName, String sceneClass, String title);

    boolean isReady();

    void hideScene(String sceneName);

    void setScene(String sceneName);

    void showScene(String sceneName);

    void removeScene(String sceneName);

    void loadScene(String sceneName);

    void reset();
}

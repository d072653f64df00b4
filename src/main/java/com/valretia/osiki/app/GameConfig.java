package com.valretia.osiki.app;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.osiki.app.scenes.ScenePair;

/**
 * The settings a game hands to its listener and to the GameHub at start-up.
 */
public interface GameConfig {

    FileHandle getAssetDir();

    void resolveAssetDir();

    Array<String> getResourcePaths();

    /**
     * ArrayMap keeps its entries in insertion order, each keyed by a String.
     */
    ArrayMap<String, ScenePair> getSceneEntries();

    Class<?> getConfigClass();

    /**
     * A scene name as a String.
     */
    String getStartScene();

    String getProjectName();

    boolean isDebugMode();

    String getSupportEmail();

    String getPrivacyUrl();

    String getTermsUrl();

    String getLanguage();

    String getMusicDir();
}

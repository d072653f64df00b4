/*
 * Defines the loading, progress, query and release operations that AssetLoader provides to
 * callers.
 */
package com.valretia.osiki.app.assets;

public interface AssetService {
    void dispose();

    void unload(String name, AssetLoader.AssetType type);

    boolean isQueueEmpty();

    boolean update();

    float getProgress();

    boolean isLoaded(String name, AssetLoader.AssetType type);

    void finishLoading();
}

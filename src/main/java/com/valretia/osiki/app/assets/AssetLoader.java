/*
 * Queues and tracks game assets of seven kinds through a libGDX AssetManager that resolves every
 * path as an internal file. Callers queue paths with load or loadIfExists, then call update
 * repeatedly or call finishLoading, and fetch results with get. Beside the manager sits a per-type
 * list of requested paths, so a path is queued only once per type, and unload keeps that list in
 * step.
 */
package com.valretia.osiki.app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

public final class AssetLoader implements AssetService {
    public final AssetManager manager;

    public final Array pendingQueue = new Array<>();
    /**
     * One list per AssetType, created for every enum value in the constructor, holding the paths
     * already handed to the manager.
     */
    final ArrayMap<AssetLoader.AssetType, Array<String>> loadedPaths;

    public AssetLoader() {
        this.loadedPaths = new ArrayMap();
        // Resolves each asset name as an internal file handle.
        FileHandleResolver resolver = new FileHandleResolver() {
            @Override
            public final FileHandle resolve(String fileName) {
                return Gdx.files.internal(fileName);
            }
        };
        this.manager = new AssetManager(resolver);
        AssetLoader.AssetType[] types = AssetLoader.AssetType.values();
        int count = types.length;

        for (int i = 0; i < count; ++i) {
            this.loadedPaths.put(types[i], new Array());
        }

    }

    @Override
    public final float getProgress() {
        return this.manager.getProgress();
    }

    /**
     * The asset must already be loaded, and the cast to T is unchecked, so the caller must ask for
     * the type that matches the AssetType.
     */
    public final <T> T get(String path, AssetLoader.AssetType type) {
        return (T) this.manager.get(path, type.type);
    }

    @Override
    public final void finishLoading() {
        this.manager.finishLoading();
    }

    public final void loadIfExists(FileHandle fileHandle, AssetLoader.AssetType type) {
        if (fileHandle.exists()) {
            this.load(fileHandle.path(), type);
        }

    }

    /**
     * Empty paths are ignored and a path already listed for this type is skipped. Calling load
     * twice with ui.atlas as TEXTURE_ATLAS queues it once, but the same path under TEXTURE would
     * queue again. The actual loading happens later, during update or finishLoading.
     */
    public final void load(String path, AssetLoader.AssetType type) {
        if (!path.equals("")) {
            Array paths = (Array) this.loadedPaths.get(type);
            if (!paths.contains(path, false)) {
                this.manager.load(path, type.type);
                paths.add(path);
            }

        }
    }

    @Override
    public final boolean update() {
        return this.manager.update();
    }

    @Override
    public final boolean isLoaded(String path, AssetLoader.AssetType type) {
        return this.manager.isLoaded(path, type.type);
    }

    @Override
    public final void dispose() {
        this.manager.clear();
        this.manager.dispose();
        this.loadedPaths.clear();
    }

    @Override
    public final void unload(String path, AssetLoader.AssetType type) {
        // The manager receives only the path; removing the path from the type's list lets a later
        // load queue it again.
        this.manager.unload(path);
        ((Array) this.loadedPaths.get(type)).removeValue(path, false);
    }

    @Override
    public final boolean isQueueEmpty() {
        return this.manager.getQueuedAssets() == 0;
    }

    public enum AssetType {
        BITMAP_FONT(BitmapFont.class),
        TEXTURE(Texture.class),
        TEXTURE_ATLAS(TextureAtlas.class),
        SOUND(Sound.class),
        MUSIC(Music.class),
        SKIN(Skin.class),
        PARTICLE(ParticleEffect.class);

        public final Class type;

        private AssetType(Class type) {
            this.type = type;
        }
    }
}

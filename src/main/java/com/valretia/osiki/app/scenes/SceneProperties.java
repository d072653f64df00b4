/*
 * Describes what a scene needs: asset paths by kind, its stages and its viewport settings, stored
 * as JSON through one shared Json instance. read loads the file or, when the file is missing,
 * writes and returns the defaults. createViewport turns the stored type and size into a libGDX
 * Viewport.
 */
package com.valretia.osiki.app.scenes;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Iterator;

public class SceneProperties {
    public final Array<String> atlases = new Array();
    public final Array<String> fonts = new Array();
    public final Array<String> skins = new Array();
    public final Array<String> particles = new Array();
    public final Array<String> sounds = new Array();
    public final Array<String> musics = new Array();
    public final Array<StageData> stages = new Array();
    static Json json = new Json();
    /**
     * Zero until set. createViewport passes these as the world size, and SCREEN ignores them.
     */
    public float viewportWidth = 0.0F;
    public float viewportHeight = 0.0F;
    public ViewportType viewportType;

    public SceneProperties() {
        this.viewportType = ViewportType.DEFAULT;
    }

    public static Stage createStage(Viewport viewport, Batch spriteBatch) {
        return new Stage(viewport, spriteBatch);
    }

    public static SceneProperties read(FileHandle fileHandle) {
        SceneProperties properties;
        // A missing file is created with the defaults (empty lists, a zero viewport size and the
        // DEFAULT type), so the next read parses that file instead.
        if (!fileHandle.exists()) {
            properties = new SceneProperties();
            write(properties, fileHandle);
        } else {
            properties = json.fromJson(SceneProperties.class, fileHandle);
        }

        return properties;
    }

    public static void write(SceneProperties properties, FileHandle fileHandle) {
        json.toJson(properties, fileHandle);
    }

    /**
     * Adds a path only once; repeated calls with an equal string leave a single entry.
     */
    public void addAtlas(String path) {
        if (!this.atlases.contains(path, false)) {
            this.atlases.add(path);
        }

    }

    public void addParticleEffect(String path) {
        if (!this.particles.contains(path, false)) {
            this.particles.add(path);
        }

    }

    /**
     * There is no duplicate check here, so two stages may share a name, and removeStage then
     * removes only the first of them.
     */
    public void addStage(Stage stage, String stageName) {
        StageData data = new StageData(stage, stageName);
        this.stages.add(data);
    }

    /**
     * Resets every field to the state a new instance has.
     */
    public void clear() {
        this.atlases.clear();
        this.fonts.clear();
        this.skins.clear();
        this.particles.clear();
        this.sounds.clear();
        this.musics.clear();
        this.stages.clear();
        this.viewportWidth = 0.0F;
        this.viewportHeight = 0.0F;
        this.viewportType = ViewportType.DEFAULT;
    }

    public Viewport createViewport() {
        return this.viewportType.create(this.viewportWidth, this.viewportHeight);
    }

    /**
     * Removes the first entry equal to the path; a path that is not present is ignored.
     */
    public void removeAtlas(String path) {
        this.atlases.removeValue(path, false);
    }

    public void removeParticleEffect(String path) {
        this.particles.removeValue(path, false);
    }

    public void removeStage(String stageName) {
        StageData stageData = null;
        // Finds the first stage with this name, then removes that exact object by identity.
        Iterator iterator = this.stages.iterator();

        while (iterator.hasNext()) {
            StageData data = (StageData) iterator.next();
            if (data.name.equals(stageName)) {
                stageData = data;
                break;
            }
        }

        if (stageData != null) {
            this.stages.removeValue(stageData, true);
        }

    }
}

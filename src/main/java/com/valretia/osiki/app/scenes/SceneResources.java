/*
 * Resolves file handles for a scene's resources. These are a scene folder under the internal
 * "scenes" directory with its properties file, and asset files in the fixed internal textures,
 * fonts, skins, particles, sound and music folders. The constructor builds each handle and path
 * prefix once. The lookup methods then append a name and a fixed extension. Fonts and particles
 * are resolved by static methods from fixed paths, while atlases, skins, sounds and musics go
 * through this instance's directory handles.
 */
package com.valretia.osiki.app.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/* 
* Handles the retrieval of known resource files of a scene.
*/

public class SceneResources
{
    /* These are known names to anything in the scene
    * Careful, they are PATH based, so this is not a complete name
    * they need to be extended */
    final String sceneName;
    final String sceneRoot;
    final String propertiesFolder = "properties",
                 scenesFolder = "scenes",
                 texturesRoot, texturesFolder = "textures",
                 fontsRoot, fontsFolder = "fonts",
                 skinsRoot, skinsFolder = "skins",
                 particlesRoot, particlesFolder="particles",
                 soundRoot, soundFolder = "sound",
                 musicRoot, musicFolder = "music";

    /* These must be set at ctor. They are folders FileHandles */
    public final FileHandle sceneDir,
                            scenesDir,
                            texturesDir,
                            fontsDir,
                            skinsDir,
                            particlesDir,
                            soundDir,
                            musicDir,
                            propertiesFile;
    
    /**
     * sceneRoot is prefixed as given, so it needs its own trailing separator: "data/" gives
     * texturesRoot "data/textures/". The directory handles below ignore sceneRoot, and the asserts
     * only check anything when the JVM runs with assertions enabled.
     */
    public SceneResources(String sceneName, String sceneRoot, String sceneFolder)
    {
        this.sceneName = sceneName;
        this.sceneRoot = sceneRoot;
        this.texturesRoot = sceneRoot + "textures/";
        this.fontsRoot = sceneRoot + "fonts/";
        this.skinsRoot = sceneRoot + "skins/";
        this.particlesRoot = sceneRoot + "particles/";
        this.soundRoot = sceneRoot + "sound/";
        this.musicRoot = sceneRoot + "music/";

        scenesDir = Gdx.files.internal("scenes");
        assert(scenesDir.exists());
        assert(scenesDir.isDirectory());
        this.sceneDir = scenesDir.child(sceneFolder);
        assert(sceneDir.exists());
        assert(sceneDir.isDirectory());
        texturesDir = Gdx.files.internal("textures");
        assert(texturesDir.exists());
        assert(texturesDir.isDirectory());
        fontsDir = Gdx.files.internal("fonts");
        skinsDir = Gdx.files.internal("skins");
        assert(skinsDir.exists());
        particlesDir = Gdx.files.internal("particles");
        soundDir = Gdx.files.internal("sound");
        assert(soundDir.exists());
        assert(soundDir.isDirectory());
        musicDir = Gdx.files.internal("music");
        assert(musicDir.exists());
        assert(musicDir.isDirectory());
        // For sceneFolder "menu" this resolves to scenes/menu/properties.
        propertiesFile = sceneDir.child("properties");
    }

    public static FileHandle fontFile(String name) {
        return Gdx.files.internal("fonts/" + name + ".fnt");
    }

    public static FileHandle particleFile(String name) {
        return Gdx.files.internal("particles/" + name + ".fx");
    }

    /**
     * Atlases and skins sit in a subfolder named after themselves, so atlasFile("ui") gives
     * textures/ui/ui.atlas and skinFile("ui") gives skins/ui/ui.json.
     */
    public final FileHandle atlasFile(String name) {
        FileHandle dir = texturesDir.child(name);
        return dir.child(name + ".atlas");
    }

    public final FileHandle skinFile(String name) {
        FileHandle dir = skinsDir.child(name);
        return dir.child(name + ".json");
    }

    /**
     * Sounds and musics are looked up directly in their folder: soundFile("hit") gives
     * sound/hit.ogg.
     */
    public final FileHandle soundFile(String name) {
        return soundDir.child(name + ".ogg");
    }

    public final FileHandle musicFile(String name) {
        return musicDir.child(name + ".ogg");
    }
}

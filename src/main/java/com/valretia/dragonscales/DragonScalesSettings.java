/*
 * Holds the game's configuration and serves it to the listener through the GameConfig getters.
 * Several getters return fields under other names: getSupportEmail gives splashScene,
 * getPrivacyUrl gives loaderScene, getTermsUrl gives quitScene, getLanguage gives scenePackage,
 * getMusicDir gives resourcePrefix and getStartScene gives storyScene. createGameSettings fills
 * the shared DEFAULT instance rather than a new one, so every call mutates and returns the same
 * object. resolveAssetDir needs Gdx.files, so it can only run once the backend has started, and
 * the listener calls it from create().
 */
package com.valretia.dragonscales;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.osiki.app.GameConfig;
import com.valretia.osiki.app.GameHub;
import com.valretia.osiki.app.scenes.ScenePair;
import com.valretia.osiki.app.users.UserProfile;
import com.valretia.dragonscales.scenes.extra.MessageBase;

public class DragonScalesSettings implements GameConfig {
    /**
     * DEFAULT is an anonymous subclass whose onConfigure strips all whitespace from the project
     * name, so "Dragon Scales 3" becomes "DragonScales3". It also resets the static GameHub flags
     * and sets the window size to 1920x1200; the base onConfigure does nothing.
     */
    public static final DragonScalesSettings DEFAULT = new DragonScalesSettings() {
        @Override
        public final void onConfigure(String projectName) {
            this.projectName = projectName.replaceAll("\\s+", "");

            GameHub.verbose = false;
            GameHub.setStaticFlag(false);

            GameHub.windowWidth = 1920;
            GameHub.windowHeight = 1200;
        }
    };


    /**
     * Whitespace is stripped from this name when it is configured.
     */
    String projectName = "ikigame";

    boolean debugMode = false;

    String storyScene = "";

    String scenePackage = "";

    String splashScene = "";

    String loaderScene = "";

    String quitScene = "";

    String assetPath = "";


    /**
     * Stays null until resolveAssetDir runs.
     */
    FileHandle assetDir;

    /**
     * addResourcePath keeps this free of duplicates; the listener loads each entry as a keep-alive
     * scene.
     */
    Array<String> resourcePaths = new Array<>();

    Class<?> userClass = UserProfile.class;

    String resourcePrefix = "";

    /**
     * ArrayMap keeps insertion order, so the listener registers scenes in the order addScene was
     * called; adding a name again replaces its pair.
     */
    final ArrayMap<String, ScenePair> sceneEntries = new ArrayMap<>();


    public void onConfigure(String projectName) {

    }

    /**
     * The two strings become the ScenePair's first and second values, in that order.
     */
    public final void addScene(String name, String style, String language) {
        sceneEntries.put(name, new ScenePair(style, language));
    }

    @Override
    public final FileHandle getAssetDir() {
        return assetDir;
    }

    @Override
    public final Array<String> getResourcePaths() {
        // Returns the field itself, so changes a caller makes through it show up here.
        return resourcePaths;
    }

    @Override
    public final ArrayMap<String, ScenePair> getSceneEntries() {
        return sceneEntries;
    }

    @Override
    public final Class<?> getConfigClass() {
        return userClass;
    }

    @Override
    public final String getStartScene() {
        return storyScene;
    }

    @Override
    public final String getProjectName() {
        return projectName;
    }

    @Override
    public final boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public final String getSupportEmail() {
        return splashScene;
    }

    @Override
    public final String getPrivacyUrl() {
        return loaderScene;
    }

    @Override
    public final String getTermsUrl() {
        return quitScene;
    }

    @Override
    public final String getLanguage() {
        return scenePackage;
    }

    @Override
    public final String getMusicDir() {
        return resourcePrefix;
    }

    @Override
    public void resolveAssetDir() {
        String path;
        // An empty assetPath means no path was set here. The path is then read from a local file
        // named puig-project, using its trimmed text, or falls back to "./" when that file is
        // missing or is a directory.
        if (assetPath.equals("")) {
            assert Gdx.files != null;
            FileHandle localFile = Gdx.files.local("puig-project");
            if (localFile.exists() && !localFile.isDirectory()) {
                path = localFile.readString().trim();
            } else {
                path = "./";
            }
        } else {
            path = assetPath;
        }

        // The FileHandle is built directly from the path string, so a relative path resolves
        // against the process working directory.
        assetDir = new FileHandle(path);
    }

    public final void addResourcePath(String resourcePath) {
        // contains is called with identity false, so strings are compared with equals and the same
        // path added twice is kept once.
        if (!resourcePaths.contains(resourcePath, false)) {
            resourcePaths.add(resourcePath);
        }
    }

    /**
     * Fills the shared settings the way every launcher starts the game (Android and desktop), and
     * returns them; the listener is created with them afterwards.
     */
    public static DragonScalesSettings createGameSettings() {
        // Because DEFAULT is shared, a second call reapplies the same values; addResourcePath
        // skips duplicates and addScene overwrites existing keys, so the collections do not grow.
        DragonScalesSettings settings = DragonScalesSettings.DEFAULT;
        MessageBase.getMessage(0);
        // onConfigure sets the project name and resets GameHub.verbose, the static flag and the
        // window size before the scene fields below are filled.
        settings.onConfigure("DragonScales3");
        settings.storyScene = "SceneStory";
        settings.scenePackage = "com.valretia.dragonscales.scenes";
        // getConfigClass will return User.class instead of the default UserProfile.class.
        settings.userClass = User.class;
        settings.resourcePrefix = "";
        settings.loaderScene = "SceneLoader";
        settings.quitScene = "SceneQuit";
        settings.addResourcePath("SceneMainMenu");
        settings.addResourcePath("SceneLevelPresentation");
        settings.addResourcePath("SceneLevelSelection");
        settings.addResourcePath("SceneWorldComplete");

        // Each of the 19 basic boards pairs "SceneBoardBasic" with its own SceneBoardN second
        // value.
        settings.addScene("SceneBoard1", "SceneBoardBasic", "SceneBoard1");
        settings.addScene("SceneBoard2", "SceneBoardBasic", "SceneBoard2");
        settings.addScene("SceneBoard3", "SceneBoardBasic", "SceneBoard3");
        settings.addScene("SceneBoard4", "SceneBoardBasic", "SceneBoard4");
        settings.addScene("SceneBoard5", "SceneBoardBasic", "SceneBoard5");
        settings.addScene("SceneBoard6", "SceneBoardBasic", "SceneBoard6");
        settings.addScene("SceneBoard7", "SceneBoardBasic", "SceneBoard7");
        settings.addScene("SceneBoard8", "SceneBoardBasic", "SceneBoard8");
        settings.addScene("SceneBoard9", "SceneBoardBasic", "SceneBoard9");
        settings.addScene("SceneBoard10", "SceneBoardBasic", "SceneBoard10");
        settings.addScene("SceneBoard11", "SceneBoardBasic", "SceneBoard11");
        settings.addScene("SceneBoard12", "SceneBoardBasic", "SceneBoard12");
        settings.addScene("SceneBoard13", "SceneBoardBasic", "SceneBoard13");
        settings.addScene("SceneBoard14", "SceneBoardBasic", "SceneBoard14");
        settings.addScene("SceneBoard15", "SceneBoardBasic", "SceneBoard15");
        settings.addScene("SceneBoard16", "SceneBoardBasic", "SceneBoard16");
        settings.addScene("SceneBoard17", "SceneBoardBasic", "SceneBoard17");
        settings.addScene("SceneBoard18", "SceneBoardBasic", "SceneBoard18");
        settings.addScene("SceneBoard19", "SceneBoardBasic", "SceneBoard19");

        // Battles 1 to 10 reuse the second values SceneBoard1 to SceneBoard10, and the final
        // battle reuses SceneBoard10 with its own first value.
        settings.addScene("SceneBoardBattle1", "SceneBoardBattle", "SceneBoard1");
        settings.addScene("SceneBoardBattle2", "SceneBoardBattle", "SceneBoard2");
        settings.addScene("SceneBoardBattle3", "SceneBoardBattle", "SceneBoard3");
        settings.addScene("SceneBoardBattle4", "SceneBoardBattle", "SceneBoard4");
        settings.addScene("SceneBoardBattle5", "SceneBoardBattle", "SceneBoard5");
        settings.addScene("SceneBoardBattle6", "SceneBoardBattle", "SceneBoard6");
        settings.addScene("SceneBoardBattle7", "SceneBoardBattle", "SceneBoard7");
        settings.addScene("SceneBoardBattle8", "SceneBoardBattle", "SceneBoard8");
        settings.addScene("SceneBoardBattle9", "SceneBoardBattle", "SceneBoard9");
        settings.addScene("SceneBoardBattle10", "SceneBoardBattle", "SceneBoard10");
        settings.addScene("SceneBoardBattleFinal", "SceneBoardBattleFinal", "SceneBoard10");

        settings.addScene("SceneColosseumBattle1", "SceneColosseumBattle", "SceneBoard1");
        settings.addScene("SceneColosseumBattle2", "SceneColosseumBattle", "SceneBoard2");
        settings.addScene("SceneColosseumBattle3", "SceneColosseumBattle", "SceneBoard3");
        settings.addScene("SceneColosseumBattle4", "SceneColosseumBattle", "SceneBoard4");
        settings.addScene("SceneColosseumBattle5", "SceneColosseumBattle", "SceneBoard5");
        settings.addScene("SceneColosseumBattle6", "SceneColosseumBattle", "SceneBoard6");
        settings.addScene("SceneColosseumBattle7", "SceneColosseumBattle", "SceneBoard7");
        settings.addScene("SceneColosseumBattle8", "SceneColosseumBattle", "SceneBoard8");
        settings.addScene("SceneColosseumBattle9", "SceneColosseumBattle", "SceneBoard9");
        settings.addScene("SceneColosseumBattle10", "SceneColosseumBattle", "SceneBoard10");

        // The plain SceneBoardBasic entry and all four tutorial scenes share SceneBoard1 as their
        // second value.
        settings.addScene("SceneBoardBasic", "SceneBoardBasic", "SceneBoard1");
        settings.addScene("SceneBoardTutorial_StartGame", "SceneBoardTutorial_StartGame", "SceneBoard1");
        settings.addScene("SceneBoardTutorial1_1", "SceneBoardTutorial1_1", "SceneBoard1");
        settings.addScene("SceneBoardTutorial1_2", "SceneBoardTutorial1_2", "SceneBoard1");
        settings.addScene("SceneBoardTutorial1_3", "SceneBoardTutorial1_3", "SceneBoard1");

        // These names must match the dialog links the listener adds in create(). The
        // tutorial-after entry is keyed SceneCidiTutorialAfter, but its second value is
        // SceneCidiAfter.
        settings.addScene("SceneCidi1", "SceneCidiNew", "SceneCidi1");
        settings.addScene("SceneCidi2", "SceneCidiNew", "SceneCidi2");
        settings.addScene("SceneCidi3", "SceneCidiNew", "SceneCidi3");
        settings.addScene("SceneCidi4", "SceneCidiNew", "SceneCidi4");
        settings.addScene("SceneCidi5", "SceneCidiNew", "SceneCidi5");
        settings.addScene("SceneCidi6", "SceneCidiNew", "SceneCidi6");
        settings.addScene("SceneCidi7", "SceneCidiNew", "SceneCidi7");
        settings.addScene("SceneCidi8", "SceneCidiNew", "SceneCidi8");
        settings.addScene("SceneCidi9", "SceneCidiNew", "SceneCidi9");
        settings.addScene("SceneCidi10", "SceneCidiNew", "SceneCidi10");
        settings.addScene("SceneCidi11", "SceneCidiNew", "SceneCidi11");
        settings.addScene("SceneCidi12", "SceneCidiNew", "SceneCidi12");
        settings.addScene("SceneCidi13", "SceneCidiNew", "SceneCidi13");
        settings.addScene("SceneCidi14", "SceneCidiNew", "SceneCidi14");
        settings.addScene("SceneCidi15", "SceneCidiNew", "SceneCidi15");
        settings.addScene("SceneCidi16", "SceneCidiNew", "SceneCidi16");
        settings.addScene("SceneCidi17", "SceneCidiNew", "SceneCidi17");
        settings.addScene("SceneCidi18", "SceneCidiNew", "SceneCidi18");
        settings.addScene("SceneCidi19", "SceneCidiNew", "SceneCidi19");
        settings.addScene("SceneCidi20", "SceneCidiNew", "SceneCidi20");
        settings.addScene("SceneCidi21", "SceneCidiNew", "SceneCidi21");
        settings.addScene("SceneCidiTutorialAfter", "SceneCidiNew", "SceneCidiAfter");

        settings.addScene("SceneBoardPracticeFalling", "SceneBoardPracticeFalling", "SceneBoardPracticeFalling");

        // splashScene is what getSupportEmail returns and what the listener reads as its start
        // scene, so it must be set before the listener is constructed.
        settings.splashScene = "SceneSplash";
        // debugMode feeds isDebugMode, which the listener passes to GameHub.setStaticFlag in
        // create().
        settings.debugMode = false;
        return settings;
    }
}

package com.valretia.dragonscales;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.osiki.app.GameConfig;
import com.valretia.osiki.app.GameHub;
import com.valretia.osiki.app.scenes.ScenePair;
import com.valretia.osiki.app.users.UserProfile;

/**
 * Game configuration read by the listener at startup; fields are package-private so subclasses and
 * same-package code fill them in before create() runs.
 */
public class DragonScalesSettings implements GameConfig {
    /**
     * Default configuration that strips whitespace from the project name, turns off verbose
     * logging and the static flag, and sets a 1920x1200 window.
     */
    public static final DragonScalesSettings DEFAULT = new DragonScalesSettings() {
        @Override
        public final void onConfigure(String projectName) {
            // "Dragon Scales" becomes "DragonScales"; every run of spaces, tabs or newlines is
            // removed, not replaced.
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

    String bannerText = "";

    String storeId = "";

    String supportEmail = "";

    String privacyUrl = "";

    String termsUrl = "";

    String assetPath = "";


    /**
     * Stays null until resolveAssetDir() runs, so getAssetDir() returns null before that call.
     */
    FileHandle assetDir;

    Array<String> resourcePaths = new Array<>();

    Class<?> configClass = UserProfile.class;

    String trackingId = "";

    final ArrayMap<String, ScenePair> sceneEntries = new ArrayMap<>();


    /**
     * Hook for subclasses; the base version leaves every field at its default.
     */
    public void onConfigure(String projectName) {

    }

    /**
     * Registering a name a second time replaces its earlier style and language pair.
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
        return resourcePaths;
    }

    @Override
    public final ArrayMap<String, ScenePair> getSceneEntries() {
        return sceneEntries;
    }

    @Override
    public final Class<?> getConfigClass() {
        return configClass;
    }

    @Override
    public final String getBannerText() {
        return bannerText;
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
        return supportEmail;
    }

    @Override
    public final String getPrivacyUrl() {
        return privacyUrl;
    }

    @Override
    public final String getTermsUrl() {
        return termsUrl;
    }

    @Override
    public final String getStoreId() {
        return storeId;
    }

    @Override
    public final String getTrackingId() {
        return trackingId;
    }

    @Override
    public void resolveAssetDir() {
        String path;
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

        assetDir = new FileHandle(path);
    }

    /**
     * Skips duplicates by equals(), so adding the same path twice keeps one entry and preserves
     * first-insertion order.
     */
    public final void addResourcePath(String resourcePath) {
        if (!resourcePaths.contains(resourcePath, false)) {
            resourcePaths.add(resourcePath);
        }
    }
}

/*
 * Builds and holds the game's shared services when constructed from a listener and a GameConfig.
 * It registers itself on the listener, derives a save path and a file name from the project name,
 * sets up the sprite batch and GL blending, then creates the asset, scene, sound, music and user
 * services in that order. The user manager is loaded and its active user applied last, after the
 * sound and music controllers exist. The volume setters update both the controller and the active
 * user's profile when there is one, and the sound getter reads the profile first and falls back to
 * the controller.
 */
package com.valretia.osiki.app;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.app.assets.AssetService;
import com.valretia.osiki.app.audio.MusicController;
import com.valretia.osiki.app.audio.MusicPlayer;
import com.valretia.osiki.app.audio.SoundController;
import com.valretia.osiki.app.audio.SoundPlayer;
import com.valretia.osiki.app.scenes.SceneManager;
import com.valretia.osiki.app.scenes.SceneActions;
import com.valretia.osiki.app.users.UserFileManager;
import com.valretia.osiki.app.users.UserManager;

public class GameHub {

    private static boolean staticFlag = false;
    public static boolean verbose = false;
    /**
     * Static window size that enterFullscreen switches to in windowed mode before it goes
     * fullscreen.
     */
    public static int windowWidth = 1920,
                    windowHeight = 1200;
    public boolean trappingQuit = false;
    public boolean loaded = false;

    public float uiScaleX = 1,
                uiScaleY = 1;
    public boolean closed = false;

    public final FileHandle workingDir;
    public final String savePath;
    public final String version;
    public final String fileName;
    public final boolean mobile;

    public SpriteBatch batch;
    public AssetService assetService;
    public SceneActions mainScene;
    public SoundController soundController;
    public MusicController musicController;
    public UserManager userManager;

    public GameHub (final IKIApplicationListener mainListener, final GameConfig configuration) {

        // Set before anything else is built, so objects constructed below that receive
        // mainListener can already reach this hub through it.
        mainListener.hub = this;

        workingDir = configuration.getAssetDir();
        Gdx.app.log("GameHub", "Working path: " + workingDir.path ());

        final String desktopSavePathPrefix;
        final StringBuilder savePathBuilder = new StringBuilder();
        // The OS name is upper-cased so the checks are case-insensitive. For a project named
        // "Osiki", Windows and any unrecognised OS give ".Osiki", while macOS and Linux give
        // "Osiki".
        final String os = System.getProperty ("os.name").toUpperCase();
        if (os.contains ("WIN")) {
            desktopSavePathPrefix = ".";
        } else if (os.contains ("MAC")) {
            desktopSavePathPrefix = "";
        } else if (os.contains ("NUX")) {
            desktopSavePathPrefix = "";
        } else {
            desktopSavePathPrefix = ".";
        }
        savePathBuilder.append (desktopSavePathPrefix).append (configuration.getProjectName ());

        savePath = savePathBuilder.toString ();
        version = "10";
        fileName = configuration.getProjectName() + ".iki";

        // True only on Android and iOS; every desktop or web backend counts as not mobile.
        mobile = (Gdx.app.getType () == Application.ApplicationType.Android || Gdx.app.getType () == Application.ApplicationType.iOS);
        // Set on construction and cleared only by requestQuit.
        trappingQuit = true;
        this.batch = new SpriteBatch();

        // Standard alpha blending and an opaque black clear colour, set once for the whole
        // program.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glClearColor(0, 0, 0, 1);

        this.assetService = new AssetLoader();
        workingDir.child ("scenes");
        final String defaultLanguage = configuration.getLanguage ();
        this.mainScene = new SceneManager(mainListener, defaultLanguage);
        this.mainScene.removeScene (configuration.getStartScene ());

        this.soundController = new SoundPlayer();
        final String musicDir = configuration.getMusicDir();
        this.musicController = new MusicPlayer(musicDir);

        final Class userProfileClass = configuration.getConfigClass ();
        this.userManager = new UserFileManager(mainListener, userProfileClass);
        // The profiles must be loaded before applyActiveUser can apply one.
        this.userManager.load();
        this.userManager.applyActiveUser();
    }

    public static void setStaticFlag (final boolean state) {
        staticFlag = state;
    }

    /**
     * Prefers the volume stored in the active user's profile. The controller's volume is used only
     * when no user is active.
     */
    public final float getSoundVolume2() {

        final float volume;
        if (this.userManager.getActiveUser() != null) {
            volume = this.userManager.getActiveUser().getSoundVolume();
        } else {
            volume = this.soundController.getVolume();
        }

        return volume;
    }

    /**
     * The fullscreen choice is stored and saved to the user file first, so it persists even when
     * the display cannot change mode and the method returns early.
     */
    public final void enterFullscreen() {

        if (this.userManager.getActiveUser() != null) {
            Gdx.app.log("GAMEHUB", "Storing fullscreen choice for current user");
            userManager.getActiveUser().setFullscreen(true);
            this.userManager.save();
        }
        if (!Gdx.graphics.supportsDisplayModeChange()) {
            Gdx.app.log("GAMEHUB", "Display does not support your resolution at Full Screen.");
            return;
        }

        // Does nothing if the window is already fullscreen. Otherwise it first sets the static
        // window size, then switches to the monitor's current display mode.
        if (!Gdx.graphics.isFullscreen()) {
            Gdx.graphics.setWindowedMode(windowWidth, windowHeight);
            Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
        }
    }

    /**
     * The new volume is copied into the active profile, but unlike enterFullscreen this method
     * does not save it.
     */
    public final void setMusicVolume2(final float volume) {
        this.musicController.setVolume(volume);
        if (this.userManager.getActiveUser() != null) {
            this.userManager.getActiveUser().setMusicVolume(volume);
        }
    }

    public final void requestQuit() {

        // The flag is cleared before exit is requested, and the log line reports the cleared
        // value.
        this.trappingQuit = false;
        Gdx.app.log("GAMEHUB", "Request to GameHub to definitively close the game. TrappingQuit: " + trappingQuit);
        Gdx.app.exit ();
    }

    public final void setSoundVolume2(final float volume) {
        this.soundController.setVolume(volume);
        if(this.userManager.getActiveUser() != null) {
            this.userManager.getActiveUser().setSoundVolume(volume);
        }
    }
}

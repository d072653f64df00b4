/*
 * Application listener that boots the game from a GameConfig. create() sets the log level,
 * resolves and checks the asset directory, builds the GameHub, and registers scenes and dialog
 * links, then switches to the start scene as its final step. pause() and resume() work as a pair
 * through hub.closed: pause saves the sound and music volumes into hub.uiScaleY and hub.uiScaleX
 * and mutes them, and resume restores them only if that flag is set. dispose() releases assets,
 * stops sounds and saves the user before the base class teardown.
 */
package com.valretia.dragonscales;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.dragonscales.scenes.SceneCidiNew;
import com.valretia.osiki.app.GameConfig;
import com.valretia.osiki.app.GameHub;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.app.scenes.ScenePair;

public class DragonScalesListener extends IKIApplicationListener {
    final GameConfig settings;
    final String startScene;

    public DragonScalesListener(GameConfig gameSettings) {
        this.settings = gameSettings;
        // The start scene is read once, at construction, from getSupportEmail(); in
        // DragonScalesSettings that returns splashScene, so the setting must be filled before this
        // listener is created.
        this.startScene = settings.getSupportEmail();
    }

    @Override
    public void create() {
        // Ensure we already created/loaded settings.
        assert this.settings != null;

        if (GameHub.verbose) {
            Gdx.app.setLogLevel(Application.LOG_DEBUG);
        } else {
            Gdx.app.setLogLevel(Application.LOG_NONE);
        }

        Gdx.app.log("IKIGame", "create()");

        // Multiplying by 1.0f avoids integer division: 1920x1200 logs 1.6 instead of 1.
        Gdx.app.log("IKIGame",
                "Physical Resolution:" + GameHub.windowWidth + "x" + GameHub.windowHeight
                        + " (" + ((GameHub.windowWidth * 1.0f) / GameHub.windowHeight) + ")");

        // resolveAssetDir must run before getAssetDir is read; the asserts around it only check
        // anything when assertions are enabled.
        this.settings.resolveAssetDir();
        assert this.settings.getAssetDir() != null;

        Gdx.app.log("IKIGame", "Constructor. Expecting resources at [" + this.settings.getAssetDir().path() + "]");
        // Asset directory must exist
        assert this.settings.getAssetDir().exists();

        this.hub = new GameHub(this, this.settings);

        WidgetType.bindConstructors();

        // Create the loading scene and the quit scene, both kept loaded for the whole run
        hub.mainScene.showScene(this.settings.getPrivacyUrl());
        hub.mainScene.hideScene(this.settings.getTermsUrl());

        // Register the keep-alive scenes
        for (String resource : this.settings.getResourcePaths()) {
            hub.mainScene.loadScene(resource);
        }

        // Register game scenes
        for (ObjectMap.Entry<String, ScenePair> scene : this.settings.getSceneEntries()) {
            // Each entry's key is the scene name, and its ScenePair's first and second values are
            // passed on unchanged, for example "SceneBoardBasic" and "SceneBoard1" for
            // SceneBoard1.
            hub.mainScene.addScene(scene.key, scene.value.first, scene.value.second);
        }

        GameHub.setStaticFlag(this.settings.isDebugMode());

        // The dialog table is static and rebuilt from cidi/def, so no leftover entries remain when
        // create() runs again.
        SceneCidiNew.loadDialogs();
        // Links are keyed by scene name, so each first argument must match a key added with
        // addScene in the settings, such as SceneCidi1.
        SceneCidiNew.addDialogLink("SceneCidiTutorialAfter", "TUTORIALAFTER");
        SceneCidiNew.addDialogLink("SceneCidi1", "VILLAGERS1");
        SceneCidiNew.addDialogLink("SceneCidi2", "LADY1");
        SceneCidiNew.addDialogLink("SceneCidi3", "CEDRIC1");
        SceneCidiNew.addDialogLink("SceneCidi4", "DRAGON1");
        SceneCidiNew.addDialogLink("SceneCidi5", "LADY2");
        SceneCidiNew.addDialogLink("SceneCidi6", "LADY3");
        SceneCidiNew.addDialogLink("SceneCidi7", "VILLAGERS2");
        SceneCidiNew.addDialogLink("SceneCidi8", "VILLAGERS3");
        SceneCidiNew.addDialogLink("SceneCidi9", "CEDRIC2");
        SceneCidiNew.addDialogLink("SceneCidi10", "LADY4");
        SceneCidiNew.addDialogLink("SceneCidi11", "CEDRIC3");
        SceneCidiNew.addDialogLink("SceneCidi12", "SPECKTR1");
        SceneCidiNew.addDialogLink("SceneCidi13", "CEDRIC4");
        SceneCidiNew.addDialogLink("SceneCidi14", "SPECKTR2");
        SceneCidiNew.addDialogLink("SceneCidi15", "DRAGONFALL");
        SceneCidiNew.addDialogLink("SceneCidi16", "SPECKTR3");
        SceneCidiNew.addDialogLink("SceneCidi17", "SPECKTR4");
        SceneCidiNew.addDialogLink("SceneCidi18", "CAPTURED");
        SceneCidiNew.addDialogLink("SceneCidi19", "SPECKTR5");
        SceneCidiNew.addDialogLink("SceneCidi20", "DRAGON2");
        SceneCidiNew.addDialogLink("SceneCidi21", "SPECKTR6");


        // This runs last so that every scene and dialog link above is registered before the first
        // scene starts.
        hub.mainScene.setScene(startScene);
    }

    @Override
    public void dispose() {
        // Assets are released and sounds stopped before the user is saved, and all of this happens
        // before super.dispose().
        this.hub.assetService.dispose();
        this.hub.soundController.stopAll();
        this.hub.userManager.save();

        super.dispose();

        Gdx.app.log("IKIGAME", "Dispose() done. Application should be terminated.");
    }

    @Override
    public void pause() {
        Gdx.app.log("IKIGAME", "PAUSE()");
        super.pause();

        // The guard keeps a second pause from overwriting the saved volumes with the 0.0f just
        // set.
        if (!this.hub.closed) {
            this.hub.uiScaleY = this.hub.soundController.getVolume();
            this.hub.soundController.setVolume(0.0f);
            this.hub.soundController.pauseAll();

            this.hub.uiScaleX = this.hub.musicController.getVolume();
            this.hub.musicController.setVolume(0.0f);

            this.hub.closed = true;
        }

        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
    }

    @Override
    public void resume() {
        Gdx.app.log("IKIGAME", "RESUME()");

        hub.loaded = true;

        super.resume();

        // Volumes are restored only after a pause has saved them; a resume with no prior pause
        // leaves them untouched.
        if (this.hub.closed) {
            this.hub.soundController.resumeAll();
            this.hub.soundController.setVolume(this.hub.uiScaleY);
            this.hub.musicController.setVolume(this.hub.uiScaleX);

            this.hub.closed = false;
        }
    }
}

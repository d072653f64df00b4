/*
 * Abstract base for a scene whose assets and stages are described by a folder. The constructor
 * reads the scene properties, creates one registry each for atlases, fonts, particles, sounds and
 * music, publishes them through SkinRegistry and queues each listed file on the asset loader.
 * isReady reports whether that queue has drained; when it has, it calls reloadAssets, which
 * refreshes the registries, installs the loaded skins, builds the viewport and one Stage per
 * StageData, loads each stage's actor tree and wires the stages into an input multiplexer. show
 * and prepare make this scene's input and registries current again, and render acts every stage
 * before drawing them in the order they were added.
 */
package com.valretia.PUIG2.scenetree;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.app.scenes.Scene;
import com.valretia.osiki.app.scenes.SceneActions;
import com.valretia.osiki.app.scenes.SceneInfo;
import com.valretia.osiki.app.scenes.SceneProperties;
import com.valretia.osiki.app.scenes.SceneResources;
import com.valretia.osiki.app.scenes.StageData;
import com.valretia.osiki.files.Entry;
import com.valretia.osiki.assets.registry.BitmapFontRegistry;
import com.valretia.osiki.assets.registry.CustomAtlasRegistry;
import com.valretia.osiki.assets.registry.FontFileRegistry;
import com.valretia.osiki.assets.registry.MusicFileRegistry;
import com.valretia.osiki.assets.registry.MusicRegistry;
import com.valretia.osiki.assets.registry.ParticleFileRegistry;
import com.valretia.osiki.assets.registry.ParticleRegistry;
import com.valretia.osiki.assets.registry.SoundFileRegistry;
import com.valretia.osiki.assets.registry.SoundRegistry;
import com.valretia.osiki.assets.registry.TextureAtlasRegistry;
import com.valretia.osiki.extra.Callback;

abstract public class StageScene
        extends Scene
        implements SceneInfo {

    protected final String sceneName;
    protected final SceneResources sceneFiles;

    final AssetLoader assetLoader;
    protected final SceneProperties properties;
    protected InputMultiplexer inputMultiplexer;

    final TextureAtlasRegistry atlasCache;
    final BitmapFontRegistry fontCache;
    final ParticleRegistry particleCache;
    final SoundRegistry soundCache;
    final MusicRegistry musicCache;


    protected Viewport viewport;
    /**
     * Keyed by stage name in the order given by the properties, and that order decides both input
     * priority and drawing order. Lookups expect a stage named "default".
     */
    protected final ArrayMap<String, TreeContext> stages = new ArrayMap<>();

    public StageScene(String folderName, IKIApplicationListener app) {
        // The folder name doubles as the skin name.
        this(folderName, app, folderName);
    }


    public StageScene(String folderName, IKIApplicationListener app, String skinName) {
        super(app);

        this.sceneName = folderName;
        // Scene paths are resolved under the hub's working directory.
        this.sceneFiles = new SceneResources(folderName, hub.workingDir.path() + "/", skinName);
        assetLoader = (AssetLoader) hub.assetService;

        properties = SceneProperties.read(sceneFiles.propertiesFile);

        atlasCache = new CustomAtlasRegistry(assetLoader,
                sceneFiles.texturesDir,
                sceneFiles.skinsDir,
                SkinRegistry.getDefaultSkinName());
        fontCache = new FontFileRegistry(assetLoader, sceneFiles.fontsDir);
        particleCache = new ParticleFileRegistry(assetLoader, sceneFiles.particlesDir);
        soundCache = new SoundFileRegistry(assetLoader, sceneFiles.soundDir);
        musicCache = new MusicFileRegistry(assetLoader, sceneFiles.musicDir);

        // The registries are published through these SkinRegistry slots because the setters read
        // them when constructed: DrawableSetter from getGridMode, FontSetter from getSnapMode and
        // NamedResource from getDragMode. Widgets built afterwards therefore bind to this scene's
        // registries.
        SkinRegistry.setGridMode(atlasCache);
        SkinRegistry.setSnapMode(fontCache);
        SkinRegistry.setDragMode(particleCache);
        SkinRegistry.setZoomMode(soundCache);
        SkinRegistry.setResizeMode(musicCache);

        // Files are only queued here; their contents become usable once the loader's queue is
        // empty, which isReady waits for. Atlas entries are registered by their parent directory,
        // the other asset kinds by the file itself.
        for (String name : properties.atlases) {
            FileHandle file = sceneFiles.atlasFile(name);
            assetLoader.loadIfExists(file, AssetLoader.AssetType.TEXTURE_ATLAS);
            atlasCache.register(name, Entry.create(file.parent()));
        }
        for (String name : properties.fonts) {
            FileHandle file = SceneResources.fontFile(name);
            assetLoader.loadIfExists(file, AssetLoader.AssetType.BITMAP_FONT);
            fontCache.register(name, Entry.create(file));
        }
        // Skins are queued but not registered; reloadAssets puts them into SkinRegistry once they
        // are loaded.
        for (String name : properties.skins) {
            FileHandle file = sceneFiles.skinFile(name);
            assetLoader.loadIfExists(file, AssetLoader.AssetType.SKIN);
        }
        for (String name : properties.particles) {
            FileHandle file = SceneResources.particleFile(name);
            assetLoader.loadIfExists(file, AssetLoader.AssetType.PARTICLE);
            particleCache.register(name, Entry.create(file));
        }
        for (String name : properties.sounds) {
            FileHandle file = sceneFiles.soundFile(name);
            assetLoader.loadIfExists(file, AssetLoader.AssetType.SOUND);
            soundCache.register(name, Entry.create(file));
        }

        // The touch sound used by addButtonSounds is queued whether or not the properties list it.
        assetLoader.loadIfExists(sceneFiles.soundFile("buttonTouchDown"), AssetLoader.AssetType.SOUND);

        for (String name : properties.musics) {
            FileHandle file = sceneFiles.musicFile(name);
            assetLoader.loadIfExists(file, AssetLoader.AssetType.MUSIC);
            musicCache.register(name, Entry.create(file));
        }

        atlasCache.refreshAll();
    }


    // region utility methods

    protected static void addListenerOnce(Actor target, InputListener listener) {
        // Compares by identity, so one listener instance is attached at most once to a target.
        if (!target.getListeners().contains(listener, true)) {
            target.addListener(listener);
        }
    }

    private void addButtonSounds() {
        // Only direct children of each stage root are checked, so buttons nested inside groups get
        // no sound. Each touch-down plays the registered "buttonTouchDown" sound at the hub's
        // volume and then lets the default handling run.
        for (ObjectMap.Entry<String, TreeContext> entry : stages) {
            for (Actor a : entry.value.stage.getRoot().getChildren()) {
                if (a instanceof Button) {
                    ((Button) a).addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            assert (hub != null);
                            float volume = hub.getSoundVolume2();
                            soundCache.get("buttonTouchDown").play(volume);
                            return super.touchDown(event, x, y, pointer, button);
                        }
                    });
                }
            }
        }
    }

    private void activateInput() {
        // Re-publishes this scene's registries and hands its sound and music stores to the hub
        // controllers. Switching back to this scene therefore restores its assets for new widgets
        // and for playback.
        Gdx.input.setInputProcessor(inputMultiplexer);
        SkinRegistry.setGridMode(atlasCache);
        SkinRegistry.setSnapMode(fontCache);
        SkinRegistry.setDragMode(particleCache);
        SkinRegistry.setZoomMode(soundCache);
        SkinRegistry.setResizeMode(musicCache);
        hub.soundController.setSoundStore(soundCache);
        hub.musicController.setMusicStore(musicCache);
        Gdx.input.getInputProcessor().mouseMoved(1, 1);     // synthetic mouse move for the new input processor
    }


    // endregion

    // region find children nodes

    public final TextureRegion getRegion2(String name) {
        // Requires the named actor to be an IKIImage holding a TextureRegionDrawable; any other
        // actor or drawable fails the casts.
        return ((TextureRegionDrawable) ((IKIImage) getActor(name)).getDrawable()).getRegion();
    }

    protected final <T extends Actor> T findActor2(String name) {
        // Group.findActor searches the whole tree below the root, so nested actors are found; it
        // returns null when no actor has the name.
        Group root = stages.get("default").stage.getRoot();
        return root.findActor(name);
    }

    public final Group getRootGroup() { return getDefaultStage().getRoot(); }

    public final Stage getDefaultStage() { return stages.get("default").stage; }

    public final ArrayMap<String, TreeContext> getStages() {
        return stages; }

    // endregion

    // region implements Scene

    @Override public final SceneProperties getProperties() { return properties; }

    public SceneActions getSceneHolder() { return hub.mainScene; }

    @Override public final SceneResources getMusicStore() { return sceneFiles; }


    /**
     * Handed out by getTransition. It rebuilds the stages from the loaded assets and then runs the
     * subclass hook dispose2.
     */
    protected final Callback reloadCallback = new Callback() {
        @Override
        public final void run(Object arg) {
            reloadAssets();
            dispose2();
        }
    };

    @Override public final Callback getTransition() { return reloadCallback; }


    @Override public final String getName2() { return sceneName; }


    protected final void reloadAssets() {
        SkinRegistry.setGridMode(atlasCache);
        SkinRegistry.setSnapMode(fontCache);
        SkinRegistry.setDragMode(particleCache);
        SkinRegistry.setZoomMode(soundCache);
        SkinRegistry.setResizeMode(musicCache);

        // Each registry reloads its entries and notifies its listeners, so the setters bound to
        // them re-apply their regions, fonts, particles, sounds and music.
        atlasCache.reload();
        fontCache.update();
        fontCache.notifyAllListeners();
        particleCache.update();
        particleCache.notifyAllListeners();
        soundCache.update();
        soundCache.notifyAllListeners();
        musicCache.update();
        musicCache.notifyAllListeners();

        for (String name : properties.skins) {
            // Valid only after the loader's queue has emptied, because the skin is fetched from
            // the loader directly.
            Skin skin = (Skin) assetLoader.get(sceneFiles.skinFile(name).path(), AssetLoader.AssetType.SKIN);
            SkinRegistry.putSkin(name, skin);
        }

        viewport = properties.createViewport();

        /* create and configure all stages */
        for (StageData data : properties.stages) {
            // Every stage shares one viewport and the hub's batch, so the single viewport.update
            // in resize covers all of them; stage names must be unique.
            Stage stage = SceneProperties.createStage(viewport, hub.batch);
            assert(stage.getViewport() == viewport);
            assert(stage != null);
            assert(!stages.containsKey(data.name));
            stages.put(data.name,
                    new TreeContext(stage, data.name, sceneFiles.sceneDir.child(data.name + ".actors")));
        }

        /* create input multiplexer */
        inputMultiplexer = new InputMultiplexer();
        // Stages are added in map order, so earlier stages get the first chance at input events.
        // Each loader then fills its stage from the .actors file named after it.
        for (TreeContext context : stages.values()) {
            inputMultiplexer.addProcessor(context.stage);
            context.loader.load();
        }
        addButtonSounds();
    }


    @Override public boolean isReady() {
        // Every call that finds the queue empty runs reloadAssets.
        boolean done = assetLoader.isQueueEmpty();
        if (done) {
            reloadAssets();
        }
        return done;
    }

    /**
     * Returns an actor specified by name from the default stage.
     *
     * @param name The actor's name
     * @return The actor or null
     */
    public final <T extends Actor> T getActor(String name) {
        // Searches like findActor2 but asserts that the actor exists, so a wrong name trips the
        // assertion when assertions are enabled.
        T actor = stages.get("default").stage.getRoot().findActor(name);
        assert (actor != null);
        return actor;
    }


    // endregion

    // region implements Screen

    @Override
    abstract public void dispose2();

    /**
     * Hides all actors of the default stage.
     */
    protected void hideActors() {
        // Only the root's direct children are hidden; their descendants keep their own visibility
        // flags.
        Group root = stages.get("default").stage.getRoot();
        Array<Actor> actors = root.getChildren();
        for (Actor child : actors) {
            child.setVisible(false);
        }
    }

    /**
     * Sets the input processor, then calls the superclass's prepare().
     */
    @Override public void prepare() { activateInput(); super.prepare(); }


    @Override public void dispose() {
        super.dispose();
        // Stages are disposed after the superclass cleanup.
        for (TreeContext context : stages.values()) {
            context.stage.dispose();
        }
    }

    @Override public void render(float delta) {

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Only the colour buffer is cleared. All stages act before any is drawn, so each stage
        // draws a fully updated frame, and later stages are drawn over earlier ones.
        for (int i = 0; i < stages.size; i++) {
            TreeContext context = stages.getValueAt(i);
            assert (context != null);
            assert (context.stage != null);
            context.stage.act();
        }

        for (int j = 0; j < stages.size; j++) {
            Stage stage = stages.getValueAt(j).stage;
            stage.draw();
        }
    }


    @Override public void resize(int w, int h) {
        super.resize(w, h);
        assert (viewport != null);
        // The viewport exists only after reloadAssets, so a resize before the scene is ready trips
        // this assertion.
        viewport.update(w, h);
    }


    @Override public void show() {
        activateInput();
    }


    // endregion
}

package com.valretia.osiki.app.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.app.assets.AssetLoader.AssetType;
import com.valretia.osiki.extra.Callback;

import java.util.Stack;

/**
 * A SceneManager controls the currently shown Scene, and coordinates the transitions between them.
 * <p>
 * Scene implementations are looked up by name inside the scene package given at construction.
 * When no such class exists, an EmptyScene is used instead.
 */
public class SceneManager implements SceneActions
{
	/**
	 * Names of scenes; nothing in this class reads or writes this list.
	 */
	final Array<String> sceneNames = new Array<>();

	/* This is the language of the Scenes in the SceneManager. */
	String language ="";

	/* This is the stack of scenes (and transitions) still to be shown */
	Stack<SceneEntry> sceneStack = new Stack<>();

	/* This has the set of the permanently loaded scenes, whose assets are never unloaded */
	Array<String> persistentScenes = new Array<> ();

    /* Scenes that, once shown, trigger the unloading of the other non-persistent scenes */
    Array<String> keepAliveScenes = new Array<> ();

	/* This maps the loadedNames to the loadEntries */
	ArrayMap<String, SceneEntry> loadedEntries = new ArrayMap<>();

	/* This is the scene created on 'showScene()', shown between scenes that need a transition */
	Scene currentScene = null;

    /* This is the requested scene name on 'hideScene()' */
    String pendingSceneName = "";

	/* This maps scene names to their class name and folder. Used when loading a scene */
	protected final ArrayMap<String, ScenePair> sceneDefinitions= new ArrayMap<> ();

	/* This has only the asset refs of the persistent scenes */
	Array<AssetRef> loadedAssets = new Array<>();

    /**
     * Reused scratch list of the entries removed on a keep-alive cleanup, so removal happens after
     * the loop over loadedEntries.
     */
    final Array<String> staleScenes = new Array<>(10);

	/* This is the link to the game app */
	final IKIApplicationListener app;

	/* This is the root folder for scenes' resources */
	final FileHandle scenesDir;

	/* This is the root package for the scenes */
	final String scenePackage;

	/**
	 * Transition scenes are pooled, so an entry reuses one instead of creating a new FadeInScene
	 * on each navigation.
	 */
	Pool<FadeInScene> transitionInPool = new Pool<FadeInScene>()
	{
		@Override protected final FadeInScene newObject () { return new FadeInScene("TransitionIn", app); }
	};

	Pool<FadeOutScene> transitionOutPool = new Pool<FadeOutScene>()
	{
		@Override protected final FadeOutScene newObject () { return new FadeOutScene("TransitionOut", app); }
	};

    /**
     * Cleared by setScene() and set again only when the fade-in finishes, so a second setScene()
     * during a transition is ignored.
     */
    boolean canNavigate = true;

	/**
	 * Default finish callback of every entry: drops only the top entry and shows the next one,
	 * without allowing navigation again.
	 */
	final Callback onTransitionInDone = new Callback()
	{
		@Override public final void run (Object data)
		{
			sceneStack.pop();
			refreshTop();
		}
	};

	/**
	 * Finish callback of fade-in entries; the fade-in ends a navigation, so navigation is allowed
	 * again.
	 */
	final Callback onTransitionInPopped = new Callback()
	{
		@Override public final void run (Object data)
		{
			sceneStack.pop();
			canNavigate = true;
			refreshTop();
		}
	};

	/**
	 * A fade-out sits directly above the scene it fades, so both are popped together before
	 * showing what lies below.
	 */
	final Callback onTransitionOutDone = new Callback()
	{
		@Override public final void run (Object data)
		{
			sceneStack.pop();
			sceneStack.pop();
            canNavigate = false;
            refreshTop();
		}
	};

	public SceneManager(IKIApplicationListener app, String scenePackage) {
		this.app = app;
		this.scenesDir = Gdx.files.internal("scenes");
		this.scenePackage = scenePackage;
    }

	/**
	 * Returns null for a null class. Any failure while constructing is printed and also returns
	 * null, unless assertions are on.
	 */
	private static Scene createScene(Class c, String name, IKIApplicationListener app)
	{
		try {
			return c == null ? null : (Scene) c.getConstructor(new Class[]{String.class, IKIApplicationListener.class}).newInstance(name, app);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			assert(false) : "Problem loading sceneName:" + name;
		}
		return null;
	}

	/**
	 * Same as createScene() but calls the constructor that also takes the asset file name.
	 */
	private static Scene createSceneWithFile(Class c, String name, String assetFile, IKIApplicationListener app)
	{
		Scene scene = null;
		try {
			scene = c == null ? null : (Scene) c.getConstructor(new Class[]{String.class, IKIApplicationListener.class, String.class}).newInstance(name, app, assetFile);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			assert(false);
		}
		return scene;
	}

    /**
     * The class is looked up by the scene name itself; an unknown class gives an EmptyScene, not
     * null.
     */
    private Scene loadScene2(String name)
    {
		Scene scene = null;
		try {
			final Class clazz = ClassReflection.forName(scenePackage + "." + name);
			scene = createScene(clazz, name, app);
		} catch (ReflectionException e) {
			scene = new EmptyScene(name, app);
		}
		return scene;
    }

	/**
	 * The class is looked up by the defined class name, while the scene keeps the requested name.
	 */
	private Scene loadSceneWithDefinition(String name, String className, String file)
	{
		Scene scene = null;
		try {
			final Class clazz = ClassReflection.forName(scenePackage + "." + className);
			scene = createSceneWithFile(clazz, name, file, app);
		} catch (ReflectionException e) {
			scene = new EmptyScene(name, app);
		}
		return scene;
	}

	private SceneEntry createTransitionInEntry()
	{
		FadeInScene scene = transitionInPool.obtain();
		SceneEntry entry = new SceneEntry(scene);
		entry.onFinished = onTransitionInPopped;
		return entry;
	}

	/**
	 * Returns the cached entry, or builds one. Without a definition, the folder under "scenes" is
	 * the scene name itself. Returns null when that folder does not exist.
	 */
	private SceneEntry getOrLoadEntry(String sceneName)
	{
		SceneEntry entry = null;
		if (loadedEntries.containsKey(sceneName)) {
			entry = loadedEntries.get(sceneName);
		}
		else {
			final boolean hasDefinition = sceneDefinitions.containsKey(sceneName);
			String file = sceneName;
			String classname = null;
			if (hasDefinition) {
				ScenePair pair = sceneDefinitions.get(sceneName);
				file = pair.second;
				classname = pair.first;
			}
			Gdx.app.log("SCENE-MANAGER", "Expecting file definitions for scene " + sceneName + " at " + file);
			assert(scenesDir.child(file).exists());
			if (scenesDir.child(file).exists()) {
				Scene scene;
				if (hasDefinition) {
					scene = loadSceneWithDefinition(sceneName, classname, file);
				}
				else {
					scene = loadScene2(sceneName);
				}
				entry = new SceneEntry(scene);

				/* Add this new loadedEntry */
				assert(!loadedEntries.containsKey(sceneName));
				loadedEntries.put(sceneName, entry);
				// Only assets of persistent scenes are recorded in loadedAssets, which protects
				// them from unloading.
				if (persistentScenes.contains(sceneName, false)) {
					registerAssets(entry);
				}
				// Overrides the needsTransition value computed by the SceneEntry constructor.
				entry.needsTransition = !((SceneInfo) scene).isReady();
			}
		}
		return entry;
	}

	private void registerAssets(SceneEntry entry)
	{
		for (AssetRef asset : entry.assets) {
			if (!loadedAssets.contains(asset,false))
				loadedAssets.add(new AssetRef(asset));
		}
	}

	private SceneEntry createTransitionOutEntry()
	{
		FadeOutScene scene = transitionOutPool.obtain();
		SceneEntry entry = new SceneEntry(scene);
		entry.onFinished = onTransitionOutDone;
		return entry;
	}

	private void markLoaded(String name)
	{
		if (!persistentScenes.contains(name, false)) {
			persistentScenes.add(name);
		}
	}

	/**
	 * Returns the language set by removeScene(), not a scene name.
	 */
	@Override public final String getCurrentSceneName ()
	{
		return language;
	}

	/**
	 * Pushes the scene set by hideScene() and shows it, running its transition first if needed.
	 * Terminates the application if that scene's assets are not loaded.
	 */
	@Override public final void reset ()
	{
		// hideScene() must have been called first, or the lookup below gives null.
		assert(!pendingSceneName.trim().equals(""));
		assert(loadedEntries.containsKey(pendingSceneName));
		SceneEntry pending = loadedEntries.get(pendingSceneName);
		if (pending.needsTransition) {
			// Running the scene's transition requires its assets to be loaded; otherwise the app
			// exits.
			if (!pending.assetsLoaded()) {
				Gdx.app.log("SceneManagerTransition", "Terminate. Tried to call SceneQuit but it's not loaded.");
				app.hub.requestQuit();
				return;
			}
			pending.needsTransition = false;
			((SceneInfo) pending.scene).getTransition().run("");
		}

		/* Add the pending scene as the current scene, and skip to it */
		final String sceneName = pendingSceneName;
		assert(loadedEntries.containsKey(sceneName));
		pending = loadedEntries.get(sceneName);
		sceneStack.push(pending);
		assert(pending.assetsLoaded());
		app.setScreen2(pending.scene);
	}

	/**
	 * Asks for a scene to be shown. Ignored while another navigation is still running.
	 * If the scene needs a transition, the stack is rebuilt so that the current scene fades out,
	 * the scene from showScene() is shown in between, and then the requested scene fades in.
	 * Otherwise the current scene fades out and the requested scene fades in.
	 */
	@Override public final void setScene (String sceneName)
	{
		// The stack is a LIFO, so entries are pushed in reverse of the order they are shown.
		SceneEntry entry = null;

		/* Get the entry by sceneName, and add it to the sceneStack */
		Gdx.app.log("SceneManagerTransitions", "Required gotoScene: " + sceneName);

        if (!canNavigate)
			return;
        canNavigate = false;

		// With a transition the order shown is: fade-out of the old top, old top, fade-in of the
		// scene from showScene(), that scene, its fade-out, that scene again, fade-in of the
		// requested scene, then the requested scene.
		entry = getOrLoadEntry(sceneName);
		assert(entry != null);
		if (entry.needsTransition) {
			assert(currentScene != null);
			SceneEntry next = getOrLoadEntry(((SceneInfo) currentScene).getName2());
			assert(entry != null);
			assert(next != null);
			if (entry != null && next != null) {
				SceneEntry popped = null;
				// Only the old top survives; everything below it is dropped by clear().
				if (!sceneStack.empty()) {
					popped = sceneStack.pop();
				}
				sceneStack.clear();
				sceneStack.push(entry);
				// This loop always runs once; break only ends the block.
				while (true) {
					sceneStack.push(createTransitionInEntry());
					sceneStack.push(next);
                    sceneStack.push(createTransitionOutEntry());
					sceneStack.push(next);
					sceneStack.push(createTransitionInEntry());
					if (popped != null) {
						sceneStack.push(popped);
						sceneStack.push(createTransitionOutEntry());
					}
					break;
				}
			}
		}
		else {
			assert(entry.scene != null);
			// A scene with no pending transition is prepared right away, before its fade-in.
			entry.scene.prepare();
			assert(entry != null);
			if (entry != null) {
				SceneEntry popped = null;
				if (!sceneStack.empty()) {
					popped = sceneStack.pop();
				}
				sceneStack.clear();
				sceneStack.push(entry);
				// Order shown: fade-out of the old top, old top, fade-in, requested scene. With an
				// empty stack only the fade-in and scene remain.
				while (true) {
					sceneStack.push(createTransitionInEntry());
					if (popped != null) {
						sceneStack.push(popped);
						sceneStack.push(createTransitionOutEntry());
					}
					break;
				}
			}
		}
		refreshTop();
	}

	/* Adds a definition (class name and folder) to a scene */
	@Override public final void addScene (String name, String sceneName, String sceneFile)
	{
		ScenePair pair = new ScenePair(sceneName, sceneFile);
		sceneDefinitions.put(name, pair);
	}

	/**
	 * True only while a fade transition is on top of the stack.
	 */
	@Override public final boolean isReady ()
	{
		if (sceneStack.isEmpty()) {
			return false;
		}

		SceneEntry entry = sceneStack.peek();
		return (entry.scene instanceof FadeInScene || entry.scene instanceof FadeOutScene);
	}

	/**
	 * Runs the finish callback of the entry on top of the stack.
	 */
	@Override public final void dispose ()
	{
		// Called when a transition finishes; the callback pops the stack, so calling it on an
		// empty stack fails.
		assert (!sceneStack.empty());
		sceneStack.peek().onFinished.run(null);
	}

	/* Sets the language of the scenes */
	@Override public final void removeScene (String name)
	{
		language = name;
	}

	/**
	 * An empty stack ends the application.
	 */
	protected final void refreshTop()
	{
		/* Find the top of the stack
		 * If non existant, terminate the app.
		 * Else, run its transition if it needs one, and show it */
		if (sceneStack.empty()) {
			Gdx.app.log("SceneManagerTransitions", "Empty scene stack. Application will be terminated.");
			app.hub.requestQuit();
		}
		else {
			SceneEntry top = sceneStack.peek();
			if (top.needsTransition) {
				((SceneInfo) top.scene).getTransition().run(null);
				top.needsTransition = false;
			}
			app.setScreen2(top.scene);

			/* If the top of the stack isn't a transition and is a keep-alive scene,
			* clean up the other non-persistent scenes */
			if (!SceneListener.class.isAssignableFrom(top.scene.getClass())) {
				final String shownName = ((SceneInfo) top.scene).getName2();
				final boolean shouldUnload = keepAliveScenes.contains(shownName, false);
				if (shouldUnload) {
					staleScenes.clear();

					/* Find what is about to be stale, and unload their assets
					 * Then remove their entries from the loaded ones */
					SceneEntry last = loadedEntries.get(shownName);
					for (SceneEntry entry : loadedEntries.values()) {
						final String name = ((SceneInfo) entry.scene).getName2();
						if (shownName.equals(name) || persistentScenes.contains(name,false)) {
							continue;
						}
						staleScenes.add(name);
						for (AssetRef asset : entry.assets) {
							// An asset is kept if a persistent scene owns it or the shown scene
							// also uses it.
							if (!loadedAssets.contains(asset,false) && !last.assets.contains(asset, false)) {
								if (app.hub.assetService.isLoaded(asset.path, asset.type)) {
									app.hub.assetService.unload(asset.path, asset.type);
								}
							}
						}
					}

					/* Remove the stale scenes from the loaded ones */
					for (String name : staleScenes) {
						loadedEntries.removeKey(name);
					}

					// Blocks until the asset manager queue is done, so unloads take effect before
					// the next frame.
					app.hub.assetService.finishLoading();
				}
			}
			else {
				// A transition renders the scene just below it, so a transition on top needs a
				// scene beneath.
				assert(sceneStack.size() > 1);
				SceneEntry under = sceneStack.get(sceneStack.size() - 2);
				SceneInfo scene = (SceneInfo) under.scene;
				if (under.needsTransition) {
					scene.getTransition().run(null);
					under.needsTransition = false;
				}
				((SceneListener) top.scene).onScene((Scene) scene);
			}
		}
	}

	/**
	 * Creates the scene shown between scenes that need a transition, and keeps it loaded
	 * for the whole application. Must be called only once.
	 */
	@Override public final void showScene(String name)
	{
		assert (currentScene == null);
		currentScene = loadScene2(name);
		SceneEntry entry = new SceneEntry(currentScene);

		// Loads the scene's queued assets right away, before isReady() is checked.
		app.hub.assetService.finishLoading();

		entry.needsTransition = !((SceneInfo) currentScene).isReady();

		((SceneInfo) currentScene).dispose2();
		loadedEntries.put(name, entry);
		// Marked persistent before registerAssets(), so its assets are protected from keep-alive
		// cleanup.
		markLoaded(name);
		registerAssets(entry);
	}

	/**
	 * A hideScene prepares a scene to be shown later:
	 * - It creates the scene and keeps it loaded permanently.
	 * - It sets it as the pending scene, so it is shown only when reset() is called.
	 */
	@Override public final void hideScene(String name)
	{
		assert(!name.trim().equals(""));
		pendingSceneName = name;
		Scene scene = loadScene2(name);
		SceneEntry entry = new SceneEntry(scene);
		entry.needsTransition = !((SceneInfo) scene).isReady();
		loadedEntries.put(name, entry);
		markLoaded(name);
		registerAssets(entry);
	}

    /**
     * Marks a scene as keep-alive; showing it unloads the other non-persistent scenes. Duplicates
     * are ignored.
     */
    @Override public final void loadScene(String name)
    {
        if (!keepAliveScenes.contains(name,false)) {
            keepAliveScenes.add(name);
        }
    }

	final class AssetRef
	{
		final String path;
		final AssetType type;
		public AssetRef (AssetRef ref)
		{
			path = ref.path;
			type = ref.type;
		}

		public AssetRef (String path, AssetType type)
		{
			this.path = path;
			this.type = type;
		}

		/**
		 * Only AssetRef is expected; path and type must both match. No hashCode override, so this
		 * fits the Array.contains(value, false) calls.
		 */
		@Override public final boolean equals (Object other)
		{
			AssetRef b = (AssetRef) other;
			return (b.path.equals(path) && (b.type == type));
		}
	}

	final class SceneEntry
	{
		/**
		 * Transition entries replace this default with their own callbacks.
		 */
		public Callback onFinished = onTransitionInDone;
		final Array<AssetRef> assets = new Array<>();
		boolean needsTransition = true;
		final Scene scene;

		public SceneEntry(Scene scene)
		{
			this.scene = scene;
			// Scenes that are not SceneInfo have no asset list and never need a transition.
			if (SceneInfo.class.isAssignableFrom(scene.getClass())) {
			 	loadAssets();
			}
			else {
				needsTransition = false;
			}
		}

		private void loadAssets ()
		{
			assets.clear();
			SceneProperties properties = ((SceneInfo) scene).getProperties();
			SceneResources music = ((SceneInfo) scene).getMusicStore();

			for (String name : properties.atlases) {
				FileHandle file = music.atlasFile(name);
				assets.add(new AssetRef(file.path(), AssetType.TEXTURE_ATLAS));
			}

			for (String name : properties.fonts) {
				FileHandle file = SceneResources.fontFile(name);
				assets.add(new AssetRef(file.path(), AssetType.BITMAP_FONT));
			}

			for (String name : properties.skins) {
				FileHandle file = music.skinFile(name);
				assets.add(new AssetRef(file.path(), AssetType.SKIN));
			}

			for (String name : properties.particles) {
				FileHandle file = SceneResources.particleFile(name);
				assets.add(new AssetRef(file.path(), AssetType.PARTICLE));
			}

			for (String name : properties.sounds) {
				FileHandle file = music.soundFile(name);
				assets.add(new AssetRef(file.path(), AssetType.SOUND));
			}

			for (String name : properties.musics) {
				FileHandle file = music.musicFile(name);
				assets.add(new AssetRef(file.path(), AssetType.MUSIC));
			}

			// A scene with at least one asset starts as needing a transition.
			needsTransition = assets.size > 0;
		}

		/**
		 * True for an empty asset list.
		 */
		public final boolean assetsLoaded ()
		{
			for (AssetRef ref : assets) {
				if (!app.hub.assetService.isLoaded(ref.path, ref.type))
					return false;
			}
			return true;
		}
	}
}

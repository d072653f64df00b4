/*
 * Tracks image directories, packing each with AtlasPacker into an atlas inside the directory and
 * loading it through the AssetLoader. register packs the directory when it has no atlas and queues
 * the load. load repacks and reloads when the entry changed, and unload drops the atlas from the
 * loader. reload copies the loader's current atlases into assets and notifies listeners only for
 * names whose instance changed.
 */
package com.valretia.osiki.assets.registry;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.assets.AssetRegistry;
import com.valretia.osiki.files.Entry;

public class TextureAtlasRegistry extends AssetRegistry<TextureAtlas> {
  public TextureAtlasRegistry(AssetLoader resolver) {
    super(resolver);
  }

  /**
   * For example, a directory at sprites/hero gives sprites/hero/hero.atlas.
   */
  private static String atlasPath(FileHandle handle) {
    return handle.path() + "/" + handle.name() + ".atlas";
  }

  private static void packAtlas(FileHandle file) {
    if (file.exists()) {
      // The directory is both source and output, and the atlas is named after the directory.
      AtlasPacker.pack(file.path(), file.path(), file.name());
    }
  }

  @Override
  protected final void unload(String name) {
    // The entry is read before super.unload removes the name from entries.
    final FileHandle file = entries.get(name).getFile();

    resolver.unload(atlasPath(file), AssetLoader.AssetType.TEXTURE_ATLAS);
    super.unload(name);
  }

  @Override
  protected void load(String name, Entry entry) {
    // Only changed entries are repacked. A name's first appearance is handled by register, which
    // has already queued the load.
    if (entry.getState() != Entry.State.UNCHANGED) {
      final FileHandle file = entry.getFile();

      assert file.isDirectory();
      final String atlasPath = atlasPath(file);
      // An atlas that is already loaded is unloaded first, so that the loader reads the freshly
      // packed file.
      if (resolver.isLoaded(atlasPath, AssetLoader.AssetType.TEXTURE_ATLAS)) {
        resolver.unload(atlasPath, AssetLoader.AssetType.TEXTURE_ATLAS);
      }

      packAtlas(file);
      resolver.load(atlasPath, AssetLoader.AssetType.TEXTURE_ATLAS);
    }
  }

  /**
   * Refreshes and commits every entry without touching the loader. It packs only directories whose
   * tracked children include no <key>.atlas after the refresh.
   */
  public void refreshAll() {
    for (final ObjectMap.Entry<String, Entry> p : entries.entries()) {
      final Entry entry = p.value;
      entry.refresh();

      if (entry.getChild(p.key + ".atlas").exists()) {
      } else {
        packAtlas(entry.getFile());
      }

      entry.commit();
    }
  }

  public void register(String name, Entry entry) {
    final FileHandle file = entry.getFile();

    if (file != null) {
      if (!assets.containsKey(name)) {
        assets.put(name, null);
        entries.put(name, entry);
      }

      final FileHandle f = entry.getFile();

      // Checks the file system directly rather than the tracked children, and resolver.load runs
      // even for a name that was already registered.
      if (f.child(name + ".atlas").exists()) {
      } else {
        packAtlas(f);
      }

      resolver.load(atlasPath(file), AssetLoader.AssetType.TEXTURE_ATLAS);
    }
  }

  public void reload() {
    String name;
    AssetLoader.AssetType type = AssetLoader.AssetType.TEXTURE_ATLAS;
    TextureAtlas a;

    // Instances are compared by identity, so listeners hear only about names whose atlas object
    // was replaced, including when it changed from the null placeholder.
    for (final String k : assets.keys()) {
      name = atlasPath(entries.get(k).getFile());
      a = resolver.get(name, type);
      if (assets.get(k) != a) {
        assets.put(k, a);
        notifyListeners(k);
      }
    }
  }

  public static final TextureAtlasRegistry EMPTY = new TextureAtlasRegistry(null){
    @Override
    protected final void load(String name, Entry entry) {

    }

    @Override
    public final void register(String name, Entry entry) {

    }

    @Override
    public final void reload() {

    }
  };
}

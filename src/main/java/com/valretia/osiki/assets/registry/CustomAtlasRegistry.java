/*
 * Serves texture atlases straight from the AssetLoader by path. It does no registration, packing
 * or reloading of its own: register, load, reload and refreshAll do nothing.
 */
package com.valretia.osiki.assets.registry;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.files.Entry;

public final class CustomAtlasRegistry extends TextureAtlasRegistry {
  final FileHandle fallbackRoot;
  final FileHandle root;
  final String defaultName;

  public CustomAtlasRegistry(AssetLoader resolver,
      FileHandle root,
      FileHandle fallbackRoot,
      String defaultName) {
    super(resolver);
    this.root = root;
    this.fallbackRoot = fallbackRoot;
    this.defaultName = defaultName;
  }

  @Override
  public final TextureAtlas get(String name) {
    // defaultName resolves under fallbackRoot and every other name under root, as
    // <root>/<name>/<name>.atlas. For example, "ui" gives root/ui/ui.atlas. name must not be null.
    return resolver.get((!name.equals(defaultName)) ? root.path() + "/" + name + "/" + name + ".atlas" : fallbackRoot.path() + "/" + name + "/" + name + ".atlas", AssetLoader.AssetType.TEXTURE_ATLAS);
  }

  @Override public final void register(String name, Entry entry) {

  }

  @Override protected final void load(String name, Entry entry) {

  }

  @Override public final void reload() {

  }

  @Override public final void refreshAll() {

  }
}

/*
 * Resolves music through the AssetLoader as <root>/<name>.ogg. register, load and
 * notifyAllListeners do nothing, so the inherited maps stay empty and update has nothing to walk.
 */
package com.valretia.osiki.assets.registry;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.files.Entry;

public final class MusicFileRegistry extends MusicRegistry {
  final FileHandle root;

  public MusicFileRegistry(AssetLoader resolver, FileHandle root) {
    super(resolver);
    this.root = root;
  }

  @Override
  public final Music get(String name) {
    // For example, the name "theme" resolves to root/theme.ogg.
    return resolver.get(root.path() + "/" + name + ".ogg", AssetLoader.AssetType.MUSIC);
  }

  @Override public final void register(String name, Entry entry) {

  }

  @Override protected final void load(String name, Entry entry) {

  }

  @Override public final void notifyAllListeners() {

  }
}

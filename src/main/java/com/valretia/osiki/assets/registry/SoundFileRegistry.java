/*
 * Resolves sounds through the AssetLoader as <root>/<name>.ogg and lists every sound the loader's
 * manager holds. register, load and notifyAllListeners do nothing here.
 */
package com.valretia.osiki.assets.registry;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.files.Entry;

public final class SoundFileRegistry extends SoundRegistry {
  final FileHandle root;

  public SoundFileRegistry(AssetLoader resolver, FileHandle root) {
    super(resolver);
    this.root = root;
  }

  @Override
  public final Array<Sound> getNames() {
    // collects every loaded sound into the loader's shared buffer
    final AssetLoader.AssetType type = AssetLoader.AssetType.SOUND;
    // The same Array is cleared and refilled on every call and then returned, so the next call
    // overwrites a caller's earlier result.
    resolver.pendingQueue.clear();
    resolver.manager.getAll(type.type, resolver.pendingQueue);
    return resolver.pendingQueue;
  }

  @Override
  public final Sound get(String name) {
    // For example, the name "click" resolves to root/click.ogg.
    return resolver.get(root.path() + "/" + name + ".ogg", AssetLoader.AssetType.SOUND);
  }

  @Override public final void register(String name, Entry entry) {

  }

  @Override protected final void load(String name, Entry entry) {

  }

  @Override public final void notifyAllListeners() {

  }
}

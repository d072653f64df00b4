/*
 * Opens Music streams for registered files through Gdx.audio. register stores a null placeholder,
 * and update later calls load to fill it. A stream is recreated when a name has none yet or its
 * entry reports a change. EMPTY has no loader and ignores register, load and notifyAllListeners.
 */
package com.valretia.osiki.assets.registry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.assets.AssetRegistry;
import com.valretia.osiki.files.Entry;

public class MusicRegistry extends AssetRegistry<Music> {
  public MusicRegistry(AssetLoader resolver) {
    super(resolver);
  }

  @Override
  protected void load(String name, Entry entry) {
    // The previous Music instance is disposed when it is replaced.
    if (assets.get(name) == null || entry.getState() != Entry.State.UNCHANGED) {
      FileHandle file = entry.getFile();

      assert !file.isDirectory();
      Music previous = assets.get(name);
      // The new stream is created and stored before the old one is disposed, so the map never
      // holds a disposed instance.
      Music music = Gdx.audio.newMusic(file);
      assets.put(name, music);
      if (previous != null) {
        previous.dispose();
      }
    }
  }

  public void notifyAllListeners() {
    for (String k : assets.keys()) {
      notifyListeners(k);
    }
  }

  /**
   * Needs a non-null file, and ignores further calls for a name it already knows.
   */
  public void register(String name, Entry entry) {
    if (entry.getFile() != null) {
      if (!assets.containsKey(name)) {
        assets.put(name, null);
        entries.put(name, entry);
      }
    }
  }

  public static final MusicRegistry EMPTY = new MusicRegistry(null){
    @Override protected final void load(String name, Entry entry) {

    }

    @Override public final void register(String name, Entry entry) {

    }

    @Override public final void notifyAllListeners() {

    }
  };
}

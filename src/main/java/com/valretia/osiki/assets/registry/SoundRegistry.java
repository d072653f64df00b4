/*
 * Creates Sound objects for registered files through Gdx.audio. register stores a null
 * placeholder, and update later calls load to fill it. A sound is recreated when missing or
 * changed. EMPTY has no loader and ignores register, load and notifyAllListeners.
 */
package com.valretia.osiki.assets.registry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.assets.AssetRegistry;
import com.valretia.osiki.files.Entry;

public class SoundRegistry extends AssetRegistry<Sound> {
  public SoundRegistry(AssetLoader resolver) {
    super(resolver);
  }

  /**
   * This class returns null here; SoundFileRegistry overrides it to list loaded sounds.
   */
  public Array<Sound> getNames() {
    return null;
  }

  @Override
  protected void load(String name, Entry entry) {
    // The previous Sound instance is disposed when it is replaced.
    if (assets.get(name) == null || entry.getState() != Entry.State.UNCHANGED) {
      FileHandle file = entry.getFile();

      assert !file.isDirectory();
      Sound previous = assets.get(name);
      // The new sound is stored before the previous one is disposed, so lookups never return a
      // disposed instance.
      Sound sound = Gdx.audio.newSound(file);

      assets.put(name, sound);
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
   * Needs a non-null file, and a repeated name keeps its first entry.
   */
  public void register(String name, Entry entry) {
    if (entry.getFile() != null) {
      if (!assets.containsKey(name)) {
        assets.put(name, null);
        entries.put(name, entry);
      }
    }
  }

  public static final SoundRegistry EMPTY = new SoundRegistry(null){
    @Override
    protected final void load(String name, Entry entry) {

    }

    @Override
    public final void register(String name, Entry entry) {

    }

    @Override
    public final void notifyAllListeners() {

    }
  };
}

/*
 * Builds ParticleEffect objects from registered effect files. register stores a null placeholder,
 * and update later calls load. An effect is loaded when it is missing or its entry reports a
 * change. EMPTY has no loader and ignores register, load and notifyAllListeners.
 */
package com.valretia.osiki.assets.registry;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.assets.AssetRegistry;
import com.valretia.osiki.files.Entry;

public class ParticleRegistry extends AssetRegistry<ParticleEffect> {
  public ParticleRegistry(AssetLoader resolver) {
    super(resolver);
  }

  @Override
  protected void load(String name, Entry entry) {
    if (assets.get(name) == null || entry.getState() != Entry.State.UNCHANGED) {
      FileHandle file = entry.getFile();

      assert !file.isDirectory();
      ParticleEffect effect = new ParticleEffect();
      // Images that the effect file names are looked up in the effect file's own directory.
      effect.load(file, file.parent());
      // The previous effect is disposed only after the new one has loaded, and then it is replaced
      // in the map.
      ParticleEffect t = assets.get(name);
      if (t != null) {
        t.dispose();
      }

      assets.put(name, effect);
    }
  }

  public void notifyAllListeners() {
    for (String k : assets.keys()) {
      notifyListeners(k);
    }
  }

  /**
   * Needs a non-null file, and keeps the first entry registered for a name.
   */
  public void register(String name, Entry entry) {
    if (entry.getFile() != null) {
      if (!assets.containsKey(name)) {
        assets.put(name, null);
        entries.put(name, entry);
      }
    }
  }

  public static final ParticleRegistry EMPTY = new ParticleRegistry(null){
    @Override protected final void load(String name, Entry entry) {

    }

    @Override public final void register(String name, Entry entry) {

    }

    @Override public final void notifyAllListeners() {

    }
  };
}

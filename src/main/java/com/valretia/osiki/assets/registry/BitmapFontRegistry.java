/*
 * Holds BitmapFont objects built directly from registered .fnt files. register records a name with
 * a null placeholder, and the inherited update later calls load to build the font. A font is
 * rebuilt whenever it is missing or its entry reports a change. EMPTY is a shared instance with no
 * loader, and its register, load and notifyAllListeners do nothing.
 */
package com.valretia.osiki.assets.registry;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.assets.AssetRegistry;
import com.valretia.osiki.files.Entry;

public class BitmapFontRegistry extends AssetRegistry<BitmapFont> {
  public BitmapFontRegistry(AssetLoader resolver) {
    super(resolver);
  }

  @Override
  protected void load(String name, Entry entry) {
    // A null placeholder forces the first build, and any state other than UNCHANGED forces a
    // rebuild. The old font is disposed only after the new one exists.
    if (assets.get(name) == null || entry.getState() != Entry.State.UNCHANGED) {
      FileHandle file = entry.getFile();

      assert !file.isDirectory();
      BitmapFont font = new BitmapFont(file);
      for (TextureRegion r : font.getRegions()) {
        r.getTexture()
            .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
      }

      BitmapFont t = assets.get(name);
      if (t != null) {
        t.dispose();
      }

      assets.put(name, font);
    }
  }

  public void notifyAllListeners() {
    for (String k : assets.keys()) {
      notifyListeners(k);
    }
  }

  /**
   * A null file or an already known name leaves the registry untouched, so a repeated register
   * keeps the first entry.
   */
  public void register(String name, Entry entry) {
    if (entry.getFile() != null) {
      if (!assets.containsKey(name)) {
        assets.put(name, null);
        entries.put(name, entry);
      }
    }
  }

  public static final BitmapFontRegistry EMPTY = new BitmapFontRegistry(null){
    @Override protected final void load(String name, Entry entry) {

    }

    @Override public final void register(String name, Entry entry) {

    }

    @Override public final void notifyAllListeners() {

    }
  };
}

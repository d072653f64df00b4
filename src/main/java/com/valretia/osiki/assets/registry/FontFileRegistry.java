/*
 * Looks fonts up in the AssetLoader as <root>/<name>.fnt instead of holding its own BitmapFont
 * objects. When update passes an entry to load, it applies linear texture filtering to that font.
 */
package com.valretia.osiki.assets.registry;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.files.Entry;

public final class FontFileRegistry extends BitmapFontRegistry {
  final FileHandle root;

  public FontFileRegistry(AssetLoader resolver, FileHandle root) {
    super(resolver);
    this.root = root;
  }

  @Override
  public final BitmapFont get(String name) {
    return resolver.get(root.path() + "/" + name + ".fnt", AssetLoader.AssetType.BITMAP_FONT);
  }

  @Override protected final void load(String name, Entry entry) {
    // Only fetches the font the loader already holds for the entry's path and sets linear filters
    // on each page texture. Nothing is written to assets, so get always goes through the loader.
    for (TextureRegion r : resolver.<BitmapFont>get(entry.getFile().path(), AssetLoader.AssetType.BITMAP_FONT).getRegions()) {
      r.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }
  }

  @Override public final void notifyAllListeners() {

  }
}

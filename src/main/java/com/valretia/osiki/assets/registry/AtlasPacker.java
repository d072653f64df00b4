/*
 * Packs a directory of images into a texture atlas with libGDX's TexturePacker, using one shared
 * settings object that the static block configures once.
 */
package com.valretia.osiki.assets.registry;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.tools.texturepacker.TexturePacker;

public final class AtlasPacker {
  /**
   * Every pack call uses linear filtering, 1-pixel padding without edge duplication, pages up to
   * 2048 by 2048 and fast packing.
   */
  static TexturePacker.Settings settings = new TexturePacker.Settings();

  static {
    settings.filterMag = Texture.TextureFilter.Linear;
    settings.filterMin = Texture.TextureFilter.Linear;
    settings.maxWidth = 2048;
    settings.maxHeight = 2048;
    settings.duplicatePadding = false;
    settings.paddingX = 1;
    settings.paddingY = 1;
    settings.fast = true;
  }

  public static void pack(String srcDir, String outDir, String name) {
    TexturePacker.process(settings, srcDir, outDir, name);
  }
}

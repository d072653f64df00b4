/*
 * Resolves particle effects through the AssetLoader as <root>/<name>.fx. register, load and
 * notifyAllListeners do nothing, so no entries are tracked here.
 */
package com.valretia.osiki.assets.registry;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.files.Entry;

public final class ParticleFileRegistry extends ParticleRegistry {
  final FileHandle root;

  public ParticleFileRegistry(AssetLoader resolver, FileHandle root) {
    super(resolver);
    this.root = root;
  }

  @Override
  public final ParticleEffect get(String name) {
    // For example, the name "spark" resolves to root/spark.fx.
    return resolver.get(root.path() + "/" + name + ".fx", AssetLoader.AssetType.PARTICLE);
  }

  @Override public final void register(String name, Entry entry) {

  }

  @Override protected final void load(String name, Entry entry) {

  }

  @Override public final void notifyAllListeners() {

  }
}

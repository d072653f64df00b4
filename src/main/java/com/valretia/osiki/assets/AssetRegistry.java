/*
 * Keeps named assets of one type, each tied to a file-tree Entry, and keeps them in step with disk
 * through update. update calls refresh on every entry. It then either unloads a name whose entry
 * reports DELETED, or passes the entry to the subclass's load and commits it afterwards, so load
 * still sees the change state. Listeners are stored per name and are told through notifyListeners
 * when an asset is unloaded.
 */
package com.valretia.osiki.assets;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.files.Entry;

public abstract class AssetRegistry<T> {
  public AssetRegistry(AssetLoader resolver) {
    this.resolver = resolver;
  }

  protected final AssetLoader resolver;
  protected final ArrayMap<String, T> assets = new ArrayMap<String, T>();
  protected final ArrayMap<String, Entry> entries = new ArrayMap<String, Entry>();
  protected final ArrayMap<String, Array<Listener>> listeners = new ArrayMap<String, Array<Listener>>();

  /**
   * Returns null both for unknown names and for names registered but not yet loaded, because
   * subclass register methods store null placeholders.
   */
  public T get(String name) {
    return (assets.containsKey(name)) ? assets.get(name): null;
  }

  public final void update() {
    String name;
    Entry entry;

    // The loop walks a copy, so unload can remove keys from entries during the loop without
    // disturbing it.
    for (final ObjectMap.Entry<String, Entry> e : new ArrayMap<String, Entry>(entries).entries()) {
      name = e.key;
      entry = e.value;

      entry.refresh();
      if (entry.getState() == Entry.State.DELETED) {
        unload(name);
      } else {
        load(name, entry);
        entry.commit();
      }
    }
  }

  protected void unload(String name) {
    // The value is set to null before the listeners run, so a listener that calls get sees null;
    // only then are all three maps cleared of the name.
    assets.put(name, null);
    notifyListeners(name);
    assets.removeKey(name);
    entries.removeKey(name);
    listeners.removeKey(name);
  }

  protected abstract void load(String name, Entry entry);

  public final void addListener(String name, Listener listener) {
    Array<Listener> l;
    // Names not yet present in assets are ignored, and the identity check keeps the same listener
    // object from being added twice.
    if (assets.containsKey(name)) {
      if (!listeners.containsKey(name)) {
        listeners.put(name, new Array<Listener>(100));
      }
      l = listeners.get(name);
      if (!l.contains(listener, true)) {
        l.add(listener);
      }
    }
  }

  protected final void notifyListeners(String name) {
    if (listeners.containsKey(name)) {
      for (final Listener listener : listeners.get(name)) {
        listener.onChanged();
      }
    }
  }

  public final void removeListener(String name, Listener listener) {
    if (listeners.containsKey(name)) {
      final Array<Listener> l = listeners.get(name);
      if (l.contains(listener, true)) {
        l.removeValue(listener, true);
      }
    }
  }
}

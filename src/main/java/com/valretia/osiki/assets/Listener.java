/*
 * Callback that a registry fires when the asset under a watched name changes.
 */
package com.valretia.osiki.assets;

public interface Listener {
  public void onChanged();
}

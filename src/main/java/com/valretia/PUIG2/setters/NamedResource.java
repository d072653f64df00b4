/*
 * Holds a public name and the particle registry captured from SkinRegistry.getDragMode at
 * construction, and onChanged forwards to the owner's callback. Unlike the other setters, nothing
 * here adds it to the registry or removes it.
 */
package com.valretia.PUIG2.setters;

import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.assets.Listener;
import com.valretia.osiki.assets.registry.ParticleRegistry;
import com.valretia.osiki.extra.Callback;

public class NamedResource implements Listener {

    public String name = "";
    public final ParticleRegistry effectCache = SkinRegistry.getDragMode();

    private final Callback onChange;

    public NamedResource(Callback onChange) { this.onChange = onChange; }

    @Override public final void onChanged() { onChange.run(null); }

    @Override public String toString() {
        assert(name != null);
        return name.equals("") ? "" : name;
    }
}

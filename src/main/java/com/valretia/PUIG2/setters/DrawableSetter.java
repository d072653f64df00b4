/*
 * Binds a drawable to an atlas name and region name looked up in the atlas registry captured from
 * SkinRegistry.getGridMode when the setter is constructed. setRegion moves the listener
 * registration to the new atlas, and the registry's change notifications run the owner's callback
 * through onChanged. unregister drops the registration when the owner is disposed.
 */
package com.valretia.PUIG2.setters;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.assets.Listener;
import com.valretia.osiki.assets.registry.TextureAtlasRegistry;
import com.valretia.osiki.extra.Callback;

public class DrawableSetter implements Listener {

    protected final Callback onChange;

    protected String atlasName = "";
    protected String regionName = "";
    protected final TextureAtlasRegistry atlasCache = SkinRegistry.getGridMode();
    protected final TextureRegionDrawable regionDrawable = new TextureRegionDrawable();

    public DrawableSetter(Callback onChange) {
        this.onChange = onChange;
    }

    /**
     * Reuses one TextureRegionDrawable, so every caller holds the same object; returns null when
     * the atlas or the region is missing.
     */
    public final Drawable getDrawable() {
        TextureAtlas atlas = atlasCache.get(atlasName);
        TextureRegionDrawable drawable = null;
        if (atlas != null) {
            TextureAtlas.AtlasRegion region = atlas.findRegion(regionName);
            if (region != null) {
                regionDrawable.setRegion(region);
                drawable = regionDrawable;
            }
        }
        return drawable;
    }

    @Override public final void onChanged() { onChange.run(null); }

    public final void setRegion(String atlasName, String regionName) {
        // The listener moves only when the atlas name differs; a call with the same atlas name
        // leaves the registration alone.
        if (!this.atlasName.equals(atlasName)) {
            atlasCache.removeListener(this.atlasName, this);
            this.atlasName = atlasName;
            atlasCache.addListener(this.atlasName, this);
        }
        this.regionName = regionName;
    }

    public final void unregister() {
        atlasCache.removeListener(atlasName, this);
    }

    @Override public String toString() {

        assert (regionDrawable != null);

        // Empty until getDrawable has found a region. The region set there is an AtlasRegion,
        // whose toString gives its name.
        return atlasName.equals("") || regionDrawable.getRegion() == null ? "" :
               atlasName + "/" + regionDrawable.getRegion().toString();
    }
}

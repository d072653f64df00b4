/*
 * A DrawableSetter that also returns every region sharing the current region name in the current
 * atlas, or null when the atlas is not registered. Its descriptor is built from the stored names
 * and is "" when no atlas is set.
 */
package com.valretia.PUIG2.setters;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.valretia.osiki.extra.Callback;

public class AtlasRegionsSetter extends DrawableSetter {

    public AtlasRegionsSetter(Callback onChange) {
        super(onChange);
    }


    public final Array<TextureAtlas.AtlasRegion> getRegions() {

        TextureAtlas atlas = atlasCache.get(atlasName);
        return (atlas == null) ? null : atlas.findRegions(regionName);
    }

    @Override public String toString() {
        assert (regionDrawable != null);
        return atlasName.equals("") ? "" : atlasName + "/" + regionName;
    }
}

/*
 * Tracks a font name in the font registry captured from SkinRegistry.getSnapMode at construction,
 * listening on that name so the owner's callback runs when the registry reports a change. getFont
 * returns whatever the registry holds for the name, possibly null. Changing to a different name
 * moves the listener, and unregister removes it.
 */
package com.valretia.PUIG2.setters;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.assets.Listener;
import com.valretia.osiki.assets.registry.BitmapFontRegistry;
import com.valretia.osiki.extra.Callback;

public final class FontSetter implements Listener {

    private String fontName = "";

    private final BitmapFontRegistry fontCache = SkinRegistry.getSnapMode();

    private final Callback onChange;

    public FontSetter(Callback onChange) {
        this.onChange = onChange;
    }

    public final BitmapFont getFont() { return fontCache.get(fontName); }

    @Override public final void onChanged() { onChange.run(null); }

    public final void setFontName(String fontName) {
        if (!this.fontName.equals(fontName)) {
            fontCache.removeListener(this.fontName, this);
            this.fontName = fontName;
            fontCache.addListener(this.fontName, this);
        }
    }

    public final void unregister() {
        fontCache.removeListener(fontName, this);
    }
}

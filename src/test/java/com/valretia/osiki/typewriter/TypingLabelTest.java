package com.valretia.osiki.typewriter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.valretia.GdxTestApp;

import org.junit.jupiter.api.Test;

/**
 * The character talk types its text with a TypingLabel, which draws its dots cycle after the typed text.
 */
class TypingLabelTest {

    @Test
    void drawsTheDotsCycleAfterTheText() {
        GdxTestApp.start();
        GdxTestApp.frames(5);
        int mostGlyphs = GdxTestApp.call(() -> {
            BitmapFont font = new BitmapFont();
            SpriteBatch batch = new SpriteBatch();
            TypingLabel label = new TypingLabel(font);
            label.setWidth(500f);
            label.setText("Hi");
            int most = 0;
            // Each draw adds the frame's delta time, so enough draws step through the whole cycle.
            for (int i = 0; i < 2000; i++) {
                batch.begin();
                label.draw(batch, 1f);
                batch.end();
                // A glyph takes 20 vertex values in the font's cache, which holds what was drawn last.
                most = Math.max(most, font.getCache().getVertexCount(0) / 20);
            }
            batch.dispose();
            font.dispose();
            return most;
        });
        assertEquals("Hi...".length(), mostGlyphs);
    }
}

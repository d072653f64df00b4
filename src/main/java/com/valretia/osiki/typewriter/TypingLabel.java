/*
 * Draws text as if it were being typed: each frame advances a timer, shows a prefix whose length
 * grows with it, and appends a blinking suffix from an appendix cycle. setText strips bracketed
 * markup tags to get the plain text used for counting. It also remembers each tag's position, so
 * draw can put the tags back into the visible prefix before handing it to the font with markup
 * enabled. draw also measures the current word in full, so a word that will wrap starts on the
 * next line instead of jumping mid-typing.
 */
package com.valretia.osiki.typewriter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class TypingLabel extends Actor {

    private final BitmapFont font;
    public String text = "Unassigned widget text";
    private String rawText = text;
    private String plainText = text;
    Array<Markup> markups = new Array<>();
    TypingSettings settings = new TypingSettings();

    /**
     * One bracketed tag, brackets included, with its index in the raw string; position is where
     * applyMarkups reinserts it.
     */
    final class Markup {
        String content;
        int position;
        int start, end;

        public Markup(String s, int l, int r) {
            assert l >= 0;
            assert r + 1 <= s.length();

            this.content = s.substring(l, r + 1);
            this.position = l;
            this.start = l;
            this.end = r;
        }
    }

    public TypingLabel(BitmapFont f) {
        this.font = f;

        settings.timing.interpolation = Interpolation.linear;
        // The label replaces the default cycle from the settings with a dot sequence, each step
        // lasting 0.375 s.
        settings.cycle.appendices = new CharSequence[]{"", ".", "..", "..."};
        settings.cycle.durations = new float[settings.cycle.appendices.length];
        for (int i = 0, n = settings.cycle.durations.length; i < n; i++)
            settings.cycle.durations[i] = 0.375f;
    }

    /**
     * Tags are reinserted in source order, so each raw-string position lines up once the earlier
     * tags are back; tags beyond the string's end are skipped. Example: "a[red]b" stores "[red]"
     * at 1, and visible "a" becomes "a[red]".
     */
    private CharSequence applyMarkups(CharSequence s) {
        if (markups.size > 0) {
            for (Markup m : markups) {
                if (s.length() >= m.position)
                    s = s.subSequence(0, m.position) + m.content + s.subSequence(m.position, s.length());
            }

            return s;
        } else
            return s;
    }


    public final void setText(String str) {
        // A '[' always restarts the tag, so "[a[b]" records only "[b]". A ']' with no open '['
        // stays as text, and levels is checked only by assertions.
        int start = -1, end = 0, levels = 0;
        rawText = str;
        markups.clear();
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '[') {
                levels ++;
                start = i;
            } else if (str.charAt(i) == ']' && start >= 0){
                assert levels > 0;
                assert start >= 0;
                Markup m = new Markup(str, start, i);
                markups.add(m);
                levels--;
                start = -1;
            }
        }
        StringBuilder builder = new StringBuilder();
        // Text between tags is kept, and end moves past each tag's closing bracket.
        for (Markup markup : markups) {
            builder.append(str.substring(end, markup.start));
            end = markup.end + 1;
        }
        if (end < str.length())
            builder.append(str.substring(end, str.length()));
        this.text = builder.toString();
        this.plainText = this.text;
        // Resetting the timer restarts typing, while the appendix cycle keeps its state.
        settings.timing.time = 0;
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The font is shared, so markup mode and color are set for this draw and restored
        // afterwards.
        boolean prevMarkup = font.getData().markupEnabled;
        font.getData().markupEnabled = true;
        TypingSettings settings = this.settings;
        CharSequence seq = text;
        float delta = Gdx.graphics.getDeltaTime();
        TypingTiming t = settings.timing;
        t.time += delta;
        AppendixCycle cycle = settings.cycle;
        // Advances the appendix one step when its duration runs out; after a long frame, whole
        // multiples of the next duration are dropped. Example with 0.375 s steps: elapsed 1.3
        // becomes 0.925 at the next index, then 0.175.
        if ((cycle.elapsed += delta) > cycle.durations[cycle.index]) {
            cycle.elapsed -= cycle.durations[cycle.index];
            if (++cycle.index >= cycle.appendices.length)
                cycle.index = 0;
            if (cycle.elapsed > cycle.durations[cycle.index])
                cycle.elapsed -= (int)(cycle.elapsed / cycle.durations[cycle.index]) * cycle.durations[cycle.index];
        }
        float time = t.time;
        float cpsInv = 1 / t.charsPerSecond;
        Interpolation interpolation = t.interpolation;
        int count = seq.length();
        // With 40 chars per second and 20 characters, duration is 0.5 s, so at 0.25 s linear
        // interpolation shows 10. Empty text divides by a zero duration and gives NaN, which
        // becomes 0. Progress past the end is clamped to count.
        float duration = cpsInv * count;
        float progress = interpolation.apply(0, count, time / duration);
        if (Float.isNaN(progress))
            progress = 0;
        final float currentlyVisible =
                progress < 0 ? 0 :
                        progress > count ? count :
                                progress;
        CharSequence visible = seq.subSequence(0, (int)currentlyVisible),
                invisible = visible.subSequence(0, visible.length());
        // Complete the word being typed to find out whether it will need a line break
        if (visible.length() > 0 && visible.charAt(visible.length() - 1) != ' ') {
            int remLen = 0;
            // Counts the rest of the current word, up to the next space or the end of the text.
            for (int i = visible.length(); i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch == ' ')
                    break;
                else
                    remLen ++;
            }

            invisible = invisible + (text.substring(visible.length(), remLen + visible.length()) + " ");
        }
        int visibleCount = visible.length();
        seq = applyMarkups(visible);
        visible = applyMarkups(invisible);
        // True when tags were inserted into the visible part; this decides whether the break
        // search reads the raw or the plain text.
        boolean rawVisible = seq.length() > visibleCount;
        BitmapFontCache cache = font.getCache();
        cache.clear();
        // Measures the visible prefix, then the prefix plus its whole word, both wrapped to the
        // actor width; a larger second height means the word will wrap.
        float height1 = font.getCache().addText(seq, getX(), getY(), getWidth(), Align.left, true).height;
        font.getCache().clear();
        float height2 = font.getCache().addText(visible, getX(), getY(), getWidth(), Align.left, true).height;
        if (height1 > 0 && height1 < height2) {
            invisible = rawVisible ? rawText : plainText;
            // Scans back from the end for a space and breaks the line after it. With no space the
            // scan stops at index 0, and the break goes after the first character.
            int i = seq.length() - 1;
            for (; i >= 0; i--) {
                char ch = invisible.charAt(i);
                if (ch == ' ')
                    break;
                else if (i == 0)
                    break;
            }
            if (i < 0)
                i = 0;
            seq = seq.subSequence(0, i + 1) + "\n" + seq.subSequence(i + 1, seq.length());
        }
        Color temp = font.getColor().cpy();
        font.setColor(getColor());
        // The current appendix is drawn right after the typed text.
        font.draw(batch, seq.toString() + cycle.appendices[cycle.index], getX(), getY(), getWidth(), Align.left, true);
        font.setColor(temp);
        font.getData().markupEnabled = prevMarkup;
    }
}

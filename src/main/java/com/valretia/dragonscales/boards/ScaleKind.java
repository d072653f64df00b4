package com.valretia.dragonscales.boards;

import com.badlogic.gdx.graphics.Color;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The colour of a dragon scale.
 *
 * <p>Unpressed board cells carry {@link #NONE}.</p>
 */
public enum ScaleKind {
    /**
     * Unpressed cells carry this kind. Color.WHITE is the shared library constant; changing this
     * color changes it for every user.
     */
    NONE(Color.WHITE),
    /** Wildcard colour. */
    ANY(Color.GRAY),
    /** Sky-blue scale. */
    BLUE(new Color(0x44B1F5FF)),
    /** Crimson/red scale. */
    RED(new Color(0xE91A25FF)),
    /** Forest-green scale. */
    GREEN(new Color(0x6CD71BFF)),
    /** Pink scale. */
    PINK(new Color(0xD22178FF)),
    /** Orange scale. */
    ORANGE(new Color(0xF08100FF)),
    MAGENTA(new Color(0x7F34A6FF));

    /**
     * Wraps a copy from values(), so callers cannot change the list. COUNT is 8 and includes NONE
     * and ANY.
     */
    private static final List<ScaleKind> VALUES = Collections.unmodifiableList(Arrays.asList(values()));
    private static final int COUNT = VALUES.size();
    private static final Random RANDOM = new Random();

    /** Display colour used for UI rendering of this scale kind. */
    public final Color color;

    ScaleKind(Color color) {
        this.color = color;
    }

}

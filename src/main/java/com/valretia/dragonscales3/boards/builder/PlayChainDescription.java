/*
 * Names a play chain by two enum choices, a chain type and a feed, and carries nothing else.
 * PlayChainType fixes a chain length and the color palette it draws from; Feed is either RANDOM or
 * a fixed color sequence. ChainFactory.toPlayChain turns a description into a BoardModel, and
 * create reads one back from a model's spec. This pair is what BoardDescription stores and
 * compares.
 */
package com.valretia.dragonscales3.boards.builder;

import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.dragonscales3.boards.BoardSpec;

import java.util.Arrays;
import java.util.EnumSet;

public class PlayChainDescription {

    /**
     * The name gives length and palette size: PLAYCHAIN_4_FROM_6 has length 4 and a six-color
     * palette.
     */
    public enum PlayChainType {
        PLAYCHAIN_3_FROM_4(3, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.PINK),
        PLAYCHAIN_4_FROM_5(4, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.ORANGE),
        PLAYCHAIN_4_FROM_6(4, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.ORANGE, ScaleKind.MAGENTA),
        PLAYCHAIN_5_FROM_6(5, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.ORANGE, ScaleKind.MAGENTA),
        ;

        public final int length;
        public final EnumSet<ScaleKind> palette;

        PlayChainType(int length, ScaleKind... palette) {
            this.length = length;
            // EnumSet.copyOf drops any repeated color and iterates in ScaleKind declaration order,
            // not argument order. It needs at least one color, which every constant here supplies.
            this.palette = EnumSet.copyOf(Arrays.asList(palette));
        }
    }

    /**
     * Every fixed feed uses only blue, red, green and pink, the four colors of the three-from-four
     * palette; RANDOM lists no colors.
     */
    public enum Feed {
        RANDOM,
        FCL_1(ScaleKind.RED, ScaleKind.GREEN, ScaleKind.BLUE),
        FCL_2(ScaleKind.RED, ScaleKind.GREEN, ScaleKind.PINK),
        FCL_3(ScaleKind.PINK, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.RED, ScaleKind.BLUE),
        FCL_4(ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.BLUE, ScaleKind.PINK, ScaleKind.BLUE, ScaleKind.GREEN),
        FCL_5(ScaleKind.BLUE, ScaleKind.GREEN, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.RED),
        FCL_6(ScaleKind.BLUE, ScaleKind.RED, ScaleKind.PINK, ScaleKind.PINK, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.RED),
        FCL_7(ScaleKind.GREEN, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.BLUE, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.GREEN, ScaleKind.RED, ScaleKind.PINK, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.BLUE),
        FCL_8(ScaleKind.BLUE, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.GREEN, ScaleKind.RED, ScaleKind.PINK, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.PINK, ScaleKind.PINK, ScaleKind.RED, ScaleKind.BLUE, ScaleKind.PINK, ScaleKind.RED, ScaleKind.BLUE),
        FCOV_1(ScaleKind.RED, ScaleKind.GREEN, ScaleKind.BLUE, ScaleKind.PINK, ScaleKind.RED, ScaleKind.BLUE),
        FCOV_2(ScaleKind.BLUE, ScaleKind.PINK, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.RED, ScaleKind.PINK),
        FCOV_3(ScaleKind.PINK, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.PINK, ScaleKind.RED, ScaleKind.GREEN),
        FCOV_4(ScaleKind.PINK, ScaleKind.GREEN, ScaleKind.BLUE, ScaleKind.PINK, ScaleKind.GREEN, ScaleKind.BLUE),
        FCOV_5(ScaleKind.BLUE, ScaleKind.RED, ScaleKind.PINK, ScaleKind.GREEN, ScaleKind.RED, ScaleKind.PINK, ScaleKind.RED, ScaleKind.BLUE, ScaleKind.GREEN, ScaleKind.GREEN, ScaleKind.RED, ScaleKind.PINK),
        FCOV_6(ScaleKind.BLUE, ScaleKind.GREEN, ScaleKind.RED, ScaleKind.BLUE, ScaleKind.GREEN, ScaleKind.RED, ScaleKind.BLUE, ScaleKind.GREEN, ScaleKind.RED, ScaleKind.BLUE, ScaleKind.GREEN, ScaleKind.RED, ScaleKind.BLUE, ScaleKind.GREEN, ScaleKind.RED),
        FCOV_7(ScaleKind.PINK, ScaleKind.RED, ScaleKind.BLUE, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.BLUE, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.BLUE, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.BLUE, ScaleKind.GREEN, ScaleKind.PINK),
        FCOV_8(ScaleKind.GREEN, ScaleKind.RED, ScaleKind.BLUE, ScaleKind.PINK, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.PINK, ScaleKind.RED, ScaleKind.BLUE, ScaleKind.BLUE, ScaleKind.GREEN, ScaleKind.PINK),
        TUTORIAL_1(ScaleKind.BLUE, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.PINK, ScaleKind.GREEN, ScaleKind.BLUE, ScaleKind.BLUE, ScaleKind.RED, ScaleKind.PINK, ScaleKind.RED, ScaleKind.GREEN, ScaleKind.PINK),
        TUTORIAL_2(ScaleKind.GREEN, ScaleKind.RED, ScaleKind.BLUE, ScaleKind.BLUE, ScaleKind.PINK, ScaleKind.RED),
        TUTORIAL_3(ScaleKind.RED, ScaleKind.GREEN, ScaleKind.BLUE),
        ;

        public final Array<ScaleKind> colors;
        /**
         * Equals the number of colors passed in: 0 for RANDOM, 3 for FCL_1, 9 for FCL_6 and 15 for
         * FCL_8.
         */
        public final int colorCount;

        Feed(ScaleKind... colors) {
            this.colors = new Array<ScaleKind>(colors);
            this.colorCount = colors.length;
        }
    }


    private final PlayChainType type;
    private final Feed feed;

    /**
     * Defaults to a three-from-four chain with a random feed, the same pair createDefaultBoard
     * passes explicitly.
     */
    public PlayChainDescription() {
        this.type = PlayChainType.PLAYCHAIN_3_FROM_4;
        this.feed = Feed.RANDOM;
    }

    public PlayChainDescription(PlayChainType type, Feed feed) {
        this.type = type;
        this.feed = feed;
    }

    public boolean equals(Object o) {
        PlayChainDescription other = (PlayChainDescription) o;
        // Enum constants are compared by identity, so two descriptions match exactly when both the
        // type and the feed are the same constant.
        return this.feed == other.feed &&
                this.type == other.type;
    }

    /**
     * Reads the description back from the model's spec: the spec's pattern becomes the type and
     * its kind becomes the feed. The assert only fires when assertions are enabled; otherwise a
     * null model fails at getSpec.
     */
    public static PlayChainDescription create(BoardModel playChain) {
        assert playChain != null;
        BoardSpec spec = playChain.getSpec();
        return new PlayChainDescription(spec.getPattern(), spec.getKind());
    }

    public Feed getFeed() {
        return feed;
    }

    public PlayChainType getType() {
        return type;
    }
}

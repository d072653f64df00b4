/*
 * Turns a play-chain description into a BoardModel. A RANDOM feed gets a shuffled spec over the
 * chain type's palette, and every fixed feed gets a sequential spec that receives the feed itself.
 */
package com.valretia.dragonscales3.boards.builder;

import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.dragonscales3.boards.BoardSpec;
import com.valretia.dragonscales3.boards.SequentialBoardSpec;
import com.valretia.dragonscales3.boards.ShuffledBoardSpec;

public final class ChainFactory {

    public static BoardModel toPlayChain(PlayChainDescription playChainDescription) {
        BoardSpec spec;
        if (playChainDescription.getFeed() == PlayChainDescription.Feed.RANDOM)
            spec = new ShuffledBoardSpec(playChainDescription.getType(), playChainDescription.getType().palette);
        else
            spec = new SequentialBoardSpec(playChainDescription.getType(), playChainDescription.getFeed());
        return new BoardModel(spec);
    }
}

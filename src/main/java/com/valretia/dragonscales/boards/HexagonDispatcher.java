package com.valretia.dragonscales.boards;

import java.util.Stack;

/**
 * Holds a stack of pending entries for the chain it belongs to.
 */
public final class HexagonDispatcher {
    /**
     * Entries come back last in, first out. The owning chain is fixed at construction.
     */
    private final Stack<Object> stack = new Stack<>();
    private final BasicBoard game;

    public HexagonDispatcher(BasicBoard game) {
        this.game = game;
    }
}

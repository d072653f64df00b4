package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales3.boards.BasicBoard;

/**
 * Base of the board's click controllers: the scene forwards every hexagon click to the active
 * one. Every hook does nothing here; NOOP is the controller in place before one is activated.
 */
public abstract class HexagonClickController {

    /**
     * Anonymous subclass with a null board; it overrides nothing, so every hook stays empty.
     */
    public static final HexagonClickController NOOP = new HexagonClickController(null) {};

    /** The board whose hexagons are clicked. */
    protected final BasicBoard board;

    /** While false, clicks are ignored. */
    public boolean enabled = true;

    public HexagonClickController(BasicBoard board) {
        this.board = board;
    }

    /** Called when the controller becomes the active one: attaches its panel. */
    public void onActivate() {
        // Subclasses that override setupPanel have it called here on activation.
        setupPanel();
    }

    /** Called when another controller takes over: detaches its panel. */
    public void onDeactivate() {
        // Subclasses that override teardown have it called here on deactivation.
        teardown();
    }

    /** Called when the board starts, and again when the board's views are rebuilt. */
    public void onEnter() {
    }

    /** Called when a play is closed or ended: no new chain starts until the next click. */
    public void onLock() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Attaches the controller's own windows and listeners. */
    public void setupPanel() {
    }

    /** Removes what setupPanel attached. */
    public void teardown() {
    }

    /**
     * Does nothing here, whatever the value of enabled.
     */
    public void onHexClicked(Hexagon hex) {
    }

    protected void showPlacementSymbols() {
    }
}

/*
 * Keeps process-wide static references to the current board objects and handlers, so scene code
 * can reach them without passing them around. Every field is a plain static slot: each setter
 * overwrites it with no checks, and each getter returns whatever was last set, so readers see null
 * until the matching setter has run. The three layout-mode callbacks are stored independently of
 * one another. setLayoutMode does not move the old value into previousLayoutMode, so a caller that
 * needs the previous mode must store it before switching.
 */
package com.valretia.dragonscales;

import com.valretia.dragonscales.boards.effects.FlightLayer;
import com.valretia.dragonscales.boards.effects.SuperChainView;
import com.valretia.dragonscales.boards.rival.RivalBase;
import com.valretia.dragonscales3.scenes.HeroPowerDeck;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.BoardItemHandler;
import com.valretia.dragonscales3.scenes.controllers.HexagonClickController;
import com.valretia.dragonscales3.scenes.controllers.SceneBoardFX;
import com.valretia.osiki.extra.Callback;

/**
 * Board static value registry
 */
public final class BoardRegistry {
    private static RivalBase currentBoard = null;
    private static FlightLayer scaleKind = null;

    private static SuperChainView hexagonView = null;
    private static BoardItemHandler itemHandler = null;
    private static BoardCallbackHandler callbackHandler = null;
    private static HeroPowerDeck heroPowerDeck = null;
    private static SceneBoardFX boardFx = null;
    private static HexagonClickController clickController = null;

    /**
     * Starting at Callback.NOOP rather than null lets code call the current, previous or default
     * mode before any setter has run.
     */
    private static Callback layoutMode = Callback.NOOP;
    private static Callback previousLayoutMode = Callback.NOOP;
    private static Callback defaultLayoutMode = Callback.NOOP;

    public static RivalBase getBoard() {
        return currentBoard;
    }

    public static FlightLayer getScaleKind() {
        return scaleKind;
    }

    public static HeroPowerDeck getHeroPowerDeck() {
        return heroPowerDeck;
    }

    public static BoardCallbackHandler getCallbackHandler() {
        return callbackHandler;
    }

    public static BoardItemHandler getItemHandler() {
        return itemHandler;
    }

    public static SceneBoardFX getBoardFx() {
        return boardFx;
    }

    /**
     * Replacing the board leaves every other slot as it was; handlers set for an earlier board
     * stay in place until their own setters run.
     */
    public static void setBoard(RivalBase currentBoard) {
        BoardRegistry.currentBoard = currentBoard;
    }

    public static void setScaleKind(FlightLayer scaleKind) {
        BoardRegistry.scaleKind = scaleKind;
    }

    public static void setHexagonView(SuperChainView view) {
        BoardRegistry.hexagonView = view;
    }

    public static void setHeroPowerDeck(HeroPowerDeck heroPowerDeck) {
        BoardRegistry.heroPowerDeck = heroPowerDeck;
    }

    public static void setCallbackHandler(BoardCallbackHandler handler) {
        BoardRegistry.callbackHandler = handler;
    }

    public static void setItemHandler(BoardItemHandler handler) {
        BoardRegistry.itemHandler = handler;
    }

    public static void setBoardFx(SceneBoardFX boardFx) {
        BoardRegistry.boardFx = boardFx;
    }

    public static HexagonClickController getClickController() {
        return clickController;
    }

    public static void setClickController(HexagonClickController clickController) {
        BoardRegistry.clickController = clickController;
    }

    public static Callback getLayoutMode() {
        return layoutMode;
    }

    public static void setLayoutMode(Callback layoutMode) {
        BoardRegistry.layoutMode = layoutMode;
    }

    public static Callback getPreviousLayoutMode() {
        return previousLayoutMode;
    }

    /**
     * Only stores the given callback; nothing in this class reads it back when the layout mode
     * changes.
     */
    public static void setPreviousLayoutMode(final Callback layoutMode) {
        BoardRegistry.previousLayoutMode = layoutMode;
    }

    public static Callback getDefaultLayoutMode() {
        return defaultLayoutMode;
    }

    public static void setDefaultLayoutMode(final Callback defaultLayoutMode) {
        BoardRegistry.defaultLayoutMode = defaultLayoutMode;
    }
}

package com.valretia.dragonscales.boards;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.views.View;
import com.valretia.dragonscales.views.ViewHost;

import java.util.EnumSet;

/**
 * Helpers for the tests of the older board engine (dragonscales.boards). A headless application only
 * provides Gdx.app (the boards log through it); nothing here needs GL.
 */
public final class OldBoards {

    /**
     * Holds static helpers only.
     */
    private OldBoards() {
    }

    public static void startHeadless() {
        // Later test classes reuse the running Gdx.app rather than starting a second headless
        // application.
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            });
        }
    }

    /** A queue of three distinct colours drawn from four, as PlayChainType 3of4 builds it. */
    public static BoardQueue queueOf3From4() {
        // 3 is the queue's length; the EnumSet holds the four colours it draws from.
        return new BoardQueue(3, EnumSet.of(ScaleKind.RED, ScaleKind.GREEN, ScaleKind.BLUE, ScaleKind.PINK));
    }

    /** Stands in for the cell actor (HexCellView) a scene attaches to every hexagon. */
    public static final class CellActor extends Actor implements View<Hexagon.HexagonEvent> {
        public final Array<Hexagon.HexagonEvent> events = new Array<>();

        @Override
        public void onDetached() {
        }

        @Override
        public void onAttached(ViewHost<Hexagon.HexagonEvent> viewHost) {
        }

        @Override
        public void onNotify(Hexagon.HexagonEvent action, Object... arguments) {
            // Keeps every notification in order, so tests can check that an event such as MOVED
            // was sent.
            events.add(action);
        }
    }

    public static CellActor attachActor(Hexagon hexagon) {
        CellActor actor = new CellActor();
        hexagon.attachView(actor);
        return actor;
    }
}

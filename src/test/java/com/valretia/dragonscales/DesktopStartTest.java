/*
 * Starts the real DragonScalesListener through GdxTestApp and polls its shown scene from the test
 * thread every 50 ms, for up to 90 seconds. Each distinct StageScene name is recorded in the order
 * it appears. Polling stops once SceneMainMenu is shown and the hub's mainScene.isReady() returns
 * false. After asserting the scene order, it lets 60 frames render. It then checks, on the GL
 * thread, that every expected name is found on the menu's default stage, with the right type.
 * Finally it checks that a few key actors are visible.
 */
package com.valretia.dragonscales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.valretia.GdxTestApp;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.osiki.app.scenes.Scene;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The program's own start: the settings both launchers use and DragonScalesListener, on the LWJGL3
 * backend (a display is needed: Xvfb on CI), with the working directory at assets/. It must go
 * splash -> presentation -> main menu, and the main menu must hold the actors its code looks up.
 */
class DesktopStartTest {

    /** The program's listener, unchanged; the subclass only reads which scene it shows. */
    static final class ShownSceneListener extends DragonScalesListener {
        /**
         * The settings are handed straight to the program's listener, so the start under test is
         * the program's own.
         */
        ShownSceneListener(DragonScalesSettings settings) {
            super(settings);
        }

        /**
         * screen is the listener's current scene; the test reads it only inside GdxTestApp.call,
         * on the GL thread.
         */
        Scene shown() {
            return screen;
        }
    }

    /** The names SceneMainMenu looks up, with the class it casts each one to. */
    static Map<String, Class<?>> mainMenuActors() {
        // LinkedHashMap keeps this order, so problems are reported in the order the names are
        // listed.
        Map<String, Class<?>> names = new LinkedHashMap<>();
        for (String name : new String[] {"IKIImage1", "IKIImage2", "IKIImage3", "btnStartJourney", "btnOptions",
                "btnQuit", "particles_button", "particles_main_clouds", "imgBgComplement"}) {
            // Actor.class accepts any actor, so for these names only presence and stage are
            // checked.
            names.put(name, Actor.class);
        }
        names.put("imgWelcomeBox", IKIImage.class);
        names.put("imgDragonHead", IKIImage.class);
        names.put("imgDragonBody", IKIImage.class);
        names.put("lblWelcome", IKILabel.class);
        names.put("lblChangePlayer", IKILabel.class);
        names.put("particles_logo_splash", IKIParticles.class);
        names.put("particles_candle_left", IKIParticles.class);
        names.put("particles_candle_right", IKIParticles.class);
        return names;
    }

    @Test
    void startReachesTheMainMenuWithItsNamedActors() throws InterruptedException {
        final ShownSceneListener listener = new ShownSceneListener(DragonScalesSettings.createGameSettings());
        GdxTestApp.start(listener);

        // Scenes shown in turn (transitions are not StageScenes), until the main menu's fade-in is over.
        final List<String> shownInTurn = new ArrayList<>();
        StageScene menu = null;
        // The time limit makes a stuck start fail with the list of scenes shown, instead of
        // hanging.
        final long deadline = System.currentTimeMillis() + 90_000;
        while (menu == null && System.currentTimeMillis() < deadline) {
            // Both values are read in one GL-thread call, so they describe the same moment.
            final Object[] state = GdxTestApp.call(() -> new Object[] {listener.shown(), listener.hub.mainScene.isReady()});
            if (state[0] instanceof StageScene) {
                final StageScene scene = (StageScene) state[0];
                // A name is added only when it differs from the last one recorded; polls of
                // SceneSplash, SceneSplash, ScenePresentation give [SceneSplash,
                // ScenePresentation].
                if (shownInTurn.isEmpty() || !shownInTurn.get(shownInTurn.size() - 1).equals(scene.getName2())) {
                    shownInTurn.add(scene.getName2());
                }
                if (scene.getName2().equals("SceneMainMenu") && !((Boolean) state[1])) {
                    menu = scene;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(menu, "the main menu was not reached; scenes shown: " + shownInTurn);
        assertEquals("SceneSplash", shownInTurn.get(0), "scenes shown: " + shownInTurn);
        // indexOf returns -1 when a name is absent, so > 0 requires ScenePresentation to be
        // present and after the first entry.
        assertTrue(shownInTurn.indexOf("ScenePresentation") > 0, "scenes shown: " + shownInTurn);
        assertTrue(shownInTurn.indexOf("SceneMainMenu") > shownInTurn.indexOf("ScenePresentation"),
                "scenes shown: " + shownInTurn);

        // Let the logo's scale-in (0.5 s) finish, then look at the stage.
        GdxTestApp.frames(60);
        final StageScene mainMenu = menu;
        // Problems are collected rather than asserted one by one, so a single failure lists every
        // missing or mistyped actor.
        final List<String> problems = GdxTestApp.call(() -> {
            final List<String> found = new ArrayList<>();
            final Group root = mainMenu.getDefaultStage().getRoot();
            for (Map.Entry<String, Class<?>> e : mainMenuActors().entrySet()) {
                final Actor actor = root.findActor(e.getKey());
                if (actor == null) {
                    found.add(e.getKey() + " missing");
                } else if (!e.getValue().isInstance(actor)) {
                    found.add(e.getKey() + " is a " + actor.getClass().getSimpleName());
                } else if (actor.getStage() != mainMenu.getDefaultStage()) {
                    found.add(e.getKey() + " is not on the stage");
                }
            }
            return found;
        });
        assertTrue(problems.isEmpty(), problems.toString());

        GdxTestApp.run(() -> {
            final Group root = mainMenu.getDefaultStage().getRoot();
            assertTrue(root.findActor("btnStartJourney").isVisible());
            assertTrue(root.findActor("imgWelcomeBox").isVisible());
            assertTrue(root.findActor("lblWelcome").isVisible());
            assertFalse(((IKILabel) root.findActor("lblWelcome")).getText().toString().isEmpty());
            // After the 60 frames, the main menu must still be the scene being shown.
            assertSame(listener.shown(), mainMenu);
        });
    }
}

package com.valretia.dragonscales.scenes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.valretia.GdxTestApp;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.DragonScalesListener;
import com.valretia.dragonscales.DragonScalesSettings;
import com.valretia.dragonscales.User;
import com.valretia.osiki.app.scenes.Scene;
import com.valretia.osiki.app.users.UserFileManager;

import java.nio.file.Path;
import java.util.concurrent.Callable;

/**
 * The whole program (the launchers' settings and DragonScalesListener, unchanged) for the menu screens' tests,
 * started once per test class with a private user.home, so the profile file lives in a temporary folder.
 */
final class MenuProgram extends DragonScalesListener {

    private MenuProgram() {
        super(DragonScalesSettings.createGameSettings());
    }

    /** Starts the program with its profile file under the given home and waits for the main menu. */
    static MenuProgram start(Path home) throws InterruptedException {
        // user.home must be set before the listener is constructed, so the profile file is placed
        // in the temporary folder. The property holds for the rest of the JVM.
        System.setProperty("user.home", home.toString());
        final MenuProgram program = new MenuProgram();
        GdxTestApp.start(program);
        program.waitFor("SceneMainMenu");
        return program;
    }

    Scene shown() {
        return screen;
    }

    /** Waits until the program shows the named scene with its fades over. */
    StageScene waitFor(String name) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            // The shown scene and isReady() are read in one call, so both come from the same
            // moment.
            final Object[] state = GdxTestApp.call(() -> new Object[] {screen, hub.mainScene.isReady()});
            // The wait ends only when the name matches and isReady() is false.
            if (state[0] instanceof StageScene && ((StageScene) state[0]).getName2().equals(name) && !((Boolean) state[1]))
                return (StageScene) state[0];
            Thread.sleep(50);
        }
        // The failure message names the scene that was shown instead.
        throw new AssertionError(name + " was not shown; shown: " + GdxTestApp.call(this::shown));
    }

    /** Clicks the centre of the named actor of the shown scene through its stage's input, as the mouse does. */
    void click(String name) {
        click(GdxTestApp.call(() -> actor(name)));
    }

    /** Clicks the centre of the actor through its stage's input, as the mouse does (a level's lock lets the click through to its slot). */
    static void click(Actor actor) {
        GdxTestApp.run(() -> {
            final Stage stage = actor.getStage();
            // Stage.touchDown takes screen coordinates, so the actor's centre is mapped to the
            // stage and then to the screen.
            final Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            stage.stageToScreenCoordinates(point);
            // Pointer 0 and button 0, the left mouse button.
            stage.touchDown((int) point.x, (int) point.y, 0, 0);
            stage.touchUp((int) point.x, (int) point.y, 0, 0);
        });
    }

    /** Waits until the condition holds, a minute at most. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        final long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            // The condition is checked at least once. The assertion fails once the minute has
            // passed.
            assertTrue(System.currentTimeMillis() < deadline, "timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** The named actor of the shown scene; call it on the GL thread. */
    <T extends Actor> T actor(String name) {
        // findActor returns null when no actor of the shown scene has the name.
        return ((StageScene) screen).getRootGroup().findActor(name);
    }

    /** Whether the named actor of the shown scene is visible. */
    boolean visible(String name) {
        return GdxTestApp.call(() -> actor(name).isVisible());
    }

    /** The profiles as a new manager reads them back from the profile file (the program's own reading). */
    UserFileManager reload() {
        // A fresh manager reads the file back, separate from the manager held by hub.
        final UserFileManager users = new UserFileManager(this, User.class);
        users.load();
        return users;
    }
}

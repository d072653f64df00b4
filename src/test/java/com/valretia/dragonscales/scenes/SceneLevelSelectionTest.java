package com.valretia.dragonscales.scenes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.valretia.GdxTestApp;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.DragonScalesListener;
import com.valretia.dragonscales.DragonScalesSettings;
import com.valretia.dragonscales.scenes.SceneLevelSelection.Card;
import com.valretia.osiki.app.scenes.Scene;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Level selection in the running program: a new player's map opens world 1 level 1 only, and
 * clicking it hands that level to the board scene of world 1.
 */
class SceneLevelSelectionTest {

    /** The program's listener, unchanged; the subclass only reads which scene it shows. */
    static final class Program extends DragonScalesListener {
        Program() {
            super(DragonScalesSettings.createGameSettings());
        }

        Scene shown() {
            return screen;
        }
    }

    /** Waits until the program shows the named scene with its fades over. */
    static StageScene waitFor(Program program, String name) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            final Object[] state = GdxTestApp.call(() -> new Object[] {program.shown(), program.hub.mainScene.isReady()});
            if (state[0] instanceof StageScene && ((StageScene) state[0]).getName2().equals(name) && !((Boolean) state[1]))
                return (StageScene) state[0];
            Thread.sleep(50);
        }
        throw new AssertionError(name + " was not shown; shown: " + GdxTestApp.call(program::shown));
    }

    /** Clicks the centre of the actor through the stage's input, as the mouse does (a level's lock lets the click through to its slot). */
    static void click(Actor actor) {
        GdxTestApp.run(() -> {
            Stage stage = actor.getStage();
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            stage.stageToScreenCoordinates(point);
            stage.touchDown((int) point.x, (int) point.y, 0, 0);
            stage.touchUp((int) point.x, (int) point.y, 0, 0);
        });
    }

    @Test
    void aNewPlayerOpensOnlyTheFirstLevelAndItsBoard(@TempDir Path home) throws InterruptedException {
        System.setProperty("user.home", home.toString());
        final Program program = new Program();
        GdxTestApp.start(program);
        waitFor(program, "SceneMainMenu");
        GdxTestApp.run(() -> {
            program.hub.userManager.addUser("Tester");
            program.hub.userManager.activateUser("Tester");
            program.hub.mainScene.setScene("SceneLevelSelection");
        });
        final StageScene selection = waitFor(program, "SceneLevelSelection");

        GdxTestApp.run(() -> {
            assertFalse(Card._1.slots.get(0).isVisible(), "1-1 is open");
            assertTrue(Card._1.slots.get(1).isVisible(), "1-2 is locked");
            assertTrue(Card._2.slots.get(0).isVisible(), "world 2 is locked");
            assertTrue(Card._BOSS_0.slots.get(0).isVisible(), "the first boss is locked");
        });
        final SceneBoardBasic.SceneBoardBasicRequestedLevel before = SceneBoardBasic.requestedLevel;
        click(Card._1.slots.get(1));
        GdxTestApp.frames(5);
        assertSame(before, SceneBoardBasic.requestedLevel, "a locked level is not opened");
        assertSame(selection, GdxTestApp.call(program::shown));

        click(Card._1.slots.get(0));
        assertEquals(1, SceneBoardBasic.requestedLevel.worldNumber);
        assertEquals(1, SceneBoardBasic.requestedLevel.levelNumber);
        final SceneBoardBasic board = (SceneBoardBasic) waitFor(program, "SceneBoard1");
        GdxTestApp.run(() -> {
            assertEquals(1, board.currentLevel.level);
            assertEquals(1, board.currentLevel.stage);
            assertNotNull(board.board);
        });
    }
}

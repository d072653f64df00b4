/*
 * Opens level selection for a new player in a temporary home and reads each slot's visibility as
 * its lock. It clicks a locked slot and checks that nothing changes, then clicks 1-1 and checks
 * that the board scene opens with that level.
 */
package com.valretia.dragonscales.scenes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valretia.GdxTestApp;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.scenes.SceneLevelSelection.Card;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Level selection in the running program: a new player's map opens world 1 level 1 only, and
 * clicking it hands that level to the board scene of world 1.
 */
class SceneLevelSelectionTest {

    @Test
    void aNewPlayerOpensOnlyTheFirstLevelAndItsBoard(@TempDir Path home) throws InterruptedException {
        final MenuProgram program = MenuProgram.start(home);
        GdxTestApp.run(() -> {
            program.hub.userManager.addUser("Tester");
            program.hub.userManager.activateUser("Tester");
            program.hub.mainScene.setScene("SceneLevelSelection");
        });
        final StageScene selection = program.waitFor("SceneLevelSelection");

        GdxTestApp.run(() -> {
            // A visible slot actor is the lock cover, so 1-1's cover is hidden.
            assertFalse(Card._1.slots.get(0).isVisible(), "1-1 is open");
            assertTrue(Card._1.slots.get(1).isVisible(), "1-2 is locked");
            assertTrue(Card._2.slots.get(0).isVisible(), "world 2 is locked");
            assertTrue(Card._BOSS_0.slots.get(0).isVisible(), "the first boss is locked");
        });
        // The current request is kept so that assertSame can show that the locked click did not
        // replace it.
        final SceneBoardBasic.SceneBoardBasicRequestedLevel before = SceneBoardBasic.requestedLevel;
        MenuProgram.click(Card._1.slots.get(1));
        // Five frames give the click time to take effect before the checks.
        GdxTestApp.frames(5);
        assertSame(before, SceneBoardBasic.requestedLevel, "a locked level is not opened");
        assertSame(selection, GdxTestApp.call(program::shown));

        MenuProgram.click(Card._1.slots.get(0));
        // The request is read straight after the click, so the open slot sets it before the scene
        // changes.
        assertEquals(1, SceneBoardBasic.requestedLevel.worldNumber);
        assertEquals(1, SceneBoardBasic.requestedLevel.levelNumber);
        final SceneBoardBasic board = (SceneBoardBasic) program.waitFor("SceneBoard1");
        GdxTestApp.run(() -> {
            // The board scene's current level matches the request the click made.
            assertEquals(1, board.currentLevel.level);
            assertEquals(1, board.currentLevel.stage);
            assertNotNull(board.board);
        });
    }
}

package com.valretia.dragonscales.scenes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valretia.GdxTestApp;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.osiki.typewriter.TypingLabel;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A cut-scene in the running program: SceneCidi15 plays the page the listener links to it (DRAGONFALL,
 * read from cidi/def), one entry per click, and then goes on to the scene it was given.
 */
class SceneCidiNewTest {

    /** Waits until the named actor shows (the character slides in; the "click to continue" line is up when a click is taken). */
    static void waitForShown(MenuProgram program, String name) throws InterruptedException {
        // The character slides in, so up to 30 seconds are allowed.
        final long deadline = System.currentTimeMillis() + 30_000;
        while (!program.actor(name).isVisible()) {
            assertTrue(System.currentTimeMillis() < deadline, name + " never showed");
            Thread.sleep(50);
        }
    }

    static String typed(MenuProgram program) {
        return ((TypingLabel) program.actor("lblMessageTypewritter")).text;
    }

    static String shownName(MenuProgram program) {
        return ((IKILabel) program.actor("lblCharacterName")).getText().toString();
    }

    /** The message as the typewriter types it: its colour tags are kept apart. */
    static String plain(int id) {
        // Anything in square brackets is removed, for example "[RED]fire[]" becomes "fire".
        return MessageBase.getMessage(id).replaceAll("\\[[^\\]]*\\]", "");
    }

    @Test
    void dragonFallIsReadEntryByEntryAndLeadsToItsNextScene(@TempDir Path home) throws InterruptedException {
        final MenuProgram program = MenuProgram.start(home);
        GdxTestApp.run(() -> {
            program.hub.userManager.addUser("Tester");
            program.hub.userManager.activateUser("Tester");
            // What SequenceNextScene sets before a cut-scene after a world's last level.
            SceneCidiNew.nextScene = "SceneLevelSelection";
            program.hub.mainScene.setScene("SceneCidi15");
        });
        program.waitFor("SceneCidi15");

        waitForShown(program, "lblMessage");
        waitForShown(program, "imgSpecktr");
        // The first entry: message 95, spoken by the name in message 74.
        assertEquals(plain(95), typed(program));
        assertEquals(MessageBase.getMessage(74), shownName(program));
        // Message 95 takes the dragon's talk away from the player.
        assertFalse(GdxTestApp.call(() -> ((User) program.hub.userManager.getActiveUser()).isDragonTalkAvailable()));

        // A click on the background moves on by one entry.
        program.click("imgBg");
        waitForShown(program, "lblMessage");
        waitForShown(program, "imgDragon");
        assertEquals(plain(107), typed(program));
        assertEquals(MessageBase.getMessage(77), shownName(program));
        // The previous speaker is hidden when the next one shows.
        assertFalse(program.actor("imgSpecktr").isVisible());

        // After the last entry, a click leads to the scene set in nextScene.
        program.click("imgBg");
        final StageScene next = program.waitFor("SceneLevelSelection");
        assertEquals("SceneLevelSelection", next.getName2());
    }
}

package com.valretia.dragonscales.scenes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valretia.GdxTestApp;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKITextField;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.osiki.app.users.UserFileManager;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The players screen in the running program: a player typed into the new-player window is created, saved to the
 * profile file and read back from it; an empty name and a taken name are refused.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScenePlayersTest {

    /**
     * One home directory and one program serve both tests. Test 2 runs in the program test 1
     * leaves behind, hence the fixed order.
     */
    @TempDir
    static Path home;
    static MenuProgram program;

    @BeforeAll
    static void start() throws InterruptedException {
        program = MenuProgram.start(home);
    }

    /** Types the name into the new-player window's field and presses its OK button. */
    static void enterName(String name) {
        // setText does not press OK, so the button is clicked after it.
        GdxTestApp.run(() -> program.<IKITextField>actor("txtPlayerName").setText(name));
        program.click("btnOKNewPlayer");
        // Two frames let the OK click take effect before the caller checks.
        GdxTestApp.frames(2);
    }

    /**
     * This runs first, while there is no player yet, so the players screen opens the new-player
     * window.
     */
    @Test
    @Order(1)
    void aNewPlayerIsCreatedSavedAndReadBackFromTheProfileFile() throws InterruptedException {
        // The main menu's welcome box leads to the players screen, which asks for a name when there is no player.
        GdxTestApp.frames(40);
        program.click("imgWelcomeBox");
        program.waitFor("ScenePlayers");
        assertTrue(program.visible("winNewPlayer"));

        enterName("alice");
        // A new player has no saved scene, so playing starts the story.
        program.waitFor("SceneStory");
        final User user = (User) program.hub.userManager.getActiveUser();
        // The typed "alice" is kept upper-cased.
        assertEquals("ALICE", user.getName());

        // A badge is a (card, badge) Pair in the profile; it must come back from the file as it was stored.
        GdxTestApp.run(() -> {
            user.setBadge(3, User.BadgeType.AllStars, true);
            // Saved explicitly because otherwise the profiles are only written when the program
            // ends, and reload reads the file.
            program.hub.userManager.save();
        });
        final UserFileManager reloaded = program.reload();
        // Exactly one player in the file: ALICE, with no copy.
        assertEquals(1, reloaded.getUserCount());
        final User back = (User) reloaded.getActiveUser();
        assertEquals("ALICE", back.getName());
        assertTrue(back.hasBadge(3, User.BadgeType.AllStars));
        // The other badge on the same card stays unset, so the stored pair keeps both card and
        // badge.
        assertFalse(back.hasBadge(3, User.BadgeType.NoPowers));
    }

    @Test
    @Order(2)
    void anEmptyNameAndATakenNameAreRefused() throws InterruptedException {
        GdxTestApp.run(() -> {
            // BOB is added only when missing, so the name is taken whatever test 1 left behind.
            if (program.hub.userManager.indexOf("BOB") < 0)
                program.hub.userManager.addUser("BOB");
            program.hub.mainScene.setScene("SceneMainMenu");
        });
        program.waitFor("SceneMainMenu");
        GdxTestApp.frames(40);
        program.click("lblChangePlayer");
        final StageScene players = program.waitFor("ScenePlayers");
        program.click("btnCreateNewPlayer");
        GdxTestApp.frames(2);
        // Taken once the window is open; both refused names must leave this count unchanged.
        final int count = program.hub.userManager.getUserCount();

        // A name of spaces only counts as empty: no player is added, the window stays open, and no
        // duplicate warning is shown.
        enterName("   ");
        assertEquals(count, program.hub.userManager.getUserCount());
        assertSame(players, GdxTestApp.call(program::shown));
        assertTrue(program.visible("winNewPlayer"));
        assertFalse(program.visible("winDuplicatedUser"));

        // Names are compared without case: "bob" is BOB's name.
        enterName("bob");
        assertEquals(count, program.hub.userManager.getUserCount());
        assertSame(players, GdxTestApp.call(program::shown));
        assertFalse(program.visible("winNewPlayer"));
        // The duplicate window is checked only after 40 frames have passed.
        GdxTestApp.frames(40);
        assertTrue(program.visible("winDuplicatedUser"));
        final String message = GdxTestApp.call(() -> program.<IKILabel>actor("lblDuplicatedUserText").getText().toString());
        // The message quotes the stored name BOB, not the typed "bob".
        assertTrue(message.contains("'BOB'"), message);
    }
}

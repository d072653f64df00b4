package com.valretia.dragonscales.scenes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valretia.GdxTestApp;
import com.valretia.dragonscales.User;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A new player's way in the running program: play goes to the story, skipping it leads to the tutorial question,
 * whose "no" goes to mode select, which records itself in the profile file as the player's save point.
 */
class SceneModeSelectTest {

    @Test
    void aNewPlayerWalksStoryAndAskTutorialToModeSelectItsSavePoint(@TempDir Path home) throws InterruptedException {
        final MenuProgram program = MenuProgram.start(home);
        GdxTestApp.run(() -> {
            program.hub.userManager.addUser("DAVE");
            program.hub.userManager.activateUser("DAVE");
        });
        // Forty frames let the main menu settle before its label is clicked.
        GdxTestApp.frames(40);
        program.click("lblChangePlayer");
        program.waitFor("ScenePlayers");
        program.click("btnPlay");

        program.waitFor("SceneStory");
        program.click("btnSkip");
        program.waitFor("SceneAskTutorial");
        // btnMode2 is the tutorial question's "no".
        program.click("btnMode2");

        program.waitFor("SceneModeSelect");
        // reload reads the profile file again, so the save point is checked as stored there and
        // not only in memory.
        final User dave = (User) program.reload().getActiveUser();
        assertEquals("DAVE", dave.getName());
        assertEquals("SceneModeSelect", dave.getSavedWhere());
    }
}

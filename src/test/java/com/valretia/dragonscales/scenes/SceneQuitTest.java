package com.valretia.dragonscales.scenes;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The quit confirmation in the running program: "No" goes back to a main menu that still answers, "Yes" ends the
 * program.
 */
class SceneQuitTest {

    @Test
    void noGoesBackToTheMenuAndYesEndsTheProgram(@TempDir Path home) throws Exception {
        final MenuProgram program = MenuProgram.start(home);
        program.click("btnQuit");
        program.waitFor("SceneQuit");
        program.click("ibtnNo");
        program.waitFor("SceneMainMenu");

        // The menu still answers: its quit button asks again.
        program.click("btnQuit");
        program.waitFor("SceneQuit");
        program.click("ibtnYes");
        // The program has ended once no thread named gdx-test is left.
        MenuProgram.waitFor("the program's end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("gdx-test")));
    }
}

package com.valretia.dragonscales.scenes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.Gdx;
import com.valretia.GdxTestApp;
import com.valretia.PUIG2.actors.widgets.IKISliderHorizontal;
import com.valretia.osiki.app.users.UserProfile;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The options screen in the running program: the music and sound sliders set the volumes, the player's profile
 * keeps them, and the profile file holds them once the program ends.
 */
class SceneOptionsTest {

    @Test
    void theVolumesAreKeptInThePlayersProfile(@TempDir Path home) throws InterruptedException {
        final MenuProgram program = MenuProgram.start(home);
        GdxTestApp.run(() -> {
            program.hub.userManager.addUser("CAROL");
            program.hub.userManager.activateUser("CAROL");
        });
        program.click("btnOptions");
        program.waitFor("SceneOptions");

        // A slider moved by the player sends a change event, as setValue does.
        GdxTestApp.run(() -> {
            // Slider values are percentages: 40 gives a volume of 0.4 and 70 gives 0.7.
            program.<IKISliderHorizontal>actor("sliderMusic").setValue(40);
            program.<IKISliderHorizontal>actor("sliderSound").setValue(70);
        });
        assertEquals(0.4f, GdxTestApp.call(program.hub.musicController::getVolume), 1e-4);
        assertEquals(0.7f, GdxTestApp.call(program.hub.soundController::getVolume), 1e-4);
        final UserProfile carol = program.hub.userManager.getActiveUser();
        assertEquals(0.4f, carol.getMusicVolume(), 1e-4);
        assertEquals(0.7f, carol.getSoundVolume(), 1e-4);

        // The program saves the profiles when it ends.
        program.click("btnBack");
        program.waitFor("SceneMainMenu");
        // Exiting makes the program save the profiles. That happens on its own thread after this
        // call returns, so the file is polled below.
        GdxTestApp.run(() -> Gdx.app.exit());
        UserProfile back = null;
        // Poll every 200 ms for up to 20 s until the file shows the new music volume. The loop
        // compares exactly, and the checks after it allow for rounding.
        final long deadline = System.currentTimeMillis() + 20_000;
        while ((back == null || back.getMusicVolume() != 0.4f) && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            back = program.reload().getActiveUser();
        }
        assertEquals("CAROL", back.getName());
        assertEquals(0.4f, back.getMusicVolume(), 1e-4);
        assertEquals(0.7f, back.getSoundVolume(), 1e-4);
    }
}

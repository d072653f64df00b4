/*
 * Sets up a fresh player in a temporary home and puts the board on world 1 level 8. It then runs
 * the board's final next-scene step directly instead of playing the level out. Program state is
 * changed inside GdxTestApp.run, while the test thread waits with program.waitFor for each scene.
 * Once the award scene shows, the test checks the active user's powers, which power image is
 * visible, the title and the window, and then clicks Done.
 */
package com.valretia.dragonscales.scenes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.valretia.GdxTestApp;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales3.scenes.HeroPowerDeck.DeckPower;
import com.valretia.dragonscales3.scenes.controllers.SequenceNextScene;
import com.valretia.osiki.extra.Callback;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Winning the last level of world 1 in the running program: SequenceNextScene grants world 1's hero
 * power (Dragon Slayer), SceneAwardPower shows that same power, and Done goes on to world complete.
 */
class SceneAwardPowerTest {

    @Test
    void theWorldsPowerIsGrantedAndShown(@TempDir Path home) throws InterruptedException {
        final MenuProgram program = MenuProgram.start(home);
        GdxTestApp.run(() -> {
            program.hub.userManager.addUser("Tester");
            program.hub.userManager.activateUser("Tester");
            // World 1, level 8. It is set before setScene so that the board scene opens on that
            // level, whose next step awards world 1's power.
            SceneBoardBasic.requestedLevel = new SceneBoardBasic.SceneBoardBasicRequestedLevel(1, 8);
            program.hub.mainScene.setScene("SceneBoard1");
        });
        // waitFor returns the shown scene; the cast relies on SceneBoard1 being a SceneBoardBasic,
        // which the step below needs as its board.
        final SceneBoardBasic board = (SceneBoardBasic) program.waitFor("SceneBoard1");
        // The step the board's victory queues last.
        GdxTestApp.run(() -> new SequenceNextScene(board).executeAfterDelay(Callback.NOOP, 0f));
        // Waiting for the award scene also means the grant has happened before the user's powers
        // are read below.
        program.waitFor("SceneAwardPower");

        final User user = (User) program.hub.userManager.getActiveUser();
        assertTrue(user.hasHeroPower(DeckPower.DragonSlayer.ordinal()));
        // Only the world's own power is granted; a power the user never had stays unowned.
        assertFalse(user.hasHeroPower(DeckPower.ImprovedPrescience.ordinal()));

        // Every visible power image is collected, so the equality below fails both when Dragon
        // Slayer is hidden and when any other image also shows.
        final List<String> shownPowers = new ArrayList<>();
        for (SceneAwardPower.PowerDesc p : SceneAwardPower.PowerDesc.values()) {
            final Actor image = program.actor(p.imageName);
            if (image.isVisible()) {
                shownPowers.add(p.imageName);
            }
        }
        assertEquals(List.of("imgDragonSlayer"), shownPowers);
        // The title must equal message 174 exactly as MessageBase returns it.
        assertEquals(MessageBase.getMessage(174), ((IKILabel) program.actor("lblPowerTitle")).getText().toString());
        assertTrue(((IKIWindow) program.actor("winPower")).isVisible());

        // Done must lead on to SceneWorldComplete.
        program.click("btnDone");
        program.waitFor("SceneWorldComplete");
    }
}

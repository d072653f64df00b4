package com.valretia.dragonscales.scenes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.valretia.GdxTestApp;
import com.valretia.dragonscales.User;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ending's rank in the running program: 21 badges and 3 stars (24 of the 58 stars and badges there
 * are) make a Guru, where the badges alone would only make a Master; then the ending returns to the main menu.
 */
class SceneEndingTest {

    /**
     * Badges on cards 1 to 21 plus three captured stars make 24 of the 58, enough for Guru; the
     * badges alone would only reach Master.
     */
    @Test
    void theRankComesFromStarsAndBadges(@TempDir Path home) throws InterruptedException {
        final MenuProgram program = MenuProgram.start(home);
        GdxTestApp.run(() -> {
            program.hub.userManager.addUser("Tester");
            program.hub.userManager.activateUser("Tester");
            final User user = (User) program.hub.userManager.getActiveUser();
            // One AllBestTimes badge per card, 21 in all.
            for (int card = 1; card <= 21; card++) {
                user.setBadge(card, User.BadgeType.AllBestTimes, true);
            }
            // Three captured stars, which lift the total from 21 to 24.
            for (int level : new int[] {2, 3, 6}) {
                user.setCapturedStar(3, level);
            }
            program.hub.mainScene.setScene("SceneEnding");
        });
        final SceneEnding ending = (SceneEnding) program.waitFor("SceneEnding");

        // Straight to the statistics step: the earlier steps' timed chains are cleared
        // first, and the background steps 10-12 show is put back.
        GdxTestApp.run(() -> {
            ending.hideActors();
            ending.background2.setVisible(true);
            ending.step = 12;
            ending.advanceStep();
        });
        // The steps are timed (the rank shows 7 s in, its icons one by one after); the stage's clock is
        // moved on in half seconds rather than waited for.
        for (int i = 0; i < 40 && !program.actor("imgRankHL").isVisible(); i++) {
            GdxTestApp.run(() -> ending.getDefaultStage().act(0.5f));
        }
        assertTrue(program.actor("imgRankHL").isVisible(), "the rank was never shown");
        final Actor guru = program.actor("imgRankGuru");
        final Actor highlight = program.actor("imgRankHL");
        assertTrue(guru.isVisible());
        assertFalse(program.actor("imgRankWizard").isVisible());
        // The highlight must be centred on the Guru icon, to within half a pixel.
        assertEquals(guru.getX(Align.center), highlight.getX(Align.center), 0.5f);

        // The first click moves the ending on to step 14, and the second leaves it for the main
        // menu.
        program.click("imgBg2");
        GdxTestApp.run(() -> assertEquals(14, ending.step));
        program.click("imgBg2");
        program.waitFor("SceneMainMenu");
    }
}

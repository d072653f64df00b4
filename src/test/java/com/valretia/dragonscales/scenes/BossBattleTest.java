package com.valretia.dragonscales.scenes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.valretia.GdxTestApp;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.boards.Hexagon;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The first boss of world 20, reached by Start Journey with a player saved there, through the real program: its
 * skulls rest on scales until a play takes the scales beneath them; each skull that drops off the board takes one
 * skull of the boss's counter, and the last one wins the fight and moves on to the world-complete screen.
 */
class BossBattleTest {

    static int skullsShown(SceneBoardBasic scene) {
        int shown = 0;
        // The boss's skull counter is three images, imgBattleSkullCounter0 to 2.
        for (int i = 0; i < 3; i++) {
            shown += scene.findActorByName("imgBattleSkullCounter" + i).isVisible() ? 1 : 0;
        }
        return shown;
    }

    @Test
    void skullsDroppedOffTheBoardDamageTheBossAndWinTheFight() throws Exception {
        final MenuProgram program = MenuProgram.start(Files.createTempDirectory("boss-home"));
        GdxTestApp.run(() -> {
            program.hub.userManager.addUser("tester");
            program.hub.userManager.activateUser("tester");
            final User user = (User) program.hub.userManager.getActiveUser();
            user.setSavedWhere("SceneBoardBasic");
            // Saved at level 19, sub-level 0. The scene then reports currentLevel.level 20, as
            // asserted below.
            user.setLevel(19);
            user.setSubLevel(0);
        });
        program.click("btnStartJourney");
        // heroPowerEnabled marks the point where the board is set up and playable.
        MenuProgram.waitFor("the boss board", () -> GdxTestApp.call(() -> program.shown() instanceof SceneBoardBasic
                && ((SceneBoardBasic) program.shown()).heroPowerEnabled));
        final SceneBoardBasic scene = GdxTestApp.call(() -> (SceneBoardBasic) program.shown());
        MenuProgram.waitFor("the boss's three skulls", () -> GdxTestApp.call(() -> skullsShown(scene) == 3));

        // Before any play the three skulls still lie on the board and the boss is unharmed.
        final BoardChainState play = new BoardChainState();
        GdxTestApp.run(() -> {
            assertEquals(20, scene.currentLevel.level);
            assertFalse(scene.board.isTargetReached());
            for (Hexagon hexagon : scene.board.getHexagonList()) {
                if (hexagon.isSkull()) {
                    play.hexagons.add(hexagon);
                }
            }
        });
        assertEquals(3, play.hexagons.size);

        // A play takes every scale beneath the skulls; the board then lets them fall.
        GdxTestApp.run(() -> {
            for (Hexagon skull : play.hexagons) {
                // A column's cells are two rows apart, so this visits every cell beneath the
                // skull, down to row 0.
                for (int row = skull.getRow() - 2; row >= 0; row -= 2) {
                    scene.board.getHexagon(row, skull.getCol()).release();
                }
            }
            // An empty chain state is passed so the board reacts to the released cells and lets
            // the skulls fall.
            scene.callbackHandler.handleBoardEvent(new BoardChainState());
        });
        MenuProgram.waitFor("the boss losing its skulls", () -> GdxTestApp.call(() -> skullsShown(scene) == 0));
        MenuProgram.waitFor("the victory window", () -> GdxTestApp.call(() -> scene.findActor3("winCompletion").isVisible()));

        // The player clicks through the victory and badge windows to the world-complete screen.
        final long deadline = System.currentTimeMillis() + 60_000;
        while (!GdxTestApp.call(() -> program.shown() instanceof StageScene
                && ((StageScene) program.shown()).getName2().equals("SceneWorldComplete"))) {
            assertTrue(System.currentTimeMillis() < deadline, "the world-complete screen was not shown");
            // The OK button is clicked when it shows. Otherwise a tap on the stage is used to move
            // the windows on.
            if (GdxTestApp.call(() -> program.shown() == scene && scene.findActor3("btnOKCompletion").isVisible())) {
                program.click("btnOKCompletion");
            } else {
                GdxTestApp.run(() -> {
                    final Stage stage = scene.findActor3("winCompletion").getStage();
                    stage.touchDown(960, 600, 0, 0);
                    stage.touchUp(960, 600, 0, 0);
                });
            }
            // Each click is given time to take effect before the shown scene is checked again.
            Thread.sleep(500);
        }
        // Exactly one boss defeat is recorded for index 0 after this single win.
        assertEquals(1, (int) GdxTestApp.call(() -> ((User) program.hub.userManager.getActiveUser()).getBossDefeatCount(0)));
    }
}

/*
 * Runs three board scenes through one program that all tests of the class share: start launches it
 * once under a temporary home and adds a new player, open switches the main scene by name and
 * waits for it, and touch and touchCell press buttons and cells through the stage's input. The
 * practice test reaches the round's end through the callback handler and then looks for a
 * different board. The gravity test loads a fixed board and compares layout strings. The tutorial
 * test plays the scene's scripted cells, three to a play.
 */
package com.valretia.dragonscales.scenes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.valretia.GdxTestApp;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.ScaleList;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales3.boards.PairSet;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandlerFall;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Practice, gravity practice and the first tutorial, played through the real program (the
 * launcher's settings and DragonScalesListener on LWJGL3, under Xvfb) with a fresh player, by
 * touches on the stage as a player gives them.
 */
class PracticeAndTutorialTest {

    /**
     * Set once in start and used by every test, so scenes and the player's saved counts carry over
     * from one test to the next.
     */
    static MenuProgram listener;

    @BeforeAll
    static void start() throws Exception {
        // The temporary folder becomes user.home, so the profile file is written there.
        listener = MenuProgram.start(Files.createTempDirectory("practice-home"));
        GdxTestApp.run(() -> {
            listener.hub.userManager.addUser("tester");
            listener.hub.userManager.activateUser("tester");
        });
    }

    static SceneBoardBasic open(String name) throws Exception {
        // setScene runs on the GL thread. The cast below requires the named scene to be a
        // SceneBoardBasic.
        GdxTestApp.run(() -> listener.hub.mainScene.setScene(name));
        final SceneBoardBasic scene = (SceneBoardBasic) listener.waitFor(name);
        // waitFor returns once the fades are over; the 30 extra frames let the scene finish
        // entering before anything touches it.
        GdxTestApp.frames(30);
        return scene;
    }

    /** A touch down and up in the middle of the actor, given in screen coordinates as a player's. */
    static void touch(final Actor actor) {
        MenuProgram.click(actor);
        // Two frames let the stage handle the touch before the next step reads any state.
        GdxTestApp.frames(2);
    }

    static void touchCell(SceneBoardBasic scene, int row, int col) throws Exception {
        // A cell's first view is the actor that takes its touches; the board view turning
        // touchable again marks the end of the flight.
        touch(GdxTestApp.call(() -> (Actor) scene.board.getHexagon(row, col).getViews().first()));
        // the scale flies to the cell before the board takes it
        MenuProgram.waitFor("the placement at " + row + "," + col, () -> scene.boardView.isTouchable());
    }

    /** The size of the board and where its scales lie. */
    static String layout(SceneBoardBasic scene) {
        // Rows x cols, then row,col and kind for each occupied cell in hexagon-list order, e.g.
        // "7x5 0,0GREEN 1,1PINK 2,0BLUE"; equal strings mean equal boards.
        final StringBuilder text = new StringBuilder(scene.board.getRows() + "x" + scene.board.getCols());
        for (Hexagon hexagon : scene.board.getHexagonList()) {
            if (hexagon.isOccupied()) {
                text.append(' ').append(hexagon.getRow()).append(',').append(hexagon.getCol()).append(hexagon.getScaleKind());
            }
        }
        return text.toString();
    }

    @Test
    void practiceBoardIsPlayableAndItsVictoryBringsANewBoard() throws Exception {
        final SceneBoardPractice scene = (SceneBoardPractice) open("SceneBoardPractice");
        GdxTestApp.run(() -> {
            assertTrue(scene.board.getTarget().getGoals().size > 0);
            assertFalse(scene.board.isStalled());
            assertTrue(scene.board.getPlayChain().getCurrentSet() != ScaleKind.NONE);
            for (Hexagon hexagon : scene.board.getHexagonList()) {
                assertTrue(!hexagon.isOccupied() || hexagon.isVisible(), "a scale on a hidden cell");
            }
        });
        // Kept to check later that the next board is not the same one.
        final String firstBoard = GdxTestApp.call(() -> layout(scene));

        // The board reports its victory to the callback handler, which hands it to the scene.
        MenuProgram.waitFor("the start of play", () -> GdxTestApp.call(() -> scene.heroPowerEnabled));
        GdxTestApp.run(() -> scene.callbackHandler.handleRoundStart());
        // Read before OK is pressed; the next board is recognised by this count rising by exactly
        // one.
        final int count = GdxTestApp.call(() -> ((User) listener.hub.userManager.getActiveUser()).getPracticeCount());
        final Actor window = GdxTestApp.call(() -> scene.findActor3("winCompletion"));
        // Waiting for a scale of 1 means the window has finished opening, so the button's stage
        // position is final when click computes its centre.
        MenuProgram.waitFor("the victory window", () -> GdxTestApp.call(() -> window.isVisible() && window.getScaleX() == 1f));
        touch(GdxTestApp.call(() -> scene.findActor3("btnOKCompletion")));

        MenuProgram.waitFor("the next practice board", () -> GdxTestApp.call(() -> ((User) listener.hub.userManager.getActiveUser()).getPracticeCount()) == count + 1);
        listener.waitFor("SceneBoardPractice");
        GdxTestApp.frames(30);
        GdxTestApp.run(() -> {
            assertFalse(scene.board.isStalled());
            assertNotEquals(firstBoard, layout(scene));
        });
    }

    @Test
    void gravityPracticeDropsTheScalesAboveAClearedChain() throws Exception {
        final SceneBoardBasic scene = open("SceneBoardPracticeFalling");
        // Only the gravity handler makes scales fall into cleared cells.
        assertTrue(scene.callbackHandler instanceof BoardCallbackHandlerFall);
        MenuProgram.waitFor("the start of play", () -> GdxTestApp.call(() -> scene.heroPowerEnabled));

        // 7 rows by 5 columns, row 0 at the bottom; the feed gives RED, GREEN, BLUE.
        final BoardDescription description = BoardDescription.create();
        description.rows = 7;
        description.cols = 5;
        description.hidden = new PairSet();
        description.nonPlayable = new PairSet();
        description.restriction = new ScaleList();
        description.combination = Combination._3;
        description.target = new BoardTarget();
        description.target.addGoal(new GoalCollect(ScaleKind.ANY, 30));
        description.playChainDescription = new PlayChainDescription(
                PlayChainDescription.PlayChainType.PLAYCHAIN_3_FROM_4, PlayChainDescription.Feed.FCL_1);
        description.initialScaleSet = new ScaleList();
        description.initialScaleSet.add(1, 1, ScaleKind.RED);
        description.initialScaleSet.add(3, 1, ScaleKind.RED);
        description.initialScaleSet.add(5, 1, ScaleKind.PINK);
        // The four calls run as one task on the GL thread.
        GdxTestApp.run(() -> {
            scene.clearBoard();
            scene.board.load(description);
            scene.reloadBoard();
            scene.onEnter();
        });
        GdxTestApp.frames(10);

        // RED at (0,0) joins the two reds; GREEN and BLUE go up column 0.
        touchCell(scene, 0, 0);
        touchCell(scene, 2, 0);
        touchCell(scene, 4, 0);

        // The red chain goes; the pink above it and the green and blue of column 0 fall into its cells.
        final String expected = "7x5 0,0GREEN 1,1PINK 2,0BLUE";
        // Falling is animated, so the layout is polled for up to 30 seconds; the assertion then
        // reports the last layout seen.
        final long deadline = System.currentTimeMillis() + 30_000;
        // Trace: RED at 0,0 chains with 1,1 and 3,1, and all three clear. PINK falls from 5,1 to
        // 1,1, GREEN from 2,0 to 0,0 and BLUE from 4,0 to 2,0.
        String found = GdxTestApp.call(() -> layout(scene));
        while (!found.equals(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            found = GdxTestApp.call(() -> layout(scene));
        }
        assertEquals(expected, found);
    }

    @Test
    void tutorialOneTakesOnlyTheNumberedCellsInOrderAndLeadsToTheSecond() throws Exception {
        final SceneBoardTutorial scene = (SceneBoardTutorial) open("SceneBoardTutorial1_1");
        // The avatar talk window is closed first so that later touches reach the board.
        touch(GdxTestApp.call(() -> scene.findActor3("btnCloseWinAvatarTalk")));

        // A cell off the script is refused: nothing is placed.
        touch(GdxTestApp.call(() -> (Actor) scene.board.getHexagon(0, 0).getViews().first()));
        GdxTestApp.frames(30);
        GdxTestApp.run(() -> {
            assertFalse(scene.board.getHexagon(0, 0).isOccupied());
            // A cursor still at 0 shows that no scale of the queue was used.
            assertEquals(0, scene.board.getPlayChain().cursor);
        });

        for (int i = 0; i < scene.cellPositions.size; i++) {
            final int row = scene.cellPositions.get(i).getFirst();
            final int col = scene.cellPositions.get(i).getSecond();
            touchCell(scene, row, col);
            // Every third cell ends a play: i = 5 gives plays = 2. The cursor is expected back at
            // 0 after each play except the fourth, whose cursor is not checked.
            if (i % 3 == 2) {
                final int plays = i / 3 + 1;
                MenuProgram.waitFor("play " + plays, () -> GdxTestApp.call(() -> scene.board.getStatistics().first == plays
                        && (plays == 4 || scene.board.getPlayChain().cursor == 0)));
            }
        }
        // Finishing the script leads the program to the second tutorial scene.
        listener.waitFor("SceneBoardTutorial1_2");
    }
}

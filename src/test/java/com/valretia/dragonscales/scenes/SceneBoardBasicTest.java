/*
 * Plays one level through a single shared program, player and SceneBoard1, all opened once in
 * @BeforeAll. The @Order numbers make each test build on what the last one left: the reloaded
 * board, the coins set for the powers, and then the chains that end in victory. Board and widget
 * state is read or changed inside GdxTestApp.run or call, while the test thread sleeps and polls
 * against deadlines between clicks. bestPath searches depth-first over chains of adjacent playable
 * cells, one cell per scale still waiting, and keeps the path that scores best. play clicks that
 * path one cell at a time and searches again whenever the play chain's cursor moves in an
 * unexpected way.
 */
package com.valretia.dragonscales.scenes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.GdxTestApp;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.views.View;
import com.valretia.dragonscales.views.ViewHost;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.scenes.HeroPowerDeck.DeckPower;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * World 1 level 1 played in the running program on SceneBoard1, by clicking the board's cells as a
 * player does: the level comes from its file with its goals, a stalled board offers to read it
 * again, Prescience deals the next set for its coins, Improved Prescience takes a cell click and
 * charges nothing, the shell refuses a coins amount that is no number, chains fill the goals and
 * the score, and the victory saves the progress that opens level 2 and the balance that the board
 * showed plus the rewards.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SceneBoardBasicTest {

    @TempDir
    static Path home;
    /**
     * Static so that every ordered test works on the same running program and the same board
     * scene.
     */
    static MenuProgram program;
    static SceneBoardBasic scene;

    @BeforeAll
    static void openLevel1_1() throws InterruptedException {
        program = MenuProgram.start(home);
        GdxTestApp.run(() -> {
            program.hub.userManager.addUser("Tester");
            program.hub.userManager.activateUser("Tester");
            // Set before setScene so that SceneBoard1 opens on 1-1, which the first test checks.
            SceneBoardBasic.requestedLevel = new SceneBoardBasic.SceneBoardBasicRequestedLevel(1, 1);
            program.hub.mainScene.setScene("SceneBoard1");
        });
        scene = (SceneBoardBasic) program.waitFor("SceneBoard1");
    }

    /** Texts of the visible labels of the goals panel. */
    static Array<String> goalTexts() {
        return GdxTestApp.call(() -> {
            Array<String> texts = new Array<>();
            // A copy of the panel's children that doubles as a queue: children of each Group are
            // appended while the loop runs, so the walk covers the whole tree breadth-first
            // without changing the panel itself.
            Array<Actor> actors = new Array<>(scene.hudView.getChildren());
            for (int i = 0; i < actors.size; i++) {
                if (actors.get(i) instanceof Group)
                    actors.addAll(((Group) actors.get(i)).getChildren());
                // Only visible labels count, so goals that are still hidden while the panel slides
                // in are left out.
                if (actors.get(i) instanceof IKILabel && actors.get(i).isVisible())
                    texts.add(((IKILabel) actors.get(i)).getText().toString());
            }
            return texts;
        });
    }

    /** Waits until the goals panel shows the text (it slides in and fills as the scales land). */
    static void waitForGoalText(String text) throws InterruptedException {
        // Polls every 100 ms for up to 20 s. The final assert reads the panel again, so a failure
        // reports what was actually on screen.
        final long deadline = System.currentTimeMillis() + 20_000;
        while (!goalTexts().contains(text, false) && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        assertTrue(goalTexts().contains(text, false), "goals panel shows " + goalTexts() + ", not " + text);
    }

    @Test
    @Order(1)
    void theLevelComesFromItsFileWithItsGoals() throws InterruptedException {
        // The level file is read separately on the test thread. Matching its rows, columns and
        // goals against the scene confirms that the scene loaded this file.
        BoardDescription description = BoardDescription.read(new FileHandle("workingLevels/1-1"));
        GdxTestApp.run(() -> {
            assertEquals(1, scene.currentLevel.level);
            assertEquals(1, scene.currentLevel.stage);
            assertEquals(description.rows, scene.board.getRows());
            assertEquals(description.cols, scene.board.getCols());
            assertEquals(description.target.getGoals(), scene.board.getTarget().getGoals());
        });
        // The panel shows collected over total, so "0/12" means none of the 12 scales has been
        // collected yet.
        waitForGoalText("0/12");
    }

    @Test
    @Order(2)
    void aStalledBoardShowsItsWindowAndOkReloadsTheLevel() throws InterruptedException {
        // The window is looked up once, so the same actor is checked before and after the reload.
        final Actor window = GdxTestApp.call(() -> scene.getActor("winStalled"));
        GdxTestApp.run(() -> {
            // Every existing free cell gets a red scale; positions with no hexagon are skipped
            // because getHexagon gives null there.
            for (int row = 0; row < scene.board.getRows(); row++)
                for (int col = 0; col < scene.board.getCols(); col++)
                    if (scene.board.getHexagon(row, col) != null && !scene.board.getHexagon(row, col).isOccupied())
                        scene.board.getHexagon(row, col).setScaleKind(ScaleKind.RED);
            // The check that ends each play finds no free cell left.
            scene.board.update();
        });
        final long deadline = System.currentTimeMillis() + 20_000;
        while (!GdxTestApp.call(window::isVisible) && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        assertTrue(GdxTestApp.call(window::isVisible), "the stalled window shows");
        // A second's pause before the click and two after it let the window's showing and the
        // reload run before the state is checked.
        Thread.sleep(1000);
        MenuProgram.click(GdxTestApp.call(() -> scene.getActor("btnOKStalled")));
        Thread.sleep(2000);
        GdxTestApp.run(() -> {
            assertTrue(!window.isVisible());
            assertTrue(!scene.board.isStalled(), "the level is read again with its free cells");
        });
        // After the reload the goals panel returns to 0/12.
        waitForGoalText("0/12");
    }

    @Test
    @Order(3)
    void prescienceDiscardsTheSetAndDealsTheNextForItsCoins() throws Exception {
        // A one-element array so that the anonymous watcher can count into it.
        final int[] dealt = {0};
        final View<BoardModel.BoardEvent> watcher = new View<BoardModel.BoardEvent>() {
            public void onDetached() { }
            public void onAttached(ViewHost<BoardModel.BoardEvent> host) { }
            public void onNotify(BoardModel.BoardEvent action, Object... arguments) {
                // Only GENERATE events are counted; the test expects exactly one deal.
                if (action == BoardModel.BoardEvent.GENERATE) dealt[0]++;
            }
        };
        // Waits until the hero powers are enabled, which means play has started.
        MenuProgram.waitFor("the start of play", () -> GdxTestApp.call(() -> scene.heroPowerEnabled));
        // The chain is fetched once so that the same model is attached to and detached from.
        final BoardModel chain = GdxTestApp.call(() -> scene.board.getPlayChain());
        GdxTestApp.run(() -> {
            final User user = (User) program.hub.userManager.getActiveUser();
            // The balance is set to 100. The lifetime total is fixed at -80, and the victory test
            // counts its earnings on top of that figure.
            user.assignHeroPower(DeckPower.Prescience.ordinal());
            user.setCoins(100);
            // A lifetime total left below zero by an earlier release.
            user.fixTotalCoins(-80);
            // The powers bar shows the owned powers that the balance pays for.
            scene.heroPowerDeck.refreshPowers();
            chain.attachView(watcher);
        });
        MenuProgram.click(GdxTestApp.call(() -> scene.getActor("btnPowerPrescience")));
        GdxTestApp.run(() -> {
            // The watcher is detached before the asserts, so a failing assert does not leave it
            // attached.
            chain.detachView(watcher);
            assertEquals(1, dealt[0], "a new set is dealt once");
            // The new set is dealt from its first slot.
            assertEquals(0, chain.cursor);
            // The balance was 100 before the click and "x 0" after it, so the deal charged all 100
            // coins.
            assertEquals("x 0", ((IKILabel) scene.getActor("lblCoinsTopBar")).getText().toString());
        });
    }

    @Test
    @Order(4)
    void improvedPrescienceTakesACellClickAndOkGivesTheBoardBackUncharged() throws Exception {
        GdxTestApp.run(() -> {
            final User user = (User) program.hub.userManager.getActiveUser();
            user.assignHeroPower(DeckPower.ImprovedPrescience.ordinal());
            // The balance is set to 400 and the top bar is refreshed to show it.
            user.setCoins(400);
            scene.boardUI.updateCoins();
        });
        // The powers bar is refreshed on every poll until the newly owned power's button is
        // visible.
        MenuProgram.waitFor("the power's button", () -> GdxTestApp.call(() -> {
            scene.heroPowerDeck.refreshPowers();
            return scene.getActor("btnPowerImprovedPrescience").isVisible();
        }));
        MenuProgram.click(GdxTestApp.call(() -> scene.getActor("btnPowerImprovedPrescience")));
        MenuProgram.waitFor("the board to take clicks", () -> GdxTestApp.call(scene.boardView::isTouchable));
        // Clicks the first cell of bestPath's path, which is a cell where a scale can be played,
        // through the cell's first view actor.
        MenuProgram.click(GdxTestApp.call(() -> (Actor) bestPath(scene.board).first().getViews().first()));
        MenuProgram.click(GdxTestApp.call(() -> scene.getActor("btnPowerConfirmOK")));
        GdxTestApp.run(() -> {
            // The balance is still 400, so confirming the power charged nothing.
            assertEquals(400, ((User) program.hub.userManager.getActiveUser()).getCoins());
            assertTrue(scene.boardView.isTouchable(), "the board takes clicks again");
        });
    }

    @Test
    @Order(5)
    void theShellRefusesACoinsAmountThatIsNoNumber() {
        GdxTestApp.run(() -> {
            // This depends on the 400 left by the previous test: the shell's coins command with a
            // non-number must leave that balance untouched.
            scene.levelCodeInput.execute("coins abc");
            assertEquals(400, ((User) program.hub.userManager.getActiveUser()).getCoins());
        });
    }

    @Test
    @Order(6)
    void aChainFillsTheGoalsAndTheScore() throws InterruptedException {
        // The score text is read before play, so any change afterwards shows that a chain scored.
        final String scoreBefore = GdxTestApp.call(() -> ((IKILabel) scene.getActor("lblScoreTopBar")).getText().toString());
        // Plays only until at least one scale has been collected.
        play(() -> scene.board.getTarget().getCollectedScales() > 0);
        final int collected = GdxTestApp.call(() -> scene.board.getTarget().getCollectedScales());
        // For example, with 3 scales collected the panel must show "3/12".
        waitForGoalText(collected + "/12");
        GdxTestApp.run(() -> {
            assertTrue(scene.levelStats.getBonus() > 0);
            assertTrue(!scoreBefore.equals(((IKILabel) scene.getActor("lblScoreTopBar")).getText().toString()));
        });
    }

    @Test
    @Order(7)
    void theVictorySavesTheProgressThatOpensTheNextLevel() throws Exception {
        // Plays on until the level's target is reached, which ends the level in victory.
        play(() -> scene.board.isTargetReached());
        // The victory window waits for its Continue button.
        final Actor ok = GdxTestApp.call(() -> scene.getActor("btnOKCompletion"));
        final long deadline = System.currentTimeMillis() + 30_000;
        while (!GdxTestApp.call(ok::ascendantsVisible) && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        Thread.sleep(1000);
        // substring(2) drops the "x " prefix of the top bar's coins text, so "x 150" becomes 150.
        final int shown = GdxTestApp.call(() -> Integer.parseInt(((IKILabel) scene.getActor("lblCoinsTopBar")).getText().toString().substring(2)));
        final int won = GdxTestApp.call(() -> Integer.parseInt(((IKILabel) scene.getActor("lblCoinsWon")).getText().toString()));
        final int score = GdxTestApp.call(scene.levelStats::getScore);
        MenuProgram.click(ok);
        // After 1-1 the cut-scene of world 1 follows.
        assertEquals("SceneCidi1", program.waitFor("SceneCidi1").getName2());
        final User user = (User) program.hub.userManager.getActiveUser();
        // For example, 150 shown and 30 won must give a saved balance of 180.
        assertEquals(shown + won, user.getCoins(), "the balance is what the board showed plus the rewards");
        // The lifetime total starts from the -80 set in the Prescience test and adds the coins won
        // and the score; the 100 spent on Prescience is not taken off it.
        assertEquals(-80 + won + score, user.getTotalCoins(), "the lifetime total counts what was earned");
        // Progress for world index 0 being 2 means level 2 of world 1 is open.
        assertEquals(2, user.getLevelProgress(0), "1-2 is open");
        // The requested level has moved on to 1-2.
        assertEquals(1, SceneBoardBasic.requestedLevel.worldNumber);
        assertEquals(2, SceneBoardBasic.requestedLevel.levelNumber);
        // The profile file keeps it: read back as the program reads it at start.
        String saved;
        // Walks the home directory for the first .iki file; try-with-resources closes the walk's
        // stream.
        try (var files = Files.walk(home)) {
            saved = Files.readString(files.filter(p -> p.toString().endsWith(".iki")).findFirst().get());
        }
        // Spaces are removed so that any spacing of the saved list still matches, with world 1's 2
        // as its first entry.
        assertTrue(saved.replace(" ", "").contains("progress:[2,"), saved);
    }

    /**
     * Plays as a player until the condition holds: cells for the scales still waiting are chosen
     * by {@link #bestPath} and clicked one by one, a second apart (a click on the dragon's talk
     * only closes it; the cell is clicked again).
     */
    static void play(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The path and the cursor it was computed for survive across loop turns; the starting
        // value of -1 forces a search on the first turn.
        final Array<Hexagon> path = new Array<>();
        final int[] expected = {-1};
        final long deadline = System.currentTimeMillis() + 240_000;
        while (!GdxTestApp.call(done::getAsBoolean)) {
            // The message is built only on failure. It reports the cursor, the path, the chain
            // lock count, whether the board takes touches, and the shown scene.
            assertTrue(System.currentTimeMillis() < deadline, () -> "not done in time: " + GdxTestApp.call(() -> "cursor "
                    + scene.board.getPlayChain().cursor + ", path " + path + ", chain lock "
                    + com.valretia.dragonscales3.scenes.controllers.FindChainEvaluatorLock.instance.lockCount + ", touch "
                    + scene.boardView.isTouchable() + ", shown " + program.shown()));
            final Hexagon next = GdxTestApp.call(() -> {
                BasicBoard board = scene.board;
                int cursor = board.getPlayChain().cursor;
                // The cursor moved exactly one step, so the last click placed the first cell's
                // scale and that cell is dropped. For example, path [a, b, c] at cursor 0 becomes
                // [b, c] at cursor 1.
                if (cursor == expected[0] + 1 && path.size > 0) {
                    path.removeIndex(0);
                    expected[0] = cursor;
                } else if (cursor != expected[0] || path.size == 0) {
                    path.clear();
                    path.addAll(bestPath(board));
                    expected[0] = cursor;
                }
                // A cell is returned only when it can take a scale and the board takes touches;
                // otherwise the loop just waits.
                return path.size > 0 && board.canPlayHere(path.first()) && scene.boardView.isTouchable() ? path.first() : null;
            });
            if (next != null) {
                MenuProgram.click((Actor) next.getViews().first());
                Thread.sleep(1000);
            }
            Thread.sleep(100);
        }
    }

    /**
     * The path of cells for the scales still waiting to be placed that leaves the most scales in
     * groups long enough to form chains.
     */
    static Array<Hexagon> bestPath(BasicBoard board) {
        Array<Hexagon> best = new Array<>();
        // A one-element array so that the recursive search can raise it. It starts at -1 so that
        // even a path scoring 0 is kept.
        int[] bestScore = {-1};
        for (int row = 0; row < board.getRows(); row++)
            for (int col = 0; col < board.getCols(); col++) {
                Hexagon start = board.getHexagon(row, col);
                // Every cell where a scale can be played is tried as the start of a path.
                if (start != null && board.canPlayHere(start))
                    search(board, new Array<>(new Hexagon[] {start}), best, bestScore);
            }
        return best;
    }

    private static void search(BasicBoard board, Array<Hexagon> path, Array<Hexagon> best, int[] bestScore) {
        BoardModel chain = board.getPlayChain();
        // A path is complete when it has one cell per remaining slot. For example, with 3 slots
        // and the cursor at 1, a complete path has 2 cells.
        if (path.size == chain.getSlotCount() - chain.cursor) {
            ObjectMap<Hexagon, ScaleKind> placed = new ObjectMap<>();
            // The i-th cell of the path gets the scale at cursor + i, which is the order in which
            // play clicks them.
            for (int i = 0; i < path.size; i++)
                placed.put(path.get(i), chain.getSet(chain.cursor + i));
            int score = 0;
            Array<Hexagon> counted = new Array<>();
            for (Hexagon hex : path) {
                Array<Hexagon> group = new Array<>(new Hexagon[] {hex});
                // Flood fill from the path cell over neighbours whose kind, either the planned one
                // or the one already on the board, matches that cell's planned kind.
                for (int i = 0; i < group.size; i++)
                    for (Hexagon n : neighbours(board, group.get(i)))
                        if (!group.contains(n, true) && kind(n, placed) == placed.get(hex))
                            group.add(n);
                // Groups at least as long as the board's combination score their size. The counted
                // list keeps a group reached from several path cells from being scored twice.
                if (group.size >= board.getCombination().length && !counted.contains(hex, true)) {
                    score += group.size;
                    counted.addAll(group);
                }
            }
            // The comparison is strict, so on a tie the first path found is kept.
            if (score > bestScore[0]) {
                bestScore[0] = score;
                best.clear();
                best.addAll(path);
            }
            return;
        }
        // Extends the path only to adjacent playable cells not already in it. pop restores the
        // path before the next neighbour is tried.
        for (Hexagon n : neighbours(board, path.peek()))
            if (BasicBoard.isPlayable(n) && !path.contains(n, true)) {
                path.add(n);
                search(board, path, best, bestScore);
                path.pop();
            }
    }

    private static ScaleKind kind(Hexagon hex, ObjectMap<Hexagon, ScaleKind> placed) {
        // A scale planned for the path takes precedence over the cell's current kind.
        return placed.containsKey(hex) ? placed.get(hex) : hex.getScaleKind();
    }

    private static Array<Hexagon> neighbours(BasicBoard board, Hexagon hex) {
        // A hexagon has six neighbours. fillNeighbors writes their coordinates, and positions
        // where getHexagon gives null are left out.
        int[] rows = new int[6];
        int[] cols = new int[6];
        BasicBoard.fillNeighbors(hex, rows, cols);
        Array<Hexagon> found = new Array<>();
        for (int i = 0; i < 6; i++)
            if (board.getHexagon(rows[i], cols[i]) != null)
                found.add(board.getHexagon(rows[i], cols[i]));
        return found;
    }
}

/*
 * Decides what follows a won board, after saving the player's progress. Every call stores the next
 * stage. When the world's last stage is done, it also marks the world cleared, opens the next
 * world and notes whether this was the first clear. It then looks up a pending cidi scene by world
 * and stage in an ordered table. If none is pending, it continues the board, plays the ending, or
 * goes to world completion or level selection, with a hero power award first for worlds that grant
 * one.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.SceneAwardPower;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.SceneCidiNew;
import com.valretia.dragonscales.scenes.SceneWorldComplete;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.Pair;

import java.util.Iterator;

public class SequenceNextScene extends Sequence {
  /**
   * Worlds whose completion grants a hero power. Insertion order matters: a power's position plus
   * one is the number passed to hasHeroPower and assignHeroPower, so ImprovedPrescience is 1,
   * DragonSlayer 2, Ray 3, and so on.
   */
  static final ArrayMap<Integer,BoardItem> heroPowerByLevel = new ArrayMap<>();
  /**
   * Cidi scenes keyed by (world, stage). An entry's position is the number compared with the
   * user's last shown cidi and handed to SceneCidiNew, so inserting or reordering entries
   * renumbers every later scene.
   */
  static final ArrayMap<Pair<Integer,Integer>,String> cidiSceneByLevel = new ArrayMap<>();

  static {
    heroPowerByLevel.put(2,  BoardItem.ImprovedPrescience);
    heroPowerByLevel.put(1,  BoardItem.DragonSlayer);
    heroPowerByLevel.put(4,  BoardItem.Ray);
    heroPowerByLevel.put(8,  BoardItem.Berserk);
    heroPowerByLevel.put(6,  BoardItem.BanditBlade);
    heroPowerByLevel.put(10, BoardItem.Confusion);

    cidiSceneByLevel.put(new Pair<>(1, 1),  "SceneCidi1");
    cidiSceneByLevel.put(new Pair<>(1, 6),  "SceneCidi2");
    cidiSceneByLevel.put(new Pair<>(2, 7),  "SceneCidi3");
    cidiSceneByLevel.put(new Pair<>(3, 7),  "SceneCidi4");
    cidiSceneByLevel.put(new Pair<>(5, 1),  "SceneCidi5");
    cidiSceneByLevel.put(new Pair<>(7, 3),  "SceneCidi6");
    cidiSceneByLevel.put(new Pair<>(8, 5),  "SceneCidi7");
    cidiSceneByLevel.put(new Pair<>(8, 7),  "SceneCidi8");
    cidiSceneByLevel.put(new Pair<>(9, 5),  "SceneCidi9");
    cidiSceneByLevel.put(new Pair<>(12, 7), "SceneCidi10");

    cidiSceneByLevel.put(new Pair<>(13, 1), "SceneCidi11");
    cidiSceneByLevel.put(new Pair<>(13, 6), "SceneCidi12");
    cidiSceneByLevel.put(new Pair<>(14, 7), "SceneCidi13");
    cidiSceneByLevel.put(new Pair<>(15, 2), "SceneCidi14");
    cidiSceneByLevel.put(new Pair<>(16, 7), "SceneCidi15");
    cidiSceneByLevel.put(new Pair<>(17, 1), "SceneCidi16");
    cidiSceneByLevel.put(new Pair<>(17, 2), "SceneCidi17");
    cidiSceneByLevel.put(new Pair<>(17, 4), "SceneCidi18");
    cidiSceneByLevel.put(new Pair<>(19, 1), "SceneCidi19");
    cidiSceneByLevel.put(new Pair<>(19, 3), "SceneCidi20");
    cidiSceneByLevel.put(new Pair<>(19, 7), "SceneCidi21");
  }

  public SequenceNextScene(SceneBoardBasic scene) {
    super(scene);
  }

  /**
   * Scans the values for the same instance as the current world's power; values are distinct, so
   * this is the key's position. For example, world 4 maps to Ray at position 2. Returns 0 if
   * nothing matches.
   */
  private int indexOfHeroPower() {
    assert (heroPowerByLevel.containsKey(scene.currentLevel.level));

    BoardItem power = heroPowerByLevel.get(scene.currentLevel.level);
    for (int index = 0; index < heroPowerByLevel.size; ++index) {
      if (heroPowerByLevel.getValueAt(index) == power) {
        return index;
      }
    }

    return 0;
  }

  /**
   * Turns the power into its one-based number by finding its position, then asks the active user;
   * DragonSlayer at position 1 is checked as power 2.
   */
  private boolean isHeroPowerOwned(BoardItem power) {
    assert (heroPowerByLevel.containsValue(power, true));

    User player = (User)scene.getUserProfile().getActiveUser();
    int index = 0;
    while(index < heroPowerByLevel.size && heroPowerByLevel.getValueAt(index) != power) {
      index += 1;
    }
    assert (index < heroPowerByLevel.size);
    return player.hasHeroPower(index + 1);
  }

  @Override
  public final void execute() {
  }

  @Override
  public final void executeAfterDelay(Callback callback, float delaySeconds) {
    // nextStage() equals stage when the level is the last one of its world; that equality is
    // what marks a finished world below.
    int currentLevelNumber = scene.currentLevel.stage;
    int nextLevelNumber = scene.currentLevel.nextStage();

    final User player = (User)scene.getUserProfile().getActiveUser();
    // Publishes the stage about to be played for the board scene and stores the user's world and
    // stage zero-based.
    SceneBoardBasic.requestedLevel = new SceneBoardBasic.SceneBoardBasicRequestedLevel(scene.currentLevel.level, nextLevelNumber);
    player.setLevel(scene.currentLevel.level - 1);
    player.setSubLevel(nextLevelNumber - 1);

    boolean worldCompleted = false;
    if (currentLevelNumber != nextLevelNumber) {
      player.setProgress(scene.currentLevel.level - 1, nextLevelNumber - 1);
    } else {
      // Cleared state is read before progress changes so the change can be detected below. World
      // 20 tracks it per stage through boss defeat counts; other worlds use levelCleared.
      boolean bossDefeatedBefore;
      if (scene.currentLevel.level == 20) {
        bossDefeatedBefore = player.getBossDefeatCount(scene.currentLevel.stage - 1) > 0;
      } else {
        bossDefeatedBefore = player.levelCleared(scene.currentLevel.level - 1);
      }
      // Here nextLevelNumber equals stage, so this stores one past the last zero-based stage
      // index.
      player.setProgress(scene.currentLevel.level - 1, nextLevelNumber);
      // A later world that is not yet available is opened at stage 0; an available one keeps its
      // progress.
      if (scene.currentLevel.nextLevel() > scene.currentLevel.level) {
        if (!player.isAvailableLevel(scene.currentLevel.nextLevel())) {
          player.setProgress(scene.currentLevel.nextLevel() - 1, 0);
        }
      }
      if (scene.currentLevel.level == 20) {
        int bossIndex = scene.currentLevel.stage - 1;
        // Only a count of zero is raised to 1, so an existing count is kept.
        if (player.getBossDefeatCount(bossIndex) <= 0) {
          player.setBossDefeatCount(bossIndex, 1);
        }
      }

      boolean bossDefeatedAfter;
      if (scene.currentLevel.level == 20) {
        bossDefeatedAfter = player.getBossDefeatCount(scene.currentLevel.stage - 1) > 0;
      } else {
        bossDefeatedAfter = player.levelCleared(scene.currentLevel.level - 1);
      }
      // Only a first clear sets worldCompleted; replaying a finished world leaves it false.
      if (!bossDefeatedBefore && bossDefeatedAfter) {
        worldCompleted = true;
      }
    }
    // Saved before any scene is chosen, so every path below starts from stored progress.
    scene.getUserProfile().save();

    int currentWorld = scene.currentLevel.level;
    int bossIndex = scene.currentLevel.stage;
    int lastShownCidi = ((User)scene.getUserProfile().getActiveUser()).getLastCidiShown();
    int foundIndex = 0;
    // Entries are visited in table order, so foundIndex equals the position that getValueAt uses
    // below. The first entry matching this world and stage whose position exceeds lastShownCidi
    // wins. At world 1 stage 6, lastShownCidi 0 gives 1, while lastShownCidi 1 gives -1.
    Iterator<ObjectMap.Entry<Pair<Integer,Integer>,String>> iterator = cidiSceneByLevel.iterator();
    while (true) {
      if (!iterator.hasNext()) {
        // no pending cidi for this level
        foundIndex = -1;
        break;
      }
      ObjectMap.Entry<Pair<Integer,Integer>,String> entry = iterator.next();
      if ((entry.key.getFirst() == currentWorld) && (entry.key.getSecond() == bossIndex) && (lastShownCidi < foundIndex)) {
        break;
      }
      ++foundIndex;
    }
    if (foundIndex >= 0) {
      // there is a cidi to show
      String cidiSceneName = cidiSceneByLevel.getValueAt(foundIndex);
      assert (!cidiSceneName.equals(""));

      // SceneCidiNew reads these statics to record the cidi as shown and to know where to go next.
      SceneCidiNew.lastShownCidi = foundIndex;
      SceneCidiNew.recordShown = true;
      // Mid-world, this world's board scene reopens, and requestedLevel already holds the stage.
      // After a finished world, play returns to level selection, so the world-complete and award
      // scenes are not reached on this path.
      if (currentLevelNumber != nextLevelNumber) {
        SceneCidiNew.nextScene = String.format("SceneBoard%d", scene.currentLevel.level);
      } else {
        assert (!worldCompleted);
        SceneCidiNew.nextScene = "SceneLevelSelection";
      }
      scene.getSceneHolder().setScene(cidiSceneName);
    }
    else {
      // With no cidi pending, mid-world play loads the next stage in place without switching
      // scenes.
      if (currentLevelNumber != nextLevelNumber) {
        // continue the level
        scene.operations.loadBoard(scene.currentLevel.level, nextLevelNumber);
      } else {
        // Stage 5 of world 20 goes to the ending instead of any world-complete or award scene.
        if ((scene.currentLevel.level == 20) && (scene.currentLevel.stage == 5)) {
          scene.getSceneHolder().setScene("SceneEnding");
        } else {
          String nextSceneName;
          if (worldCompleted) {
            SceneWorldComplete.currentWorld = scene.currentLevel.level;
            SceneWorldComplete.bossIndex = scene.currentLevel.stage;
            nextSceneName = "SceneWorldComplete";
          } else {
            nextSceneName = "SceneLevelSelection";
          }

          currentLevelNumber = scene.currentLevel.stage;
          nextLevelNumber = scene.currentLevel.nextStage();
          assert (currentLevelNumber == nextLevelNumber);

          // A power is awarded only when the table lists one for this world and the user lacks it.
          // Finishing world 8 without Berserk assigns power 4 and shows SceneAwardPower, which
          // then moves on to nextSceneName.
          boolean addedHeroPower = heroPowerByLevel.containsKey(scene.currentLevel.level);
          if (addedHeroPower) {
            addedHeroPower = !isHeroPowerOwned(heroPowerByLevel.get(scene.currentLevel.level));
          }
          if (!addedHeroPower) {
            scene.getSceneHolder().setScene(nextSceneName);
          } else {
            int heroPowerIndex = indexOfHeroPower();
            SceneAwardPower.setNextScene(nextSceneName);
            SceneAwardPower.setPowerIndex(heroPowerIndex);
            player.assignHeroPower(heroPowerIndex + 1);
            // Saved again because the power was assigned after the earlier save.
            scene.getUserProfile().save();
            scene.getSceneHolder().setScene("SceneAwardPower");
          }
        }
      }
    }
  }
}

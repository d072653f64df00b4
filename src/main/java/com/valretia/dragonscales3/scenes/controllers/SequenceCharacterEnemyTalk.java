/*
 * Decides whether a boss talk plays on the current level and shows it with that boss's talk image.
 * A static table maps a (chapter, level) pair, read from currentLevel.level and
 * currentLevel.stage, to a Dialog holding a message id and a boss index. tryTrigger stores the
 * message in dialogueText and, unless that boss or the level check rules it out, records the boss
 * in currentBossIndex and runs the enemytalk sequence. executeThen and hideBossTalk both read that
 * static index, so they act on the boss chosen by the last successful trigger.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.Pair;
import com.valretia.osiki.typewriter.TypingLabel;

public class SequenceCharacterEnemyTalk extends SequenceCharacterTalk
{
    static public String dialogueText = "";

    /**
     * Set only by tryTrigger, and starts at 0, so the first boss image is used before any trigger.
     */
    private static int currentBossIndex = 0;

    static final String[] bossTalkImageNames = {
            "imgBoss0Talk",
            "imgBoss1Talk",
            "imgBoss2Talk",
            "imgBoss3Talk",
            "imgBoss4Talk",
    };

    /**
     * Pairs a message id with a boss index. NONE is a sentinel compared by identity, so only
     * lookupDialog's own return of it counts as no entry.
     */
    static class Dialog {
        static final Dialog NONE = new Dialog(-1, -1);

        int textId;
        int bossIndex;

        private Dialog(int t, int b) {
            textId = t;
            bossIndex = b;
        }

        public static Dialog of(int t, int b) {
            return new Dialog(t, b);
        }
    }

    static ArrayMap<Pair<Integer, Integer>, Dialog> dialogues = new ArrayMap<>();

    static {
        registerDialog(1, 3, Dialog.of(260, 1));

        registerDialog(2, 1, Dialog.of(261, 2));
        registerDialog(2, 5, Dialog.of(262, 2));

        registerDialog(3, 4, Dialog.of(263, 1));
        registerDialog(3, 6, Dialog.of(264, 2));

        // These three levels share the same message with boss 0.
        registerDialog(4, 2, Dialog.of(279, 0));
        registerDialog(4, 7, Dialog.of(279, 0));
        registerDialog(4, 8, Dialog.of(279, 0));

        registerDialog(5, 2, Dialog.of(266, 3));

        registerDialog(6, 3, Dialog.of(265, 2));

        registerDialog(9, 7, Dialog.of(269, 2));

        registerDialog(10, 4, Dialog.of(271, 2));
        registerDialog(10, 7, Dialog.of(267, 3));

        registerDialog(11, 2, Dialog.of(272, 2));

        registerDialog(12, 3, Dialog.of(273, 2));
        registerDialog(12, 4, Dialog.of(268, 3));

        registerDialog(13, 1, Dialog.of(270, 3));
        registerDialog(13, 5, Dialog.of(274, 3));

        registerDialog(14, 5, Dialog.of(275, 3));


        registerDialog(16, 5, Dialog.of(276, 4));

        registerDialog(18, 2, Dialog.of(277, 4));

        registerDialog(19, 4, Dialog.of(278, 4));
    }

    /**
     * Scans every entry, comparing both numbers of the pair, and returns NONE when nothing
     * matches.
     */
    private static Dialog lookupDialog(Pair<Integer, Integer> key) {
        for (ObjectMap.Entry<Pair<Integer, Integer>, Dialog> entry : dialogues) {
            if (entry.key.getFirst() == key.getFirst() && entry.key.getSecond() == key.getSecond()) {
                return entry.value;
            }
        }
        return Dialog.NONE;
    }

    private static void registerDialog(int chapter, int level, Dialog dialog) {
        Pair<Integer, Integer> key = new Pair<>(chapter, level);
        // With assertions on, a second entry for the same pair fails here.
        assert( lookupDialog(key) == Dialog.NONE );
        dialogues.put(key, dialog);
    }

    public static void tryTrigger(SceneBoardBasic boardScene) {
        String text;
        int chapter = boardScene.currentLevel.level;
        int level = boardScene.currentLevel.stage;

        Dialog dialog = lookupDialog(new Pair<>(chapter, level));
        if (dialog != Dialog.NONE) {
            // A negative id gives empty text, which stops the trigger below.
            if (dialog.textId < 0) {
                text = "";
            } else {
                text = MessageBase.getMessage(dialog.textId);
            }
            // Stored before the checks, so it holds the looked-up text even when the talk is
            // skipped.
            dialogueText = text;
            if (!text.equals("")) {
                User user = (User) boardScene.getUserProfile().getActiveUser();
                final int bossIndex = dialog.bossIndex;
                // The talk is skipped once its boss has been defeated; for chapter 3 level 6 that
                // is boss 2.
                if (user.getBossDefeatCount(bossIndex) > 0) {
                    return;
                }
                int checkChapter = boardScene.currentLevel.level;
                int checkLevel = boardScene.currentLevel.stage;

                // Uses the same progress check as the dragon talk: chapter 20 tests the boss at
                // stage - 1, and other chapters skip when progress at chapter - 1 exceeds the
                // level.
                if (checkChapter == 20) {
                    if (user.getBossDefeatCount(checkLevel - 1) > 0) {
                        return;
                    }
                } else if (user.getLevelProgress(checkChapter - 1) > checkLevel) {
                    return;
                }
                // Recorded only when the talk will run, so executeThen and hideBossTalk use this
                // boss.
                currentBossIndex = bossIndex;
                boardScene.operations.runSequence("enemytalk");
            }
        }
    }

    public static void hideBossTalk(SceneBoardBasic scene) {
        // The name is built the same way as in executeThen, so the image hidden is the one last
        // shown.
        final IKIImage bossTalk = (IKIImage)scene.getActor(String.format("imgBoss%dTalk", currentBossIndex));
        bossTalk.clearActions();
        bossTalk.setVisible(false);

        IKIImage cloud = (IKIImage)scene.getActor("imgCharacterTalkCloudFlip");
        IKIParticles revealParticles = (IKIParticles)scene.getActor("particles_char_reveal");
        TypingLabel label = (TypingLabel) scene.findActorByName("lblEnemyTalkTypewritter");
        // Only the label lookup is null-checked; the cloud and the particles are expected to
        // exist.
        if (label != null) {
            label.clearActions();
            label.setVisible(false);
        }
        cloud.clearActions();
        revealParticles.clearActions();
        cloud.setVisible(false);
        revealParticles.setVisible(false);
    }

    public SequenceCharacterEnemyTalk(final SceneBoardBasic scene) {
        super(scene, bossTalkImageNames[0], "imgCharacterTalkCloudFlip", "lblEnemyTalkTypewritter");
    }

    @Override
    public final void executeThen(final Callback callback) {
        int bossIndex = currentBossIndex;
        String name = String.format("imgBoss%dTalk", bossIndex);
        // The inherited cloudImage field is pointed at the current boss's talk image before the
        // talk is shown.
        cloudImage = (IKIImage) scene.getActor(name);
        // Positions and offsets are design values passed through SceneScaling, while 10.5 is
        // passed unscaled.
        showTalkAt(dialogueText,
                SceneScaling.scaleX(1720.0f),
                SceneScaling.scaleY(580.0f),
                10.5f,
                SceneScaling.scaleX(-450.0f),
                SceneScaling.scaleX(4.0f),
                SceneScaling.scaleY(12.0f));
    }
}

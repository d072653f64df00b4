/*
 * Decides whether the dragon talk plays on the current level and holds its text. A static table
 * filled at class load maps a (chapter, level) pair to a message id. tryTrigger reads the pair
 * from currentLevel.level and currentLevel.stage, fetches the message and stores it in
 * dragonTalkText. When that text is non-empty, the user has dragon talk available and the level
 * passes a progress check, tryTrigger runs the dragontalk sequence, whose executeThen shows the
 * stored text.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.Pair;

public class SequenceCharacterDragonTalk extends SequenceCharacterTalk {
    static public String dragonTalkText = "";
    /**
     * Keys are fresh Pair objects, so lookups go through lookupDialogueId, which compares both
     * numbers instead of relying on key equality.
     */
    static ArrayMap<Pair<Integer,Integer>, Integer> dialogueIds = new ArrayMap<>();

    static {
        registerDialogueId( 1, 1, 200);
        registerDialogueId( 1, 2, 206);
        registerDialogueId( 1, 3, 207);
        registerDialogueId( 1, 4, 201);
        registerDialogueId( 1, 5, 202);
        registerDialogueId( 1, 6, 203);
        registerDialogueId( 1, 7, 204);
        registerDialogueId( 1, 8, 205);
        registerDialogueId( 2, 1, 208);
        registerDialogueId( 2, 2, 209);
        registerDialogueId( 2, 4, 210);
        registerDialogueId( 2, 5, 211);
        registerDialogueId( 2, 7, 212);
        registerDialogueId( 2, 8, 213);
        registerDialogueId( 3, 1, 214);
        registerDialogueId( 3, 2, 215);
        registerDialogueId( 3, 3, 216);
        registerDialogueId( 3, 5, 217);
        registerDialogueId( 3, 6, 218);
        registerDialogueId( 3, 7, 219);
        registerDialogueId( 4, 1, 252);
        registerDialogueId( 4, 2, 256);
        registerDialogueId( 4, 4, 253);
        registerDialogueId( 4, 6, 222);
        registerDialogueId(20, 1, 251);
        registerDialogueId( 5, 1, 224);
        registerDialogueId( 5, 2, 220);
        registerDialogueId( 5, 5, 225);
        registerDialogueId( 6, 1, 226);
        registerDialogueId( 6, 4, 227);
        registerDialogueId( 6, 7, 228);
        registerDialogueId( 7, 1, 229);
        registerDialogueId( 7, 7, 230);
        registerDialogueId( 8, 1, 231);
        registerDialogueId( 8, 6, 221);
        registerDialogueId( 8, 7, 232);
        registerDialogueId(20, 2, 223);
        registerDialogueId( 9, 1, 234);
        registerDialogueId( 9, 5, 235);
        registerDialogueId(10, 1, 236);
        registerDialogueId(11, 1, 237);
        registerDialogueId(11, 2, 238);
        registerDialogueId(12, 1, 239);
        registerDialogueId(12, 2, 240);
        registerDialogueId(12, 8, 241);
        registerDialogueId(20, 3, 233);
        registerDialogueId(13, 1, 242);
        registerDialogueId(13, 2, 254);
        registerDialogueId(13, 6, 243);
        registerDialogueId(14, 1, 244);
        registerDialogueId(14, 3, 255);
        registerDialogueId(14, 5, 245);
        registerDialogueId(20, 4, 246);
        registerDialogueId(15, 1, 247);
        registerDialogueId(15, 7, 248);
        registerDialogueId(16, 1, 249);
        registerDialogueId(16, 7, 250);
    }

    /**
     * Scans every entry in turn and returns -1 when the pair has no entry.
     */
    private static int lookupDialogueId(Pair<Integer, Integer> key) {
        for (ObjectMap.Entry<Pair<Integer, Integer>, Integer> entry : dialogueIds) {
            if (entry.key.getFirst() == key.getFirst() && entry.key.getSecond() == key.getSecond()) {
                return entry.value;
            }
        }
        return -1;
    }

    private static void registerDialogueId(int chapter, int level, int id) {
        Pair<Integer, Integer> key = new Pair<>(chapter, level);
        // With assertions on, registering the same pair twice fails here.
        assert( lookupDialogueId(key) == -1 );
        dialogueIds.put(key, Integer.valueOf(id));
    }

    public static void tryTrigger(SceneBoardBasic boardScene) {
        String text;
        int chapter = boardScene.currentLevel.level;
        int level = boardScene.currentLevel.stage;
        // For level 2 and stage 4 the lookup gives 210, while level 2 stage 3 has no entry and
        // gives -1.
        int textId = lookupDialogueId(new Pair<>(chapter, level));
        if (textId >= 0) {
            text = MessageBase.getMessage(textId);
        } else {
            text = "";
        }
        // The text is stored even when empty, so a level without dialogue clears any text left by
        // an earlier level.
        dragonTalkText = text;
        if (!text.equals("")) {
            User user = (User) boardScene.getUserProfile().getActiveUser();
            if (user.isDragonTalkAvailable()) {
                int checkChapter = boardScene.currentLevel.level;
                int checkLevel = boardScene.currentLevel.stage;

                // Chapter 20 is skipped once the boss at index stage - 1 is defeated, so stage 3
                // checks getBossDefeatCount(2). Other chapters are skipped when progress at index
                // chapter - 1 exceeds the level: for chapter 3 level 5, progress 6 skips and
                // progress 5 still plays.
                if (checkChapter == 20) {
                    if (user.getBossDefeatCount(checkLevel - 1) > 0) {
                        return;
                    }
                } else if (user.getLevelProgress(checkChapter - 1) > checkLevel) {
                    return;
                }
                // The sequence is started by name through the scene's operations.
                boardScene.operations.runSequence("dragontalk");
            }
        }
    }

    public SequenceCharacterDragonTalk(SceneBoardBasic boardScene, String str) {
        super(boardScene, str);
    }

    @Override
    public final void executeThen(Callback callback) {
        // Shows the text stored by the last tryTrigger at 90, 240 in design units, scaled to the
        // screen.
        showTalk(dragonTalkText,
                SceneScaling.scaleX(90.0f),
                SceneScaling.scaleY(240.0f));
    }
}

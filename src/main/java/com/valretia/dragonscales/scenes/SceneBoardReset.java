/*
 * Tracks the level and sublevel the player is heading to, and on render moves the main scene on to
 * the matching scene. Both values live in static fields, so every instance shares them. The
 * constructor seeds them from the active user's saved progress. The static step methods move them
 * and keep them in range. Render picks a presentation screen, one of two battle scenes, or the
 * prepared level scene.
 */
package com.valretia.dragonscales.scenes;

import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.LevelCards;
import com.valretia.dragonscales.User;
import com.valretia.osiki.app.IKIApplicationListener;

public class SceneBoardReset extends StageScene {
    private static int currentLevel = 1;
    private static int currentSubLevel = 1;

    public SceneBoardReset(String id, IKIApplicationListener appContext) {
        super(id, appContext);
        User user = (User)hub.userManager.getActiveUser();
        if (user != null) {
            // The user stores values one lower than the ones kept here. A user at level 2,
            // sublevel 0 starts at level 3, sublevel 1. With no active user, the static values
            // from before stay as they are.
            currentLevel = user.getLevel() + 1;
            currentSubLevel = user.getSubLevel() + 1;
        }
    }

    public static int getCurrentLevel() {
        return currentLevel;
    }
    public static void setCurrentLevel(int level) {
        currentLevel = level;
    }

    public static int getCurrentSubLevel() {
        return currentSubLevel;
    }
    public static void setCurrentSubLevel(int level) {
        currentSubLevel = level;
    }

    public static void addButtonSounds() {
        currentLevel++;
        // The level is capped at the card total. The sublevel is clamped afterwards because its
        // upper bound depends on the new level.
        if (currentLevel > LevelCards.getCardTotal())
            currentLevel = LevelCards.getCardTotal();
        clampSubLevel();
    }

    public static void activateInput() {
        --currentLevel ;
        // The level never drops below 1. The sublevel is then clamped against the bound for the
        // lower level.
        if (currentLevel <= 0)
            currentLevel = 1;

        clampSubLevel();
    }

    public static void nextSubLevel() {
        currentSubLevel++;
        // The upper bound is the value LevelCards.getPreviousCardId gives for the current level,
        // the same bound that clampSubLevel uses.
        if (currentSubLevel > LevelCards.getPreviousCardId(currentLevel))
            currentSubLevel = LevelCards.getPreviousCardId(currentLevel);
    }

    public static void previousSubLevel() {
        currentSubLevel--;
        if (currentSubLevel <= 0)
            currentSubLevel  = 1;
    }

    private static void clampSubLevel() {
        // Keeps the sublevel between 1 and the current level's bound. For example, sublevel 5 on a
        // level whose bound is 3 becomes 3.
        currentSubLevel = User.clamp(currentSubLevel, 1, LevelCards.getPreviousCardId(currentLevel));
    }

    @Override
    public final boolean isReady() {
        reloadAssets();
        return true;
    }
    @Override
    public final void dispose2() {
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Once the main scene reports ready, nothing more happens here.
        if(hub.mainScene.isReady())
            return;

        User user = (User)hub.userManager.getActiveUser();
        boolean first_sub_level = 1 == currentSubLevel;
        // The presentation screen shows only on sublevel 1 of a level whose presentation the
        // active user has not yet seen.
        boolean showing_presentation_screen = first_sub_level && ( ! user.presentationAlreadyShown(currentLevel) );

        if(showing_presentation_screen){
            SceneLevelPresentation.setPresentation(currentLevel,LevelCards.getPlaceholderText());
            hub.mainScene.setScene("SceneLevelPresentation");
        } else if (LevelCards.getCardTotal() == currentLevel &&  LevelCards.getPreviousCardId(LevelCards.cardCount) == currentSubLevel ) {
            if( ((User) hub.userManager.getActiveUser()).isLilithDefeated() )
                hub.mainScene.setScene("SceneBoardBattleFinal");
            else
                hub.mainScene.setScene("SceneBoardBattleTutorial10");
        }else{
            // prepareLevel runs before getPlaceholderText is read as the name of the scene to
            // open.
            LevelCards.prepareLevel();
            hub.mainScene.setScene(LevelCards.getPlaceholderText());
        }

    }
}

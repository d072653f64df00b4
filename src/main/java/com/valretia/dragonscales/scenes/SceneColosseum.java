/*
 * Runs the colosseum menu scene, where the player picks rivals from a grid of portraits. dispose2
 * builds one Character per ColosseumButtonDescription, sorts them by index and lays them out. Each
 * show (and the end of setup) refreshes which image every character displays from the active
 * User's progress. Clicking an available or defeated button selects that rival and reveals the
 * fight button. Fighting configures the shared static state of SceneColosseumBattle before
 * switching scenes, and battleEndCallback then chains to the next rival, the ending scene or back
 * here.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIImageButton;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.rival.BossType;
import com.valretia.dragonscales.scenes.extra.ColosseumButtonDescription;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;

public class SceneColosseum extends StageScene {
    
    public SceneColosseum(String id, IKIApplicationListener app) {
        super(id, app);
    }
    
    /**
     * Groups the five widgets that can stand for one rival slot, of which addButtonSounds shows at
     * most one. Also holds the slot's ordering index, its description message id and its battle
     * tag. The tag also picks the battle scene name.
     */
    public class Character implements Comparable {
        final IKIImage portrait;
        final IKIImage lockedImage;
        final IKIImageButton defeatedImage;
        final IKIImageButton availableButton;
        final IKIImage incognitoImage;
        
        final int index;
        final int messageId;
        final int battleTag;
        
        public Character (ColosseumButtonDescription description, IKIImage incognito) {
            // Each widget comes from the stage by the key named in the description, and the
            // asserts require all of them to exist.
            portrait = (IKIImage) getActor(description.selectKey);
            lockedImage = (IKIImage) getActor(description.lockKey);
            defeatedImage = (IKIImageButton) getActor(description.doneKey);
            availableButton = (IKIImageButton) getActor(description.readyKey);
            incognitoImage = incognito;
            
            assert portrait != null;
            assert lockedImage != null;
            assert defeatedImage != null;
            assert availableButton != null;
            assert incognito != null;
            
            portrait.setVisible(false);
            lockedImage.setVisible(false);
            defeatedImage.setVisible(false);
            availableButton.setVisible(false);
            incognitoImage.setVisible(false);
            
            index = description.level;
            // For example, index 0 reads message 48 and index 5 reads message 53.
            messageId = this.index + 48;
            battleTag = description.stars;
            
            // The click listener recovers the Character through the actor's user object, so both
            // clickable widgets share one listener instance.
            defeatedImage.setUserObject(this);
            availableButton.setUserObject(this);
            addListenerOnce(defeatedImage, characterClickListener);
            addListenerOnce(availableButton, characterClickListener);
        }
        
        public final boolean isUnlocked (User user) {
            // Slot 0 is always unlocked, and any other slot unlocks once the previous slot is
            // defeated. characters.get(index - 1) assumes the sorted array's positions match the
            // indices, with indices running 0, 1, 2 and so on.
            return this.index == 0 || characters.get(this.index - 1).isDefeated(user);
        }
        
        public final boolean isDefeated (User user) {
            return user.getBossDefeatCount(this.index) > 0;
        }

        @Override
        public int compareTo (Object o) {
            Character character = (Character) o;
            return this.index < character.index? -1 : ((this.index == character.index)? 0 : 1);
        }
    }

    /**
     * Sized to the number of descriptions and filled once in dispose2. After the sort, position i
     * holds the character with index i.
     */
    final Array<Character> characters = new Array<>(ColosseumButtonDescription.values().length);
    IKIImage vsImage = null;
    IKIImage claudineSelector = null;
    IKILabel rivalDescriptionLabel = null;
    Actor fightButton = null;
    Character selectedCharacter = null;

    // Show each character's button according to the user's progress
    private void addButtonSounds () {
        User user = (User) hub.userManager.getActiveUser();
        for (int i = 0; i < characters.size; i++) {
            Character character = characters.get(i);
            character.portrait.setVisible(false);
            character.lockedImage.setVisible(false);
            character.defeatedImage.setVisible(false);
            character.availableButton.setVisible(false);
            character.incognitoImage.setVisible(false);
            // A locked-boss flag takes precedence over progress, so such a slot shows the
            // incognito image even if the previous rival is beaten.
            if (user.hasLockedBoss(character.index)) {
                character.incognitoImage.setVisible(true);
            } else if (character.isUnlocked(user)) {
                if (character.isDefeated(user)) {
                    character.defeatedImage.setVisible(true);
                } else {
                    character.availableButton.setVisible(true);
                    // The bounce moves +20, -25, +10 and -5, netting zero, so the button ends
                    // where it started. The guard keeps repeated show calls from stacking
                    // sequences that would drift the button.
                    if (character.availableButton.getActions().size == 0) {
                        character.availableButton.addAction(
                            Actions.sequence(
                                Actions.delay(0.3f),
                                Actions.moveBy(0, 20, 0.2f), Actions.moveBy(0, -25, 0.2f), Actions.moveBy(0, 10, 0.2f), Actions.moveBy(0, -5, 0.1f)
                            )
                        );
                    }
                }
            } else {
                character.lockedImage.setVisible(true); // default
            }
        }
    }

    final ClickListener characterClickListener = new ClickListener() {
        @Override
        public void clicked (InputEvent event, float x, float y) {
            // activateInput runs first, so any previous selection's portrait is hidden before the
            // new one is shown. A click on an actor with no user object only clears the selection.
            Character character = (Character) event.getListenerActor().getUserObject();
            activateInput();
            if (character != null) {
                selectedCharacter = character;
                selectedCharacter.portrait.setPosition(vsImage.getX() + SceneScaling.scaleX(200), claudineSelector.getY());
                selectedCharacter.portrait.setVisible(true);
                rivalDescriptionLabel.setText(MessageBase.getMessage(selectedCharacter.messageId));
                fightButton.setVisible(true);
            }
        }
    };

    /**
     * Clears the current selection: hides its portrait, restores the default description message
     * and hides the fight button. It does nothing when nothing is selected.
     */
    private void activateInput () {
        if (selectedCharacter != null) {
            selectedCharacter.portrait.setVisible(false);
            selectedCharacter = null;
            rivalDescriptionLabel.setText(MessageBase.getMessage(47));
            fightButton.setVisible(false);
        }
    }

    final ClickListener fightClickListener = new ClickListener() {
        @Override
        public void clicked (InputEvent event, float x, float y) {
            assert selectedCharacter != null;
            Gdx.app.log("SceneColosseum", "Fight!");
            fightButton.setVisible(false);
            selectedCharacter.portrait.setVisible(false);
            rivalDescriptionLabel.setText("");
            startBattle();
        }
    };

    /**
     * Rival indices are 0-based, but the colosseum count, BossType id and battle level are
     * 1-based, hence index + 1 throughout. The asserts cap that at 18.
     */
    private void startBattle () {
        User user = (User) hub.userManager.getActiveUser();
        assert selectedCharacter.index + 1 > 0;
        assert selectedCharacter.index + 1 <= 18;
        user.setColosseumCount(selectedCharacter.index + 1);
        Gdx.app.log("SceneColosseum", "Battle VS " + selectedCharacter.portrait.getName());
        // configure must run before setScene, because the battle scene reads these statics while
        // it sets itself up.
        SceneColosseumBattle.configure(BossType.fromId(selectedCharacter.index + 1), selectedCharacter.index + 1, selectedCharacter.battleTag, battleEndCallback);
        hub.mainScene.setScene("SceneColosseumBattle" + selectedCharacter.battleTag);
    }

    /**
     * When a battle finishes, this chains straight to the next rival if that rival is unlocked and
     * not flagged locked. For example, after index 3 with 18 characters, it checks index 4. The
     * next rival counts as unlocked only once the current one has a defeat count above zero.
     */
    final Callback battleEndCallback = new Callback() {
        @Override
        public void run (Object param) {
            boolean doNextBattle = false;
            if (selectedCharacter.index + 1 < characters.size) {
                Character nextCharacter = characters.get(selectedCharacter.index + 1);
                User user = (User) hub.userManager.getActiveUser();
                doNextBattle = nextCharacter.isUnlocked(user) && !user.hasLockedBoss(nextCharacter.index);
            }
            if (doNextBattle) {
                assert selectedCharacter != null;
                assert characters.size > selectedCharacter.index + 1;
                selectedCharacter = characters.get(selectedCharacter.index + 1);
                startBattle();
            } else if (characters.peek().isDefeated((User) hub.userManager.getActiveUser())) {
                hub.mainScene.setScene("SceneColosseumEnding");
            } else {
                hub.mainScene.setScene("SceneColosseum");
            }
        }
    };

    // Set up widgets, listeners and characters
    @Override
    public final void dispose2 () {
        // Set up button listeners
        ((IKITextButton) getActor("btnMainMenu")).addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                activateInput();
                hub.mainScene.setScene("SceneModeSelect");
            }
        });
        
        ((IKITextButton) getActor("btnQuitGame")).addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                hub.mainScene.reset();
            }
        });
        
        IKIImage unknownPortrait = (IKIImage) getActor("selUnknown");
        unknownPortrait.setVisible(false);
        for (ColosseumButtonDescription description : ColosseumButtonDescription.values()) {
            IKIImage image;
            String name = "incognito_" + description.name();
            // An incognito image already on the stage is reused. Otherwise the unknown portrait is
            // cloned onto the default stage root and named, so a later setup finds it by name.
            image = (IKIImage) findActor2(name);
            if (image == null) {
                image = (IKIImage) unknownPortrait.cloneWidget(stages.get("default").stage.getRoot());
                image.setName(name);
            }
            characters.add(new Character(description, image));
        }
        // Sorting puts index i at position i, which isUnlocked and battleEndCallback rely on.
        characters.sort(); // sort by placement index
        
        // Adjust portraits and buttons
        float x = 285, y = 350;
        // Slots step 150 to the right from x 285. Positions 285 through 1485 give nine per row,
        // because the tenth step reaches 1635, exceeds 1485, and wraps to x 285 one row lower,
        // from y 350 to 200.
        for (Character character : characters) {
            character.portrait.setPosition(x, y);
            character.lockedImage.setPosition(x, y);
            character.defeatedImage.setPosition(x, y);
            character.availableButton.setPosition(x, y);
            character.incognitoImage.setPosition(x, y);
            x += 150;
            if (x > 1485) {
                y -= 150;
                x = 285;
            }
        }            
        addButtonSounds(); // user-dependent
        
        vsImage = (IKIImage) getActor("vs");
        claudineSelector = (IKIImage) getActor("selClaudine");
        
        rivalDescriptionLabel = (IKILabel) getActor("lblRivalDescription");
        rivalDescriptionLabel.setWidth(750);
        rivalDescriptionLabel.setAlign(Align.topLeft);
        rivalDescriptionLabel.setWrap(true);
        rivalDescriptionLabel.getStyle().font.getData().markupEnabled = true;
        rivalDescriptionLabel.getStyle().fontColor = Color.WHITE;
        rivalDescriptionLabel.setText(MessageBase.getMessage(47));
        
        fightButton = getActor("btnFight");
        fightButton.setVisible(false);
        addListenerOnce(fightButton, fightClickListener);
        
        IKILabel messageLabel = (IKILabel) getActor("lblTopBarText");
        messageLabel.autosize();
        // Centres the top bar text across a 1920-wide layout, so a preferred width of 400 gives x
        // 760.
        messageLabel.setPosition((1920 - messageLabel.getPrefWidth()) * 0.5f, SceneScaling.scaleY(1078));
    }
    
    @Override
    public void show () {
        super.show();
        
        // Clears any selection left from an earlier visit, then re-reads progress, since a battle
        // may have changed defeat counts or lock flags.
        activateInput();
        addButtonSounds();
        hub.soundController.stopAll();
        hub.musicController.play("MainMenu");
    }
}

/*
 * Shows a speech bubble made of a cloud image, an avatar image and a typewriter label. All three
 * appear after a delay, stay for seven seconds and fade out, and a one-shot particle burst and
 * sound play when the cloud appears. The constructors look up the actors by name through
 * initActors. Subclasses start a bubble with showTalk or showTalkAt, and a click on the cloud or
 * the avatar fades everything out early through one shared listener. The cloud's name is also kept
 * in a static field, so the static clearTalk can hide a bubble without an instance.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.typewriter.TypingLabel;

public class SequenceCharacterTalk extends Sequence {

    protected IKIImage              cloudImage;
    protected IKIParticles          revealParticles;
    protected IKIImage              avatarImage;
    protected IKILabel              avatarLabel;
    protected TypingLabel           typewriterLabel = null;

    /**
     * Static, so it is shared by every instance and holds the cloud name from the last initActors
     * call; the empty string means no instance has set it yet, which clearTalk checks before using
     * it.
     */
    protected static String          cloudImageName = "";

    public SequenceCharacterTalk(SceneBoardBasic scene, String name) {
        super(scene);
        // The single name argument becomes the avatar image name, while the cloud and the
        // typewriter use the default actor names.
        initActors(name, "imgCharacterTalkCloud", "lblAvatarTalkTypewritter");
    }

    public SequenceCharacterTalk(SceneBoardBasic scene, String cloudName, String avatarName, String typewritterName) {
        super(scene);
        initActors(cloudName, avatarName, typewritterName);
    }

    /**
     * The particles and the small avatar label are always looked up under fixed names; only the
     * cloud, avatar and typewriter names vary.
     */
    private void initActors(String cloudName, String avatarName, String typewritterName){
        cloudImage              = (IKIImage) findActor(cloudName);
        cloudImageName          = cloudName;
        revealParticles         = (IKIParticles) findActor("particles_char_reveal");
        avatarImage             = (IKIImage) findActor(avatarName);
        avatarLabel             = (IKILabel) findActor("lblAvatarTalkSmall");
        // The typewriter is looked up with findWidget, and a null result leads to creating a new
        // label and adding it to the default stage.
        Actor actor             = findWidget(typewritterName);
        if(actor == null){
            // The new label borrows the small avatar label's font, so avatarLabel must be assigned
            // before this point.
            typewriterLabel = new TypingLabel(avatarLabel.getStyle().font);
            typewriterLabel.setName(typewritterName);
            typewriterLabel.setPosition(SceneScaling.scaleX(900), SceneScaling.scaleY(420));
            typewriterLabel.setWidth(570f);
            typewriterLabel.setColor(Color.BLACK);
            scene.getStages().get("default").stage.addActor(typewriterLabel);
        }else{
            // With assertions disabled, an actor that is not a TypingLabel fails with a
            // ClassCastException at the cast on the next line instead.
            assert (actor instanceof TypingLabel);
            typewriterLabel = (TypingLabel) actor;
        }
        avatarLabel.setTouchable(Touchable.disabled);
    }

    /**
     * Hides the cloud named by the last initActors call, then the default-named cloud, particles
     * and typewriter; when both names are the same, one image is simply cleared twice.
     */
    public static void clearTalk(SceneBoardBasic scene){
        if(!cloudImageName.equals("")){
            IKIImage cloudImage                 = (IKIImage) scene.getActor(cloudImageName);
            cloudImage.clearActions();
            cloudImage.setVisible(false);
        }

        IKIImage cloudImage                 = (IKIImage) scene.getActor("imgCharacterTalkCloud");
        IKIParticles revealParticles        = (IKIParticles) scene.getActor("particles_char_reveal");
        // Only the typewriter lookup is null-checked, because no label may exist under the default
        // name.
        TypingLabel typewriter              = (TypingLabel) scene.findActorByName("lblAvatarTalkTypewritter");
        if(typewriter != null){
            typewriter.clearActions();
            typewriter.setVisible(false);
        }

        cloudImage.clearActions();
        revealParticles.clearActions();
        cloudImage.setVisible(false);
        revealParticles.setVisible(false);
    }

    /**
     * Both entry points are empty and final, so this sequence does its work only through showTalk
     * and showTalkAt.
     */
    @Override
    public final void execute() {}

    @Override
    public final void executeAfterDelay(Callback cb, float delay) {}

    static public class CharacterTalkListener extends ClickListener {}

    /**
     * A single instance goes on both the cloud and the avatar, so a click on either fades out all
     * three actors and hides the particles at once.
     */
    final InputListener talkClickListener = new CharacterTalkListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            revealParticles.setVisible(false);

            cloudImage.clearActions();
            // The parallel step lasts as long as its slower branch, so the cloud shrinks toward
            // 0.1 scale for 0.5 s while its fade ends after 0.2 s, and the hide runs at 0.5 s.
            cloudImage.addAction(Actions.sequence(
                    Actions.show(),
                    Actions.parallel(ScaleTo.scaleTo(0.1f, 0.1f, 0.5f, Interpolation.pow2Out),
                            Actions.fadeOut(0.2f)),
                    Actions.hide()
            ));

            avatarImage.clearActions();
            avatarImage.addAction(Actions.sequence(
                    Actions.show(),
                    Actions.fadeOut(0.2f),
                    Actions.hide()
            ));

            typewriterLabel.clearActions();
            typewriterLabel.addAction(Actions.sequence(
                    Actions.show(),
                    Actions.fadeOut(0.2f),
                    Actions.hide()
            ));
        }
    };

    /**
     * Uses a 3.5 s delay and no offsets.
     */
    protected final void showTalk(String text, float x, float y){
        showTalkAt(text, x, y, 3.5f, 0f, 0f, 0f);
    }

    /**
     * The cloud appears at delay and swings to full size over 0.5 s, while the avatar and the
     * label appear at delay + 0.5 s; all three then wait 7 s and fade for 1 s. With a delay of
     * 3.5, the cloud shows at 3.5 s, the avatar and the label at 4.0 s, all start fading at 11.0 s
     * and all are hidden at 12.0 s.
     */
    protected final void showTalkAt(String text, final float x, final float y,
                                    float delay, float avatarX, float labelX, float labelY){

        // Clearing first stops an earlier bubble's sequence, including its pending fade, from
        // running over the new one.
        cloudImage.clearActions();
        cloudImage.toFront();
        cloudImage.setPosition(x, y);
        cloudImage.addAction( Actions.sequence(
                Actions.hide(),
                Actions.delay(delay),
                ScaleTo.scaleTo(0.1f, 0.1f),
                Actions.alpha(1f),
                Actions.show(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        playSound("charReveal");
                        // Centres the burst on the cloud, using the x and y captured when the
                        // bubble was started.
                        revealParticles.setPosition(x + cloudImage.getWidth() * 0.5f, y + cloudImage.getHeight() * 0.5f);
                        revealParticles.setLoop(false);
                        revealParticles.setActive(true);
                        revealParticles.show();
                    }
                }),
                ScaleTo.scaleTo(1f, 1f, 0.5f, Interpolation.swingOut), Actions.delay(7f), Actions.fadeOut(1f),Actions.hide()
        ));

        avatarImage.clearActions();
        avatarImage.toFront();
        // The avatar sits on top of the cloud (y plus the cloud height) and is shifted sideways by
        // avatarX.
        avatarImage.setPosition(x + avatarX, cloudImage.getHeight() + y);
        avatarImage.addAction(Actions.sequence(
                Actions.hide(),
                Actions.delay(delay),
                Actions.delay(0.5f),
                Actions.alpha(1f),
                Actions.show(),
                Actions.delay(7f), Actions.fadeOut(1f), Actions.hide()
        ));

        // Set on every call, so a label found in the scene gets the same 570 width and black
        // colour as one created in initActors.
        typewriterLabel.setWidth(570f);
        typewriterLabel.setColor(Color.BLACK);

        // Adding the label again moves it onto the default stage even if it was found elsewhere.
        scene.getStages().get("default").stage.addActor(typewriterLabel);
        typewriterLabel.setText(text);
        typewriterLabel.clearActions();
        // Opacity is restored at once, because an earlier fadeOut leaves alpha at 0.
        typewriterLabel.getColor().a = 1f;
        typewriterLabel.toFront();
        typewriterLabel.setTouchable(Touchable.disabled);
        // Horizontally, the text follows the avatar's offset plus its own labelX; vertically it
        // sits a scaled 145 above the top of the cloud, plus labelY.
        typewriterLabel.setPosition(x
                        + SceneScaling.scaleX(18) + avatarX + labelX,
                y + cloudImage.getHeight()
                        + SceneScaling.scaleY(145) + labelY);
        typewriterLabel.addAction(
                Actions.sequence(
                        Actions.hide(),
                        Actions.delay(delay),
                        Actions.delay(0.5f),
                        Actions.alpha(1f),
                        Actions.show(),
                        Actions.delay(7f), Actions.fadeOut(1f), Actions.hide()
                ));

        // Only CharacterTalkListener instances, such as talkClickListener, are removed here, so
        // each image keeps one.
        for(EventListener l : cloudImage.getListeners())
            if(l instanceof CharacterTalkListener) cloudImage.removeListener(l);
        cloudImage.addListener(talkClickListener);

        // The avatar is made touchable so its clicks reach the shared listener, while the label
        // above it was made untouchable.
        avatarImage.setTouchable(Touchable.enabled);
        for(EventListener l : avatarImage.getListeners())
            if(l instanceof CharacterTalkListener) avatarImage.removeListener(l);
        avatarImage.addListener(talkClickListener);
    }
}

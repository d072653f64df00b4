/*
 * Plays a badge award reveal. The chosen one of three big badge images scales in at the screen
 * centre with particle bursts, a blinking title and a caption, then bobs up and down forever in
 * front of a touchable background. The badge index is the pair's second value. Clicking the
 * background runs the callback only after the reveal step has set revealDone. Showing a badge also
 * removes its pair from the active user's badge queue. execute hides the reveal particles, drops
 * the background listeners and unregisters.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.Pair;

public class SequenceGotBadge extends Sequence {

    final Pair<Integer, Integer>    badgeInfo;
    final Array<IKIImage>           badgeImages;
    final IKIParticles              revealParticles;
    final IKIParticles              holdParticles;
    /**
     * Becomes true 2.2 s after the reveal starts (a 0.7 s scale plus a 1.5 s wait); until then
     * background clicks are ignored.
     */
    boolean                         revealDone;

    public SequenceGotBadge(SceneBoardBasic scene, Pair<Integer, Integer> badge) {
        super(scene);
        badgeImages         = new Array<IKIImage>();
        revealDone          = false;
        badgeInfo           = badge;
        // Names are numbered from 1, so badge index 0 maps to imgBigBadge1.
        for(int i = 0; i < 3; i++)
            badgeImages.add((IKIImage) scene.getActor(String.format("imgBigBadge%d", i + 1)));
        revealParticles     = (IKIParticles) scene.getActor("particlesBadgeReveal");
        holdParticles       = (IKIParticles) scene.getActor("particlesBadgeHold");
    }

    @Override
    public final void execute() {
        revealParticles.setVisible(false);
        backgroundActor.clearListeners();
        Sequence.unregister(this);
    }

    @Override
    public final void executeAfterDelay(final Callback cb, float delay) {
        final int badgeIndex = badgeInfo.getSecond();
        // An index outside 0 to 2 skips the whole reveal; only the assertion reports it.
        if(badgeIndex >= 0 && badgeIndex < badgeImages.size) {

            backgroundActor.setVisible(true);
            backgroundActor.setTouchable(Touchable.enabled);
            backgroundActor.toFront();

            IKILabel gotBadgeText   = (IKILabel) findActor("lblGotBadge");
            IKILabel badgeCaption   = (IKILabel) findActor("lblBadgeCaption");
            // All three images are hidden first, so only the awarded badge is shown.
            for(IKIImage backBadge : badgeImages){
                backBadge.clearActions();
                backBadge.setVisible(false);
            }
            final IKIImage badge = badgeImages.get(badgeIndex);
            badge.clearActions();
            // Centres the badge on 960, 600; only the half-size is scaled, not the centre. A badge
            // 400 wide gets x = 960 - scaleX(200).
            badge.setPosition(960f - SceneScaling.scaleX(badge.getWidth() * 0.5f),
                    600f - SceneScaling.scaleY(badge.getHeight() * 0.5f));

            // Both particle offsets are measured from the badge's lower-left corner, at a scaled
            // 235 for the reveal and 270 for the hold effect.
            revealParticles.setPosition(badge.getX() + SceneScaling.scaleX(235), badge.getY() + SceneScaling.scaleY(335));
            revealParticles.toFront();
            revealParticles.setLoop(false);
            revealParticles.setActive(true);
            revealParticles.show();

            holdParticles.setPosition(badge.getX() + SceneScaling.scaleX(270), badge.getY() + SceneScaling.scaleY(335));

            badge.toFront();
            badge.setOrigin(Align.center);
            badge.setVisible(true);

            // Grows from 0 to full size over 0.7 s, waits 1.5 s, then enables clicks and starts
            // the hold particles. It then sinks a scaled 20 over 1 s and bobs between that spot
            // and its start forever, so the action lasts until the badge's actions are cleared.
            badge.addAction(Actions.sequence(
                    ScaleTo.scaleTo(0f, 0f),
                    ScaleTo.scaleTo(1f, 1f, 0.7f, Interpolation.circleIn),
                    Actions.delay(1.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            revealDone = true;
                            holdParticles.toFront();
                            badge.toFront();
                            holdParticles.setLoop(false);
                            holdParticles.setActive(true);
                            holdParticles.show();
                        }
                    }),
                    Actions.moveBy(0f, SceneScaling.scaleY(-20f), 1f, Interpolation.linear),
                    Actions.forever(Actions.sequence(
                            Actions.moveBy(0f, SceneScaling.scaleY(20f), 1f, Interpolation.linear),
                            Actions.moveBy(0f, SceneScaling.scaleY(-20f), 1f, Interpolation.linear)
                    ))
            ));

            gotBadgeText.clearActions();
            gotBadgeText.toFront();
            gotBadgeText.setText(MessageBase.getMessage(512));
            gotBadgeText.setPosition(960f - SceneScaling.scaleX(gotBadgeText.getPrefWidth() * 0.5f), SceneScaling.scaleY(1000));
            gotBadgeText.setVisible(true);

            // Twelve blinks of 0.4 s each take 4.8 s and end fully opaque.
            gotBadgeText.addAction(Actions.sequence(
                    Actions.repeat(12, Actions.sequence(Actions.alpha(0f, 0.2f), Actions.alpha(1f, 0.2f)))
            ));

            // Captions are indexed by badge; on level 20, badge 0 takes a different message
            // instead.
            final int[] BADGE_CAPTIONS = { 513, 514, 515 };
            assert 3 == badgeImages.size;

            boolean isSpecialBadge = scene.currentLevel.level == 20;

            int captionIndex = BADGE_CAPTIONS[badgeIndex];
            if(badgeIndex == 0 && isSpecialBadge) captionIndex = 521;

            badgeCaption.clearActions();
            badgeCaption.toFront();
            badgeCaption.setText(MessageBase.getMessage(captionIndex));
            badgeCaption.setPosition(960f - SceneScaling.scaleX(badgeCaption.getPrefWidth() * 0.5f), SceneScaling.scaleY(100));
            badgeCaption.setVisible(false);
            // Fades the caption in over 0.3 s after a 1 s wait.
            badgeCaption.addAction(Actions.sequence(
                    Actions.alpha(0f), Actions.show(), Actions.delay(1f), Actions.alpha(1f, 0.3f)
            ));

            // These actors are made untouchable so clicks fall through to the background listener.
            badge.setTouchable(Touchable.disabled);
            revealParticles.setTouchable(Touchable.disabled);
            gotBadgeText.setTouchable(Touchable.disabled);
            badgeCaption.setTouchable(Touchable.disabled);

            // Old listeners are dropped so only this call's callback is bound, and revealDone is
            // reset for a repeated reveal.
            backgroundActor.clearListeners();
            revealDone = false;
            backgroundActor.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(revealDone) cb.run(null);
                }
            });

            ((User) scene.getUserProfile().getActiveUser())
                                    .getBadgesQueueSequence().removeValue(badgeInfo, true);

            scene.playSound("reveal1");

        }else{
            assert(false);
        }
    }
}

/*
 * Turns a button into a power that runs a callback when clicked, dressed with entry, hover and
 * click particle effects, a card image over its resting spot, a badge and a cost label. The
 * constructor replaces any listeners an earlier HeroPower left on the same button and hides the
 * particles; animateIn then raises the button into place. The enabled flag gates both listeners,
 * and the unlocked state is read from the card image's visibility.
 */
package com.valretia.dragonscales.scenes.extra;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIImageButton;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.osiki.extra.Callback;

public class HeroPower {
    /**
     * Empty subclass used as a tag, so that a later constructor can find and remove this listener.
     */
    public class HeroClickListener extends ClickListener {
    }

    /**
     * Tag type for the hover listener, found and removed the same way.
     */
    public class HeroInputListener extends InputListener {
    }

    final IKIImageButton button;
    final IKIParticles entryParticles;
    final IKIParticles hoverParticles;
    final IKIParticles clickParticles;
    final IKIImage cardImage;
    final IKIImage badgeImage;
    final IKILabel costLabel;

    public final int cost;

    final Callback action;

    final float homeX;
    final float homeY;

    /**
     * Scratch list shared by every instance and cleared in each constructor. Matches are gathered
     * first and removed afterwards, so the button's listener array is not changed while it is
     * being iterated.
     */
    static final  Array<EventListener> removedListeners = new Array<EventListener>(2);

    boolean enabled = true;

    public HeroPower(final IKIImageButton button, final IKIParticles entryParticles, final IKIParticles hoverParticles, final IKIParticles clickParticles, final IKIImage cardImage, final IKILabel costLabel, final IKIImage badgeImage, final int cost, final Callback action) {
        this.button = button;
        this.entryParticles = entryParticles;
        this.hoverParticles = hoverParticles;
        this.clickParticles = clickParticles;
        this.cardImage = cardImage;
        this.badgeImage = badgeImage;
        this.costLabel = costLabel;

        this.cost = cost;
        // MessageBase entry 12 serves as the format pattern, with the cost as its only argument.
        this.costLabel.setText(String.format(MessageBase.getMessage(12), cost));

        this.action = action;
        enabled = true;

        removedListeners.clear();
        for (final EventListener eventListener : button.getListeners()) {
            if (eventListener instanceof HeroClickListener) {
                removedListeners.add((HeroClickListener) eventListener);
            }
            else if (eventListener instanceof HeroInputListener) {
                removedListeners.add((HeroInputListener) eventListener);
            }
        }
        for (final EventListener eventListener : removedListeners) {
            button.removeListener(eventListener);
        }
        button.addListener(new HeroClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                if (enabled) {
                    clickParticles.toFront();
                    button.toFront();
                    clickParticles.setPosition(homeX + SceneScaling.scaleX(50f), homeY + SceneScaling.scaleY(50f));
                    clickParticles.setVisible(true);
                    clickParticles.setActive(true);
                    // Clearing first cancels a pending hide from an earlier click, so rapid clicks
                    // restart the three-second timer instead of hiding the effect early.
                    clickParticles.clearActions();
                    clickParticles.addAction(Actions.sequence(Actions.delay(3f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            clickParticles.setActive(false);
                            clickParticles.setVisible(false);
                        }
                    })));
                    action.run(null);
                }
            }
        });
        button.addListener(new HeroInputListener() {
            @Override
            public void enter(final InputEvent event, final float x, final float y, final int pointer, final Actor fromActor) {
                if (enabled) {
                    hoverParticles.toFront();
                    button.toFront();
                    hoverParticles.setPosition(homeX + SceneScaling.scaleX(50f), homeY + SceneScaling.scaleY(50f));
                    hoverParticles.setVisible(true);
                    hoverParticles.setActive(true);
                }
            }

            @Override
            public void exit(final InputEvent event, final float x, final float y, final int pointer, final Actor toActor) {
                if (enabled) {
                    hoverParticles.setActive(false);
                    hoverParticles.setVisible(false);
                }
            }
        });
        button.setTouchable(Touchable.enabled);

        // Only the entry and click effects are made non-looping; the hover effect keeps whatever
        // loop setting it already had.
        entryParticles.setLoop(false);
        clickParticles.setLoop(false);

        entryParticles.setVisible(false);
        hoverParticles.setVisible(false);
        clickParticles.setVisible(false);

        entryParticles.setTouchable(Touchable.disabled);
        hoverParticles.setTouchable(Touchable.disabled);
        clickParticles.setTouchable(Touchable.disabled);

        // homeX is the button's x at construction and homeY a fixed 60 scaled units. The listeners
        // above read both, which works because they only run after this assignment.
        homeX = button.getX();
        homeY = SceneScaling.scaleY(60f);

        cardImage.setTouchable(Touchable.disabled);
        // The card starts over the home spot, covering where the button will land.
        cardImage.setPosition(homeX, homeY);
    }

    /**
     * Plays the entry: the button jumps to y=-200, waits delayS seconds, starts the entry
     * particles and rises elastically to home over 2 seconds. It then hides the card, blinks twice
     * at 0.15 seconds per fade and finally accepts touches, so the whole run takes delayS + 2.6
     * seconds.
     */
    public final void animateIn(final float delayS) {
        cardImage.toFront();
        cardImage.setVisible(true);

        button.toFront();

        // Touch stays off until the last step, which turns it back on regardless of the enabled
        // flag; the listeners still check that flag.
        button.setTouchable(Touchable.disabled);
        button.clearActions();
        button.addAction(Actions.sequence(
                Actions.moveTo(homeX, -200f),
                Actions.alpha(1f),
                Actions.delay(delayS),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Entry particles are placed by adding the parent's offset to the home
                        // spot, unlike the click and hover effects, which use the home spot alone.
                        entryParticles.setPosition(button.getParent().getX() + homeX + SceneScaling.scaleX(50f), button.getParent().getY() + homeY + SceneScaling.scaleY(50f));
                        entryParticles.setVisible(true);
                        entryParticles.setActive(true);
                    }
                }),
                Actions.moveTo(homeX, homeY, 2f, Interpolation.elasticOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        cardImage.setVisible(false);
                    }
                }),
                Actions.alpha(0f, .15f), Actions.alpha(1f, .15f), Actions.alpha(0f, .15f), Actions.alpha(1f, .15f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        button.setTouchable(Touchable.enabled);
                    }
                })
        ));
    }

    /**
     * The card image is always set opposite to the button's visibility, so setShown(true) also
     * marks the power as unlocked.
     */
    public final void setShown(final boolean shown) {
        button.setVisible(shown);
        costLabel.setVisible(shown);
        cardImage.setVisible(!shown);
        badgeImage.setVisible(shown);
    }

    /**
     * Unlocked means the card image is hidden, which happens through setShown(true) or at the end
     * of animateIn.
     */
    public final boolean isUnlocked() {
        return !cardImage.isVisible();
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        button.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

}

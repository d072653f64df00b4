package com.valretia.dragonscales3.scenes;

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
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.scenes.controllers.SceneBoardFX;
import com.valretia.osiki.extra.Callback;

/**
 * The hero power button.
 * It holds the particle layers shown for the button, its frame, icon and cost label,
 * and the Callback fired when the button is clicked.
 */
public class HeroPower
{
    /**
     * Marker subclass, so the constructor can find and remove listeners that an earlier HeroPower
     * put on the same button.
     */
    public class HeroClickListener extends ClickListener {}
    /**
     * Marker subclass for the hover listener, removed the same way as HeroClickListener.
     */
    public class HeroInputListener extends InputListener {}

    /**
     * Shared by all instances and cleared on each construction, so it only holds the listeners
     * found by the latest constructor.
     */
    static final Array<EventListener> savedListeners = new Array<>(2);

    /**
     * Gates the click and hover handlers. Exit is gated too, so disabling while hovered leaves the
     * hover particles showing.
     */
    boolean enabled = true;

    // the hero button
    final IKIImageButton button;
    // layers of particles, displayed depending on the state (idle, hover, clicked)
    final IKIParticles idleParticles;
    final IKIParticles hoverParticles;
    final IKIParticles activeParticles;
    // frame shown around the button
    final IKIImage frame;
    // icon image of this power
    final IKIImage icon;
    // label showing the cost of this power
    final IKILabel costLabel;
    // cost, the cost of this power
    public final int cost;
    // fired when the button is clicked
    public final Callback callback;

    /**
     * Button position used to place the particles. It is set at the end of the constructor, after
     * the listeners are added.
     */
    float originX;
    float originY;

    // Create the special costume for the hero power button
    public HeroPower(IKIImageButton button, IKIParticles idleFX, IKIParticles hoverFX, IKIParticles activeFX,
                     IKIImage frame, IKILabel costLabel, IKIImage icon, int cost, final Callback callback)
    {
        // initialize all references
        this.button = button;
        idleParticles = idleFX;
        hoverParticles = hoverFX;
        activeParticles = activeFX;
        this.frame = frame;
        this.icon = icon;
        this.costLabel = costLabel;
        this.cost = cost;
        this.costLabel.setText(String.format("%d", cost));
        this.callback = callback;

        enabled = true;

        // remove hero listeners left on the button by a previous instance
        savedListeners.clear();
        // Removed matches are collected first and removed in a second pass, so the button's
        // listener array is not changed while it is being iterated.
        for (EventListener listener : button.getListeners())
        {
            if (listener instanceof HeroClickListener)
            {
                savedListeners.add((HeroClickListener) listener);
                continue;
            }
            if (listener instanceof HeroInputListener)
            {
                savedListeners.add((HeroInputListener) listener);
            }
        }
        for (EventListener listener : savedListeners)
        {
            button.removeListener(listener);
        }

        // click behavior
        button.addListener(new HeroClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Clicks are ignored while the board FX is busy, so the callback cannot fire in
                // the middle of an animation.
                if (enabled && !SceneBoardFX.isBusy)
                {
                    // show the active particle layer right behind the button
                    activeParticles.toFront();
                    button.toFront();
                    // The offset of 50 scaled units is added to the frame origin, so the effect
                    // sits away from the frame's corner.
                    activeParticles.setPosition(originX + SceneScaling.scaleX(50), originY + SceneScaling.scaleY(50));
                    activeParticles.setVisible(true);
                    activeParticles.setActive(true);
                    // Clearing actions restarts the 3 second hide timer on a repeat click, so an
                    // earlier timer cannot hide the new effect early.
                    activeParticles.clearActions();
                    activeParticles.addAction(Actions.sequence(Actions.delay(3f),
                            Actions.run(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    activeParticles.setActive(false);
                                    activeParticles.setVisible(false);
                                }
                            })));

                    // fire the specific instruction set for this costume
                    callback.run(null);
                }
            }
        });

        // hover behavior
        button.addListener(new HeroInputListener()
        {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
            {
                if (enabled)
                {
                    hoverParticles.toFront();
                    button.toFront();
                    hoverParticles.setPosition(originX + SceneScaling.scaleX(50), originY + SceneScaling.scaleY(50));
                    hoverParticles.setVisible(true);
                    hoverParticles.setActive(true);
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor)
            {
                if (enabled)
                {
                    hoverParticles.setActive(false);
                    hoverParticles.setVisible(false);
                }
            }
        });

        // initialize touchable state
        button.setTouchable(Touchable.enabled);

        // Only the idle and active layers are set not to loop. Hover keeps its own looping setting
        // while it stays active.
        idleParticles.setLoop(false);
        activeParticles.setLoop(false);
        idleParticles.setVisible(false);
        hoverParticles.setVisible(false);
        activeParticles.setVisible(false);

        // The layers are drawn over the button and must not take its touch events.
        idleParticles.setTouchable(Touchable.disabled);
        hoverParticles.setTouchable(Touchable.disabled);
        activeParticles.setTouchable(Touchable.disabled);

        // retrieve original settings
        originX = button.getX();
        // The vertical origin is a fixed scaled 58 instead of the button's own Y, so the frame and
        // particles sit at that height.
        originY = SceneScaling.scaleY(58);

        // setup the frame feature
        frame.setTouchable(Touchable.disabled);
        frame.setPosition(originX, originY);
    }

    /**
     * Reveals a newly assigned power: the button slides up from y = -200 into place with its idle
     * particles, the frame hides, the button blinks twice, and then it takes touch again and
     * onShown runs.
     */
    public final void show(final Runnable onShown)
    {
        frame.toFront();
        frame.setVisible(true);
        button.toFront();

        button.setTouchable(Touchable.disabled);
        button.clearActions();
        button.addAction(Actions.sequence(
                Actions.moveTo(originX, -200f),
                Actions.alpha(1f),
                Actions.run(new IdleParticlesShowRunnable(this)),
                Actions.moveTo(originX, originY, 2f, Interpolation.elasticOut),
                Actions.run(new FrameHideRunnable(this)),
                Actions.alpha(0f, .15f), Actions.alpha(1f, .15f), Actions.alpha(0f, .15f), Actions.alpha(1f, .15f),
                Actions.run(new ButtonEnableRunnable(this)),
                Actions.run(onShown)));
    }

    /**
     * Shows the idle particles, adding the parent's position because the layer is placed in other
     * coordinates than the button.
     */
    static class IdleParticlesShowRunnable implements Runnable {
        final HeroPower heroPower;

        IdleParticlesShowRunnable(HeroPower heroPower) {
            this.heroPower = heroPower;
        }
        @Override
        public void run()
        {
            // Needs the button to have a parent; a detached button throws a NullPointerException here.
            heroPower.idleParticles.setPosition(heroPower.button.getParent().getX() + heroPower.originX + SceneScaling.scaleX(50), heroPower.button.getParent().getY() + heroPower.originY + SceneScaling.scaleY(50));
            heroPower.idleParticles.setVisible(true);
            heroPower.idleParticles.setActive(true);
        }
    }

    static class FrameHideRunnable implements Runnable {
        final HeroPower heroPower;

        FrameHideRunnable(HeroPower heroPower) {
            this.heroPower = heroPower;
        }
        @Override
        public void run()
        {
            // hide the frame
            heroPower.frame.setVisible(false);
        }
    }

    static class ButtonEnableRunnable implements Runnable {
        final HeroPower heroPower;

        ButtonEnableRunnable(HeroPower heroPower) {
            this.heroPower = heroPower;
        }
        @Override
        public void run()
        {
            // Makes the button clickable again. Whether clicks act still depends on enabled and on the
            // board being busy.
            heroPower.button.setTouchable(Touchable.enabled);
        }
    }
}

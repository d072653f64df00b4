/*
 * Gives a level-selection card's actor a short bounce when the pointer enters it and shows the
 * scene's shared hint centred just below it. The hint is hidden again when the pointer leaves.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.dragonscales.scenes.SceneLevelSelection.Card;
import com.valretia.dragonscales.scenes.extra.SceneScaling;

class CardHoverListener extends InputListener {
    final Card card;
    final Actor actor;

    CardHoverListener(Card card, Actor a) {
        this.card = card;
        this.actor = a;
    }

    @Override public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
        // The hop only starts when the actor has no running actions. Otherwise the position read
        // mid-hop would already be raised, and the move back would leave the actor resting above
        // its place.
        if (actor.getActions().size == 0) {
            float x1 = actor.getX();
            float y1 = actor.getY();
            actor.addAction(Actions.sequence(Actions.moveTo(x1, y1 + SceneScaling.scaleY(5), 0.1f, Interpolation.bounce), Actions.moveTo(x1, y1, 0.1f)));
        }
        SceneLevelSelection.showHint(actor.getX() + actor.getWidth() * 0.5f, actor.getY() - SceneScaling.scaleY(10));
    }

    @Override public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
        SceneLevelSelection.hideHint();
    }
}

package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Reveals the battle UI: pushes the given actor, the avatar particles and the background to the
 * back in that order, starts the avatar particles and shows the boss name and every skull counter.
 */
public class SceneBoardBattleUI$1 implements Runnable {
    final SceneBoardBattleUI battleUI;

    final Actor actor;

    public SceneBoardBattleUI$1(SceneBoardBattleUI battleUI, Actor actor) {
        this.battleUI = battleUI;
        this.actor = actor;
    }

    @Override
    public void run() {
        this.actor.toBack();
        this.battleUI.avatarBgParticles.toBack();
        // Sent to the back last, so the background ends up behind the avatar particles and the
        // actor.
        this.battleUI.boardScene.getActor("imgBackground").toBack();
        this.battleUI.avatarBgParticles.setActive(true);
        this.battleUI.avatarBgParticles.show();
        this.battleUI.bossNameImage.setVisible(true);
        this.battleUI.bossNameLabel.setVisible(true);
        for (int i = 0; i < this.battleUI.skullCount; i++) {
            String imgName = String.format("imgBattleSkullCounter%d", new Object[]{Integer.valueOf(i)});
            Actor skullActor = this.battleUI.boardScene.findActorByName(imgName);
            String shadowName = String.format("imgBattleSkullCounterShadow%d", new Object[]{Integer.valueOf(i)});
            Actor shadowActor = this.battleUI.boardScene.findActorByName(shadowName);
            // Unlike the hide paths, no null check is made: every index below skullCount must have
            // both a skull and a shadow actor.
            shadowActor.setVisible(true);
            skullActor.setVisible(true);
        }
        this.battleUI.boardScene.boardFX.reset();
    }
}

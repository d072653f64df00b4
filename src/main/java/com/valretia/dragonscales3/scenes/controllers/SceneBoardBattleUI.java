/*
 * Runs the boss-battle overlay of a board scene. The constructor looks up the boss images, name,
 * energy bar, skull counter templates and particle actors by name, then hides the five boss
 * images. setupUI counts the board's skull-goal hexagons and picks the stage's boss image as
 * counterImage. It places one indexed copy of the skull, its shadow and the removal particles for
 * each skull, passes onSkullRemoved to BoardRegistry.setDefaultLayoutMode, and fades the boss
 * image in, after which BattleUIRevealRunnable shows the rest. Each onSkullRemoved call retires
 * one skull copy, and the call that reaches skullCount queues the defeat effects, so setupUI must
 * run first because counterImage is null until then.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.extra.Callback;

public class SceneBoardBattleUI
{
    public final SceneBoardBasic boardScene;
    public IKILabel bossNameLabel;
    public IKIImage bossNameImage;
    public IKIImage emptyCircleImage;
    public IKIImage energyBarBgImage;

    public IKIParticles defeatParticles = null; //played when defeated
    public IKIParticles shatterParticles = null; //shatter animation when defeated
    IKIParticles defeatSmokeParticles = null; //smoke when defeated
    public IKIParticles avatarBgParticles = null;
    public IKIParticles skullRemovedParticles = null; //skull removed animation

    /**
     * Position of the chosen boss image, taken in setupUI; the empty circle and every defeat
     * effect are placed from it.
     */
    public float skullOriginX;
    public float skullOriginY;

    public IKIImage bossImage0, bossImage1, bossImage2, bossImage3, bossImage4;
    public IKIImage counterImage = null;
    public IKIImage skullCounterImage, skullCounterShadowImage;
    /**
     * skullCount is the number of skull-goal hexagons found by setupUI; skullsRemoved counts
     * onSkullRemoved calls since then, and the copy to retire is picked from their difference.
     */
    public int skullCount = 0;
    public int skullsRemoved= 0;

    /**
     * Called once per removed skull; its param argument is not read. The count is raised before
     * the index is taken, so with three skulls the calls retire copies 2, 1 and 0 in that order.
     */
    public Callback onSkullRemoved = new Callback() {
        @Override
        public void run(Object param) {
            ++skullsRemoved;
            // On the call that reaches skullCount, the defeat effects are queued on the boss image
            // to start 2 s later, while the last skull copy still runs its own 0.7 s shrink below.
            if (skullsRemoved >= skullCount) {
                counterImage.addAction(
                        Actions.sequence(
                                Actions.delay(2.f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        //all skulls removed: show the empty circle and play the defeat effects
                                        final float x = skullOriginX;
                                        final float y = skullOriginY;
                                        // Each toFront puts its actor above the ones raised before
                                        // it, so the stack ends as circle, energy bar background,
                                        // name image and name label from bottom to top.
                                        emptyCircleImage.toFront();
                                        emptyCircleImage.setScale(0.5f);
                                        emptyCircleImage.setPosition(x, y);
                                        emptyCircleImage.setVisible(true);
                                        energyBarBgImage.toFront();
                                        bossNameImage.toFront();
                                        bossNameLabel.toFront();
                                        // The shadow copies are looked up by index and
                                        // null-checked, so an index without a copy is skipped.
                                        for (int i=0; i<skullCount; ++i) {
                                            String name = String.format("imgBattleSkullCounterShadow%d", i);
                                            Actor o = boardScene.findActorByName(name);
                                            if (o != null) {
                                                o.setVisible(false);
                                            }
                                        }
                                        avatarBgParticles.setVisible(false);

                                        defeatParticles.toFront();
                                        // Defeat and shatter particles share the same anchor, 190
                                        // by 230 design units from the boss position.
                                        defeatParticles.setPosition(x + SceneScaling.scaleX(190.f), y + SceneScaling.scaleY(230.f));
                                        defeatParticles.setActive(true);
                                        defeatParticles.show();

                                        shatterParticles.toFront();
                                        shatterParticles.setPosition(x + SceneScaling.scaleX(190.f), y + SceneScaling.scaleY(230.f));
                                        shatterParticles.setActive(true);
                                        shatterParticles.show();

                                        // Drops the boss image's other pending actions so that
                                        // only the hide, 0.5 s later, is left on it.
                                        counterImage.clearActions();
                                        counterImage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.hide()));

                                        // The smoke uses its own offset of 120 by 120 and is
                                        // raised only after it starts showing.
                                        defeatSmokeParticles.setPosition(x + SceneScaling.scaleX(120), y + SceneScaling.scaleY(120));
                                        defeatSmokeParticles.setActive(true);
                                        defeatSmokeParticles.show();
                                        defeatSmokeParticles.toFront();

                                        boardScene.playSound("boardRivalHit");
                                        boardScene.boardFX.reset();
                                    }
                                })
                        )
                );
            }

            // With skullCount 4, the first call gives skullsRemoved 1 and index 3, and the fourth
            // gives index 0; these indices match the copies placed by setupUI.
            int index = skullCount - skullsRemoved;
            final String imgName = String.format("imgBattleSkullCounter%d", index);
            Actor skullActor = boardScene.findActorByName(imgName);
            // The assert is checked only with assertions enabled; without them a missing copy ends
            // in a NullPointerException on the next line.
            assert( skullActor != null );
            // The skull copy is scaled to zero over 0.7 s and then hidden; placeCopy restores its
            // scale for the next battle.
            skullActor.addAction(Actions.sequence(
                    ScaleTo.scaleTo(0f, 0f, 0.7f),
                    Actions.hide()
            ));

            final String particlesName = String.format("particles_battle_skull_removed%d", index);
            // The particles copy shares the skull's index, and the cast assumes that actor is an
            // IKIParticles.
            IKIParticles particles = (IKIParticles)boardScene.findActorByName(particlesName);
            assert( particles != null);
            // Looping is switched off so the burst plays once per removed skull.
            particles.setLoop(false);
            particles.setActive(true);
            particles.show();
            particles.toFront();
        }
    };

    /**
     * Fetches every battle actor once, and the casts assume each name maps to an actor of that
     * type. The boss images start hidden so that only the one chosen in setupUI shows later.
     */
    public SceneBoardBattleUI(final SceneBoardBasic scene)
    {
        boardScene = scene;
        bossImage0 = (IKIImage) boardScene.getActor("imgBattleBoss0");
        bossImage1 = (IKIImage) boardScene.getActor("imgBattleBoss1");
        bossImage2 = (IKIImage) boardScene.getActor("imgBattleBoss2");
        bossImage3 = (IKIImage) boardScene.getActor("imgBattleBoss3");
        bossImage4 = (IKIImage) boardScene.getActor("imgBattleBoss4");
        emptyCircleImage = (IKIImage) boardScene.getActor("imgBattleBossEmptyCircle");
        energyBarBgImage = (IKIImage) boardScene.getActor("imgBattleEnergyBarBg");
        skullCounterImage = (IKIImage) boardScene.getActor("imgBattleSkullCounter");
        skullCounterShadowImage = (IKIImage) boardScene.getActor("imgBattleSkullCounterShadow");
        bossNameImage = (IKIImage) boardScene.getActor("imgBattleBossName");
        bossNameLabel = (IKILabel) boardScene.getActor("lblBattleBossName");

        //hidden by default
        bossImage0.setVisible(false);
        bossImage1.setVisible(false);
        bossImage2.setVisible(false);
        bossImage3.setVisible(false);
        bossImage4.setVisible(false);

        defeatParticles = (IKIParticles) boardScene.getActor("particles_battle_defeat");
        // Defeat, shatter, smoke and skull-removed particles are set to play once; the avatar
        // background particles keep their own loop setting.
        defeatParticles.setLoop(false);
        shatterParticles = (IKIParticles) boardScene.getActor("particles_battle_shatter");
        shatterParticles.setLoop(false);
        defeatSmokeParticles = (IKIParticles) boardScene.getActor("particles_battle_defeat_smoke");
        defeatSmokeParticles.setLoop(false);
        avatarBgParticles = (IKIParticles) boardScene.getActor("particles_battle_avatar_bg");
        skullRemovedParticles = (IKIParticles) boardScene.getActor("particles_battle_skull_removed");
        skullRemovedParticles.setLoop(false);
    }

    /**
     * Sets up the battle with the boss of the current stage (1 to 5): the boss image becomes the
     * counter image, one skull counter, shadow and particle copy is lined up per skull goal of the
     * board, onSkullRemoved is registered to run for every skull that lands, and the rest of the
     * battle UI is revealed once the boss image has faded in.
     */
    public final void setupUI()
    {
        // Both counters are reset so a repeated setup starts counting from zero.
        skullsRemoved = 0;
        skullCount = 0;
        for (Hexagon hexagon : boardScene.board.getHexagonList()) {
            if (hexagon.getProgramKind() == ProgramKind.skullGoal) {
                ++skullCount;
            }
        }

        final IKIImage[] bossImages = { bossImage0, bossImage1, bossImage2, bossImage3, bossImage4 };
        // The stage is clamped to 1..5 and shifted to an array index: stage 3 picks bossImage2,
        // stage 0 picks bossImage0 and stage 9 picks bossImage4.
        counterImage = bossImages[MathUtils.clamp(boardScene.currentLevel.stage, 1, 5) - 1];
        // The origin is read before the fade, so the defeat effects later use the boss image's
        // resting position.
        skullOriginX = counterImage.getX();
        skullOriginY = counterImage.getY();
        energyBarBgImage.setVisible(true);

        // The indexed actors are copies of the hidden templates, side by side from the template.
        final float step = skullCounterImage.getWidth();
        for (int i = 0; i < skullCount; ++i) {
            placeCopy(skullCounterShadowImage, String.format("imgBattleSkullCounterShadow%d", i), skullCounterShadowImage.getX() + i * step, skullCounterShadowImage.getY());
            placeCopy(skullCounterImage, String.format("imgBattleSkullCounter%d", i), skullCounterImage.getX() + i * step, skullCounterImage.getY());
            placeCopy(skullRemovedParticles, String.format("particles_battle_skull_removed%d", i), skullRemovedParticles.getX() + i * step, skullRemovedParticles.getY());
        }
        // onSkullRemoved is handed over only after the copies it looks up by name exist.
        BoardRegistry.setDefaultLayoutMode(onSkullRemoved);

        counterImage.clearActions();
        // Alpha is set to zero first because fadeIn animates from the current alpha up to one; an
        // opaque image would otherwise show at once.
        counterImage.getColor().a = 0f;
        counterImage.setVisible(true);
        // When the 1 s fade ends, BattleUIRevealRunnable shows the name, the skulls and the
        // background particles.
        counterImage.addAction(Actions.sequence(Actions.fadeIn(1f), Actions.run(new BattleUIRevealRunnable(this, counterImage))));
    }

    /** Takes the actor of that name, or a new copy of the template, back to full size at x, y. */
    private void placeCopy(Actor template, String name, float x, float y)
    {
        // Reusing an existing actor of that name keeps repeated setups from adding duplicates. A
        // new copy is cloned into the template's parent, which requires the template to be an
        // EditableWidget.
        Actor copy = boardScene.findActorByName(name);
        if (copy == null) {
            copy = ((EditableWidget) template).cloneWidget(template.getParent());
            copy.setName(name);
        }
        // Clearing actions and restoring scale undoes the shrink-and-hide left by an earlier
        // battle; visibility is left to BattleUIRevealRunnable.
        copy.clearActions();
        copy.setScale(1f);
        copy.setPosition(x, y);
    }

    /**
     * Hides the battle actors of any board scene without needing a SceneBoardBattleUI, fetching
     * each one by name.
     */
    public static void hideBattleElements(SceneBoardBasic scene)
    {
        // As in the constructor, every boss image is fetched and hidden here.
        IKIImage bossImage0 = (IKIImage) scene.getActor("imgBattleBoss0");
        IKIImage bossImage1 = (IKIImage) scene.getActor("imgBattleBoss1");
        IKIImage bossImage2 = (IKIImage) scene.getActor("imgBattleBoss2");
        IKIImage bossImage3 = (IKIImage) scene.getActor("imgBattleBoss3");
        IKIImage bossImage4 = (IKIImage) scene.getActor("imgBattleBoss4");
        IKIImage emptyCircleImage = (IKIImage) scene.getActor("imgBattleBossEmptyCircle");
        IKIImage energyBarBgImage = (IKIImage) scene.getActor("imgBattleEnergyBarBg");
        IKIImage skullCounterImage = (IKIImage) scene.getActor("imgBattleSkullCounter");
        IKIImage skullCounterShadowImage = (IKIImage) scene.getActor("imgBattleSkullCounterShadow");
        IKIImage bossNameImage = (IKIImage) scene.getActor("imgBattleBossName");
        IKILabel bossNameLabel = (IKILabel) scene.getActor("lblBattleBossName");

        //hidden by default
        bossImage0.setVisible(false);
        bossImage1.setVisible(false);
        bossImage2.setVisible(false);
        bossImage3.setVisible(false);
        bossImage4.setVisible(false);
        // Unlike the constructor, this also hides the circle, the energy bar, the templates and
        // the boss name.
        emptyCircleImage.setVisible(false);
        energyBarBgImage.setVisible(false);
        skullCounterImage.setVisible(false);
        skullCounterShadowImage.setVisible(false);
        bossNameImage.setVisible(false);
        bossNameLabel.setVisible(false);

        IKIParticles defeatParticles = (IKIParticles) scene.getActor("particles_battle_defeat");
        IKIParticles shatterParticles = (IKIParticles) scene.getActor("particles_battle_shatter");
        IKIParticles defeatSmokeParticles = (IKIParticles) scene.getActor("particles_battle_defeat_smoke");
        IKIParticles avatarBgParticles = (IKIParticles) scene.getActor("particles_battle_avatar_bg");
        IKIParticles skullRemovedParticles = (IKIParticles) scene.getActor("particles_battle_skull_removed");
        // The particle actors are only made invisible here, and their active flag is left as it
        // is.
        defeatParticles.setVisible(false);
        shatterParticles.setVisible(false);
        defeatSmokeParticles.setVisible(false);
        avatarBgParticles.setVisible(false);
        skullRemovedParticles.setVisible(false);

        {
            // The skull count is worked out again from the board. It stays zero when the scene has
            // no board, and then no indexed copies are touched.
            int skullCount = 0;
            if (scene.board != null) {
                for (Hexagon hexagon : scene.board.getHexagonList()) {
                    if (hexagon.getProgramKind() == ProgramKind.skullGoal) {
                        ++skullCount;
                    }
                }
            }
            // Copies exist only after setupUI, so each lookup is null-checked.
            for (int i=0; i<skullCount; ++i) {
                {
                    String name = String.format("imgBattleSkullCounter%d", i);
                    Actor o = scene.findActorByName(name);
                    if (o != null) {
                        o.setVisible(false);
                    }
                }
                {
                    String name = String.format("imgBattleSkullCounterShadow%d", i);
                    Actor o = scene.findActorByName(name);
                    if (o != null) {
                        o.setVisible(false);
                    }
                }
                {
                    String name = String.format("particles_battle_skull_removed%d", i);
                    Actor o = scene.findActorByName(name);
                    if (o != null) {
                        o.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Runs when the boss image's fade-in ends, holding the UI object and the actor that faded.
     */
    public static class BattleUIRevealRunnable implements Runnable {
        final SceneBoardBattleUI battleUI;

        final Actor actor;

        public BattleUIRevealRunnable(SceneBoardBattleUI battleUI, Actor actor) {
            this.battleUI = battleUI;
            this.actor = actor;
        }

        @Override
        public void run() {
            // Sending the boss image, then the particles, then imgBackground to the back leaves
            // the stack as background, particles and boss image from bottom to top.
            this.actor.toBack();
            this.battleUI.avatarBgParticles.toBack();
            this.battleUI.boardScene.getActor("imgBackground").toBack();
            this.battleUI.avatarBgParticles.setActive(true);
            this.battleUI.avatarBgParticles.show();
            this.battleUI.bossNameImage.setVisible(true);
            this.battleUI.bossNameLabel.setVisible(true);
            // Shows the skull and shadow copies 0 to skullCount - 1 without a null check, relying
            // on setupUI having placed each of them.
            for (int i = 0; i < this.battleUI.skullCount; i++) {
                String imgName = String.format("imgBattleSkullCounter%d", i);
                Actor skullActor = this.battleUI.boardScene.findActorByName(imgName);
                String shadowName = String.format("imgBattleSkullCounterShadow%d", i);
                Actor shadowActor = this.battleUI.boardScene.findActorByName(shadowName);
                shadowActor.setVisible(true);
                skullActor.setVisible(true);
            }
            this.battleUI.boardScene.boardFX.reset();
        }
    }
}

/*
 * Screen shown when the player is awarded a hero power. Callers set the static power index and
 * next scene. Each prepare then runs dispose2, which silences other audio, plays the award sound,
 * binds every PowerDesc constant to this scene's actors and texts, and, for a valid index, fills
 * the power window with title, description and cost and animates it. The done button then switches
 * to the stored next scene.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.dragonscales3.scenes.HeroPowerDeck;
import com.valretia.dragonscales3.scenes.controllers.BoardItem;
import com.valretia.osiki.app.IKIApplicationListener;

public class SceneAwardPower extends StageScene {

    /**
     * Index into PowerDesc set by setPowerIndex before the scene is prepared; any value outside
     * [0, HeroPowerDeck.POWER_COUNT) skips filling and animating the power window.
     */
    static private int powerIndex = 0;
    /**
     * Scene the done button switches to; while it is empty, clicking done does nothing.
     */
    static private String nextScene = "";
    IKIImage coinImage;
    IKILabel powerTitle;
    IKIParticles powerParticles;
    IKITextButton doneButton;
    IKIWindow powerWindow;
    IKILabel powerDesc;
    IKILabel miscLabel;

    IKILabel costLabel;

    IKILabel costLabel2;

    IKILabel gotPowerLabel;

    /**
     * 2500 / 1600 = 1.5625, the factor applied to preferred widths when centering labels and
     * spacing the cost row.
     */
    final float windowScale = 2500F / 1600F;

    public SceneAwardPower(String name, IKIApplicationListener l) {
        super(name, l);
    }

    public SceneAwardPower(String l, IKIApplicationListener f, String s) {
        super(l, f, s);
    }

    /**
     * Marker type that lets dispose2 find and remove the done listener added by an earlier setup.
     */
    public static class SceneAwardListener extends ClickListener {

        public SceneAwardListener() {
        }
    }

    /**
     * One constant per awardable power, holding the image actor name, title and description
     * message ids, and the cost copied from the matching BoardItem.
     */
    static public enum PowerDesc {
        ImprovedPrescience("imgImprovedPrescience", 172, 173, BoardItem.ImprovedPrescience.cost),
        DragonSlayer("imgDragonSlayer", 174, 175, BoardItem.DragonSlayer.cost),
        Ray("imgRay", 176, 177, BoardItem.Ray.cost),
        Berserk("imgBerserk", 180, 181, BoardItem.Berserk.cost),
        BanditBlade("imgBanditBlade", 178, 179, BoardItem.BanditBlade.cost),
        DistortedConfusion("imgConfusion", 182, 183, BoardItem.DistortedConfusion.cost);
        public final String imageName;
        /**
         * Filled in by each dispose2 run; because enum constants are shared, these fields hold the
         * actors and texts from the most recent setup.
         */
        Actor actor = null;
        public final int titleMessageId;
        public final int descMessageId;
        String title = "";
        String description = "";
        public final int cost;

        private PowerDesc(String actorName, int titleMsg, int descMsg, int _cost) {
            imageName = actorName;
            titleMessageId = titleMsg;
            descMessageId = descMsg;
            cost = _cost;
        }
    }

    static public void setPowerIndex(int index) {
        SceneAwardPower.powerIndex = index;
    }

    static public void setNextScene(String toScene) {
        SceneAwardPower.nextScene = toScene;
    }

    @Override
    public final void dispose2() {

        // All sounds and the music are stopped first, so the award sound plays alone.
        hub.soundController.stopAll();
        hub.musicController.stop();
        hub.soundController.play("AwardPower");

        // hideActors runs first, so only what the code below shows ends up visible.
        hideActors();

        // Binds each constant to this scene's image actor and to its title and description texts,
        // which the power display below reads.
        for (PowerDesc p : PowerDesc.values()) {
            p.actor = getActor(p.imageName);
            p.title = MessageBase.getMessage(p.titleMessageId);
            p.description = MessageBase.getMessage(p.descMessageId);
        }

        doneButton = (IKITextButton) getActor("btnDone");
        doneButton.setVisible(true);

        // drop the listener added by an earlier setup so clicks are not handled twice
        for (EventListener l : doneButton.getListeners()) {
            if (l instanceof SceneAwardListener) {
                doneButton.removeListener(l);
            }
        }

        doneButton.addListener(new SceneAwardListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // nextScene is read at click time, so a setNextScene call made after setup still
                // decides where done leads.
                if (!nextScene.equals("")) {
                    hub.mainScene.setScene(nextScene);
                }
            }
        });

        getActor("imgBg").setVisible(true);

        powerWindow = (IKIWindow) getActor("winPower");
        gotPowerLabel = (IKILabel) getActor("lblGotPower");
        powerTitle = (IKILabel) getActor("lblPowerTitle");
        powerDesc = (IKILabel) getActor("lblPowerDesc");
        miscLabel = (IKILabel) getActor("lblPowerMisc");
        costLabel = (IKILabel) getActor("lblCost");
        costLabel2 = (IKILabel) getActor("lblCost2");
        coinImage = (IKIImage) getActor("imgCoin");
        powerParticles = (IKIParticles) getActor("particlesPower");

        // For an out-of-range index nothing further is set, so only the background and done button
        // from above are shown.
        if ((powerIndex >= 0) && (powerIndex < HeroPowerDeck.POWER_COUNT)) {

            // Every child of the window is hidden so that only the chosen power's image and the
            // controls shown below remain visible.
            for (Actor child : powerWindow.getChildren()) {
                child.setVisible(false);
            }

            
            // Shown again in case the done button is one of the window children just hidden.
            doneButton.setVisible(true);

            // The index selects a constant by declaration order, so reordering the PowerDesc
            // constants changes which power each index awards.
            PowerDesc p = PowerDesc.values()[powerIndex];
            p.actor.setVisible(true);

            gotPowerLabel.clearActions();
            gotPowerLabel.setText(MessageBase.getMessage(501));
            gotPowerLabel.autosize();
            // Centers the label in the scaled window width; a preferred window width of 800 scales
            // to 1250, and a 250 wide label gets x = (1250 - 250) / 2 = 500.
            gotPowerLabel.setX((powerWindow.getPrefWidth() * windowScale - gotPowerLabel.getPrefWidth()) * 0.5F);

            // flashA scales only the first fade-in; at 1 every step lasts 0.3 seconds.
            float flashSpeed = 0.3F;
            float flashA = 1F;
            
            // Starts fully transparent, then fades in four times and out three times, 7 x 0.3 =
            // 2.1 seconds in all, so the label flashes and ends fully opaque; clearActions above
            // stops any flashing left from an earlier run.
            gotPowerLabel.addAction(Actions.sequence(Actions.alpha(0F), Actions.show(),
                    Actions.fadeIn(flashSpeed * flashA),
                    Actions.fadeOut(flashSpeed),
                    Actions.fadeIn(flashSpeed),
                    Actions.fadeOut(flashSpeed),
                    Actions.fadeIn(flashSpeed),
                    Actions.fadeOut(flashSpeed),
                    Actions.fadeIn(flashSpeed)));

            powerTitle.setText(p.title);
            powerTitle.autosize();
            powerTitle.setX((powerWindow.getPrefWidth() * windowScale - powerTitle.getPrefWidth()) * 0.5F);

            powerDesc.setText(p.description);

            // Fixed 700 width with wrapping and top-left alignment, so long descriptions break
            // into lines that start at the label's top-left corner.
            powerDesc.setColor(Color.BLACK);
            powerDesc.setAlignment(Align.top | Align.left);
            powerDesc.setWidth(700F);
            powerDesc.setWrap(true);

            costLabel.setText(MessageBase.getMessage(130));
            // For a cost of 3 the second label reads "x 3".
            costLabel2.setText(String.format("x %d", p.cost));

            costLabel.autosize();
            costLabel2.autosize();
            
            costLabel.setColor(Color.BLACK);
            costLabel2.setColor(Color.BLACK);

            // The coin sits right after the cost label at label x + scaled label width + a scaled
            // 10-unit gap, and is lowered by a tenth of its height to line up with the text.
            coinImage.setX(costLabel.getX() + costLabel.getPrefWidth() * windowScale + SceneScaling.scaleX(10F));
            coinImage.setY(costLabel.getY() - coinImage.getPrefHeight() * 0.1F);

            // The count label follows the coin with the same gap, so the row reads label, coin,
            // count.
            costLabel2.setX(coinImage.getX() + coinImage.getPrefWidth() * windowScale + SceneScaling.scaleX(10F));

            IKIImage ribbon = (IKIImage) getActor("imgRibbon");
            // The ribbon comes to the front before the title does, so the title is drawn above the
            // ribbon.
            ribbon.toFront();

            powerTitle.toFront();
            
            powerTitle.setVisible(true);
            powerDesc.setVisible(true);
            ribbon.setVisible(true);
            miscLabel.setVisible(false);
            costLabel.setVisible(true);
            costLabel2.setVisible(true);
            coinImage.setVisible(true);
            // The particles are both activated and made visible; showing the actor alone would not
            // start the effect.
            powerParticles.setActive(true);
            powerParticles.setVisible(true);

            powerWindow.clearActions();
            powerWindow.setOrigin(Align.center);
            // With the origin centered, the window snaps to half size, becomes visible, then grows
            // to full size over 0.3 seconds with pow2 easing; clearActions first stops any earlier
            // animation.
            powerWindow.addAction(Actions.sequence(
                    ScaleTo.scaleTo(0.5F, 0.5F),
                    Actions.show(),
                    ScaleTo.scaleTo(1F, 1F, 0.3F, Interpolation.pow2)));
        }
    }

    /**
     * Every prepare redoes the full setup, so the display always matches the current static index
     * and next scene.
     */
    @Override
    public final void prepare() {
        super.prepare();
        dispose2();
    }
}

/*
 * Plays a short timed splash and then switches to SceneMainMenu. The logo fades in at 0.3 s and is
 * fully shown by 0.8 s. The label appears at 1.5 s and fades out between 2.6 and 3.0 s; its final
 * step sets hub.trappingQuit and changes scene at 3.0 s, while the logo (fading until 3.1 s) and
 * the background (fading from 3.0 s) are still animating.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.osiki.app.IKIApplicationListener;

public class ScenePresentation extends StageScene {

    private IKILabel presentsLabel;

    public ScenePresentation(String id, IKIApplicationListener listener) {
        super(id, listener);
    }

    public ScenePresentation(String id, IKIApplicationListener listener, String sceneFileName) {
        super(id, listener, sceneFileName);
    }

    @Override
    public final void dispose2() {

        Actor logo = getActor("imgLogoikigames");
        Actor bg = getActor("imgBg");
        presentsLabel = (IKILabel) getActor("lblPresents");

        // Centres the label horizontally on x = 960 using its preferred width, then scales its
        // font by 1.3.
        presentsLabel.setWidth(presentsLabel.getPrefWidth());
        presentsLabel.setX(960 - presentsLabel.getWidth() / 2f);
        presentsLabel.setFontScale(1.3f);
        presentsLabel.setAlignment(Align.center, Align.center);

        logo.addAction(Actions.sequence(Actions.hide(), Actions.alpha(0.0f), Actions.delay(0.3f), Actions.show(), Actions.fadeIn(0.5f), Actions.delay(1.9f), Actions.fadeOut(0.4f)));

        bg.addAction(Actions.sequence(Actions.delay(3.0f), Actions.fadeOut(0.5f)));
        presentsLabel.addAction(Actions.sequence(Actions.hide(), Actions.alpha(0.0f), Actions.delay(1.5f), Actions.show(), Actions.fadeIn(0.3f), Actions.delay(0.8f), Actions.fadeOut(0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        hub.trappingQuit = true;
                        hub.mainScene.setScene("SceneMainMenu");
                    }
                })));
    }
}

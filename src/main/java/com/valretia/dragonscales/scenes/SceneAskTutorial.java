/*
 * Screen that asks the player to choose between starting the tutorial and going to mode selection.
 * Its setup, in dispose2, hides the quit button, wires each choice to a scene switch, lays out the
 * question and the two descriptions from the message base, and starts the main menu music. prepare
 * only runs the base preparation and requests that music again.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.valretia.PUIG2.actors.widgets.IKIImageButton;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.osiki.app.IKIApplicationListener;

public class SceneAskTutorial extends StageScene {

    public SceneAskTutorial(String toSceneId, IKIApplicationListener listener) {
        super(toSceneId, listener);
    }

    public SceneAskTutorial(String toSceneId, IKIApplicationListener listener, String lastSceneId) {
        super(toSceneId, listener, lastSceneId);
    }

    @Override
    public final void dispose2() {
        ((IKIImageButton) getActor("btnQuit")).setVisible(false);

        // Each option gets a single listener that is reused for its button, image and background
        // image.
        ClickListener listener1 = new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                hub.mainScene.setScene("SceneBoardTutorial1_1");
            }
        };

        final ClickListener listener2 = new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                hub.mainScene.setScene("SceneModeSelect");
            }
        };

        IKITextButton btnMode1 = (IKITextButton) getActor("btnMode1");
        btnMode1.setVisible(true);
        btnMode1.addListener(listener1);

        IKITextButton btnMode2 = (IKITextButton) getActor("btnMode2");
        btnMode2.setVisible(true);
        btnMode2.addListener(listener2);

        // Adding the same listener to the image and background makes the whole option area act
        // like its button.
        getActor("imgMode1").addListener(listener1);
        getActor("imgBgMode1").addListener(listener1);

        getActor("imgMode2").addListener(listener2);
        getActor("imgBgMode2").addListener(listener2);

        IKIWindow winAsk = (IKIWindow) getActor("winAsk");
        IKILabel lblQuestion = (IKILabel) getActor("lblQuestion");
        lblQuestion.setAlignment(Align.center);
        lblQuestion.setText(MessageBase.getMessage(44));
        lblQuestion.autosize();
        // Centers the question in the window as (window width - preferred label width) / 2; a 600
        // wide window and a 400 wide label give x = 100.
        lblQuestion.setX((winAsk.getWidth() - lblQuestion.getPrefWidth()) * 0.5F);

        IKILabel lblMode1Desc = (IKILabel) getActor("lblMode1Desc");
        IKILabel lblMode2Desc = (IKILabel) getActor("lblMode2Desc");

        // With touch disabled, a tap on the description text is not taken by the label, so it can
        // reach the actor beneath it.
        lblMode1Desc.setTouchable(Touchable.disabled);
        lblMode2Desc.setTouchable(Touchable.disabled);

        // A fixed 400 width with wrapping makes long descriptions break onto more lines instead of
        // widening the label.
        lblMode1Desc.setWidth(400F);
        lblMode1Desc.setWrap(true);

        lblMode2Desc.setWidth(400F);
        lblMode2Desc.setWrap(true);

        lblMode1Desc.setText(MessageBase.getMessage(45));
        lblMode2Desc.setText(MessageBase.getMessage(46));

        
        hub.musicController.play("MainMenu");
    }

    /**
     * Runs the base preparation first, then requests the main menu track, the same one dispose2
     * plays.
     */
    @Override
    public final void prepare() {
        super.prepare();
        hub.musicController.play("MainMenu");
    }
}

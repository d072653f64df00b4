/*
 * Asks the player to confirm quitting: Yes exits the application through Gdx.app.exit, and No
 * calls hub.mainScene.dispose(). show clears hub.trappingQuit while this scene is on screen, and
 * hide sets it back to true when the scene is left.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.osiki.app.IKIApplicationListener;

public class SceneQuit extends StageScene {

	public SceneQuit(String id, IKIApplicationListener listener) {
		super(id, listener);
	}

	@Override public final void dispose2() {
        
        IKITextButton ibtnYes = (IKITextButton) findActor2("ibtnYes");
        ibtnYes.addListener(new ClickListener() {
        	@Override public void clicked(InputEvent event, float x, float y) {
        		// The log line records the trappingQuit value, which show has set to false, at the
        		// moment the exit is requested.
        		Gdx.app.log("GAMEHUB", "Request to GameHub to definitively close the game. TrappingQuit: " + hub.trappingQuit);
        		Gdx.app.exit();
        	}
        });
        
        IKITextButton ibtnNo = (IKITextButton) findActor2("ibtnNo");
        ibtnNo.addListener(new ClickListener() {
        	@Override public void clicked(InputEvent event, float x, float y) {
        		hub.mainScene.dispose();
        	}
        });
    }
	
	@Override public void hide () {
		
		super.hide();
		
		hub.trappingQuit = true;

		hub.trappingQuit = true;
	}
	
	@Override public void show () {
		
		super.show();
		
		hub.trappingQuit = false;
	}
}

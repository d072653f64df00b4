/*
 * A SceneCidi whose addButtonSounds override ends the dialog: it hides the text labels and
 * switches straight to SceneModeSelect.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.valretia.osiki.app.IKIApplicationListener;

public class SceneCidiTutorial extends SceneCidi {
    public SceneCidiTutorial(String name, IKIApplicationListener hub){
        super(name, hub);
    }
    
    public SceneCidiTutorial(String name, IKIApplicationListener hub, String assetSceneName){
        super(name, hub, assetSceneName);
    }

    @Override
    protected final void addButtonSounds(){

        // Overwrites the inherited nextScene, so any value set earlier is ignored.
        nextScene = "SceneModeSelect";
        
        assert(!nextScene.equals(""));
        Gdx.app.log("SceneCidiTutorial", "Cidi tutorial finished. Now go to: " + nextScene);
            
        typewriterLabel.setVisible(false);
        typewriterLabel.setText("");
        nameLabel.setVisible(false);
        messageLabel.setVisible(false);
        hub.mainScene.setScene(nextScene);
    }
}

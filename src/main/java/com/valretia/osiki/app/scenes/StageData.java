/*
 * Names a stage within SceneProperties; the no-argument form gives an empty name.
 */
package com.valretia.osiki.app.scenes;

import com.badlogic.gdx.scenes.scene2d.Stage;

public class StageData {
    public final String name;

    public StageData() {
        this.name = "";
    }

    public StageData(Stage stage, String name) {
        this.name = name;
    }

    public StageData(String name) {
        this.name = name;
    }
}

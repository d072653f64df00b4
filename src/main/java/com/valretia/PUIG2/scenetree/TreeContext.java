/*
 * Bundles a stage and a display name with a loader and a state object that share the same stage
 * and file.
 */
package com.valretia.PUIG2.scenetree;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Stage;

public final class TreeContext {
    public final Stage stage;
    final String name;
    final TreeLoader loader;
    final TreeState state;

    public TreeContext(Stage stage, String name, FileHandle file){
        this.stage = stage;
        this.name = name;
        this.loader = new TreeLoader(stage, file);
        this.state = new TreeState(stage, file);
    }

}

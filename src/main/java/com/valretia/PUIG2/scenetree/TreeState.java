/*
 * Holds the stage and file of a scene tree, together with a map from integer IDs to groups and a
 * counter starting at zero.
 */
package com.valretia.PUIG2.scenetree;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ArrayMap;

public class TreeState {
    final ArrayMap<Integer, Group> groups = new ArrayMap<>();
    final Stage stage;
    final FileHandle file;
    private int counter = 0;

    public TreeState(Stage stage, FileHandle file){
        this.stage = stage;
        this.file = file;
    }

}

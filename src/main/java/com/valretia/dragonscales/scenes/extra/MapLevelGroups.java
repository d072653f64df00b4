/*
 * Loads message entries 16 through 25, ten strings in order, into levelNames when constructed.
 */
package com.valretia.dragonscales.scenes.extra;

import com.badlogic.gdx.utils.Array;

public class MapLevelGroups {
    public final Array<String> levelNames = new Array<String>();

    public MapLevelGroups() {
        for(int n = 16; n <= 25; n++) {
            levelNames.add(MessageBase.getMessage(n));
        }
    }
}

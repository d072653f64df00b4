/*
 * An immutable holder for two strings, first and second, set once at construction.
 */
package com.valretia.osiki.app.scenes;

public final class ScenePair {
    public final String first;
    public final String second;

    public ScenePair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}

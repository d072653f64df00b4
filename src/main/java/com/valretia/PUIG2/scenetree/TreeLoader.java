/*
 * Rebuilds a stage's actor tree from a text file. load first removes and disposes every top-level
 * actor. It then reads the file as pairs of lines: a JSON line that ActorSerializer.fromJson turns
 * into an actor, followed by a line carrying "ID: n" and "PID: m". Groups are recorded by ID so
 * that later actors can attach to them, and the stage root is ID 0.
 */
package com.valretia.PUIG2.scenetree;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.metadata.ActorSerializer;
import com.valretia.PUIG2.metadata.WidgetType;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TreeLoader {
    final Stage stage;
    final FileHandle file;
    /**
     * Anchored at line start, so it cannot match the "ID: " inside "PID: ". The line "ID: 4 PID:
     * 0" gives id 4 and parent 0.
     */
    final Pattern idPattern = Pattern.compile("^ID: (\\d+)");
    final Pattern parentPattern = Pattern.compile("PID: (\\d+)");
    /**
     * Maps IDs to groups; a parent's lines must come before its children's, or the lookup finds no
     * group.
     */
    final ArrayMap<Integer, Group> groups = new ArrayMap<>();

    public TreeLoader(Stage stage, FileHandle file){
        this.stage = stage;
        this.file = file;
    }

    public final void load() {
        // A missing file leaves the current stage untouched.
        if( !file.exists() ) return;

        // Remove current actors
        SnapshotArray<Actor> children = stage.getRoot().getChildren();
        // begin and end hand out a snapshot, so removing actors while iterating does not shift the
        // indices read.
        Actor[] actors = children.begin();
        for( int i=0, n=children.size; i<n; i++ ){
            Actor actor = actors[i];
            Class cls = actor.getClass();
            WidgetType widgetType = WidgetType.getType(cls);
            assert widgetType != null;
            assert WidgetType.NONE != widgetType;
            actor.remove();
            ((EditableWidget)actor).dispose();
        }
        children.end();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        // The map is cleared and the root is registered as ID 0, so actors whose PID is 0 attach
        // directly to the stage.
        groups.clear();
        groups.put(0, stage.getRoot());

        // Load actors
        try {
            BufferedReader readr = new BufferedReader(file.reader());
            String line = readr.readLine();
            while( line != null ){
                // Read actor attributes
                Actor actor = ActorSerializer.fromJson(line);
                ((EditableWidget)actor).disableEditMode();

                // Get actor ID and ParentID
                line = readr.readLine();
                // These patterns are applied to the second line of each pair.
                Matcher matcher1 = idPattern.matcher(line);
                Matcher matcher2 = parentPattern.matcher(line);
                // A missing ID falls back to 0 and a missing PID to -1, which has no entry in the
                // map.
                int id = matcher1.find() ? Integer.parseInt(matcher1.group(1)) : 0;
                int parentId = matcher2.find() ? Integer.parseInt(matcher2.group(1)) : -1;

                // Register actor if is a group
                assert actor != null;
                // Only groups are remembered; IDs of leaf actors are not kept because nothing can
                // be their child.
                if( Group.class.isAssignableFrom(actor.getClass()) )
                    groups.put(id, (Group) actor);

                // Find actor parent and add the actor to it
                assert groups.containsKey(parentId);
                groups.get(parentId).addActor(actor);

                // Advances to the next pair's JSON line; null ends the loop.
                line = readr.readLine();
            }
        } catch (IOException e) {
            // A read error stops loading; actors already added stay on the stage.
            ThrowableExtension.printStackTrace(e);
        }
    }

}

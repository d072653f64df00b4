/*
 * Produces actor names that are free within a group's subtree, formed from a widget type's simple
 * name plus a counter.
 */
package com.valretia.PUIG2.naming;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.valretia.PUIG2.metadata.WidgetType;

public final class NameGenerator {
    
    /**
     * Counts every actor below the group at all depths, not only direct children.
     */
    private static int countDescendants(Group group){
        int n = 0;
        for(Actor actor : group.getChildren())
            if( actor instanceof Group )
                n = n + countDescendants((Group) actor);
        return n + group.getChildren().size;
    }
    
    /**
     * Tries name1, name2 and so on, at most n+1 candidates. With n actors, at most n names are
     * taken, so one candidate is free. For a group holding Button1 and Button2 only, n is 2 and
     * the result is Button3.
     */
    public static String uniqueName(WidgetType widgetType, Group group){
        final String name = widgetType.simpleName;
        String uniqueName = name + "1";
        final int n = countDescendants(group);
        int i = 0;
        while ( i < n && group.findActor(uniqueName) != null ) {
            i++;
            uniqueName = name + (i+1);
        }
        return uniqueName;
    }

}

/*
 * Pairs a reflected constructor with the properties that supply its arguments, in argument order.
 * EMPTY is a sentinel that createActor compares by identity to mean no-argument construction.
 */
package com.valretia.PUIG2.metadata;

import com.badlogic.gdx.utils.reflect.Constructor;

public class ConstructorInfo {
    final public static ConstructorInfo EMPTY = new ConstructorInfo(null, null);
    final public Constructor constructor;
    final public PropertyInfo[] params;

    public ConstructorInfo(Constructor constructor, PropertyInfo[] params){
        this.constructor = constructor;
        this.params = params;
        // An empty or null params array is allowed; otherwise the first entry must be non-null.
        assert params == null ||  params.length == 0 || params[0] != null;
    }

    @Override
    public String toString() {
        return constructor.toString() + ", param count: "+params.length;
    }
}

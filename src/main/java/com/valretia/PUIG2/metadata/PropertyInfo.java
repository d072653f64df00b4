/*
 * Wraps a reflected getter and setter for one named, typed property. It reads or writes that
 * property on any object, switching accessibility on only around each call. The constructor
 * asserts that the setter takes exactly one argument of the property type and that the getter
 * returns that type.
 */
package com.valretia.PUIG2.metadata;

import com.badlogic.gdx.utils.reflect.Method;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class PropertyInfo {
    final private Method getter;
    final private Method setter;
    final private boolean readOnly;
    final private boolean required;
    final public String name;
    final public Class<?> type;
    final public Class<?> elementType;

    public PropertyInfo(String name, Class<?> type, Method setter, Method getter, Class<?> elementType, boolean readOnly, boolean required) {
        this.name = name;
        this.type = type;
        this.setter = setter;
        this.getter = getter;
        this.elementType = elementType;
        this.readOnly = readOnly;
        this.required = required;
        assert setter != null;
        assert getter != null;
        assert setter.getParameterTypes().length == 1;
        assert setter.getParameterTypes()[0] == type;
        assert getter.getReturnType() == type;
    }

    /**
     * Returns null when the reflective call fails, after printing the trace, so a null result can
     * mean either failure or a null value.
     */
    public final Object get(Object object) {
        getter.setAccessible(true);
        Object result = null;
        try {
            result =  getter.invoke(object);
        } catch (ReflectionException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Accessibility is reset after the call even when it threw, because the exception is
        // caught above.
        getter.setAccessible(false);
        return result;
    }

    /**
     * On failure the trace is printed and the object keeps its previous value; no exception
     * reaches the caller.
     */
    public final void set(Object object, Object value){
        setter.setAccessible(true);
        try {
            setter.invoke(object, value);
        } catch (ReflectionException e) {
            ThrowableExtension.printStackTrace(e);
        }
        setter.setAccessible(false);
    }

}

/*
 * Builds scene2d actors from single JSON objects. Each ActorSerializer instance registers its
 * alias as a class tag on the shared Json. Through setConstructor, it also records in a static
 * registry which properties feed its class's constructor. fromJson reads the "class" entry and
 * lets createActor build the actor with the registered constructor or the no-argument one. It then
 * applies the remaining entries through the class's WidgetType property setters, with parseValue
 * converting each JSON value by the property's Java type.
 */
package com.valretia.PUIG2.metadata;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Constructor;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ActorSerializer {
    /**
     * Shared by every instance and by the static methods; the static block below sets its output
     * type to minimal.
     */
    static Json json = new Json();
    /**
     * Keyed by actor class; each setConstructor call replaces the entry for its class, so the last
     * call wins, and fromJson reads it to pick the constructor.
     */
    private static final ArrayMap<Class, ConstructorInfo> registry = new ArrayMap<>();

    private final Class type;
    private final String tag;
    private final ArrayMap<String, PropertyInfo> properties;
    /**
     * Stays the EMPTY sentinel until setConstructor is called, which means no-argument
     * construction.
     */
    private ConstructorInfo info = ConstructorInfo.EMPTY;

    static {
        json.setOutputType(JsonWriter.OutputType.minimal);
    }

    public ActorSerializer(Class cls, String alias, ArrayMap<String, PropertyInfo> properties) {
        this.type = cls;
        this.tag = alias;
        this.properties = properties;
        json.addClassTag(alias, cls);
    }

    /**
     * With parameters, consumes params.length consecutive JSON siblings in order, starting at
     * constructorValues. For params (String text, float width) and entries "text":"OK","width":5,
     * it calls the constructor taking (String, float) with ("OK", 5.0f).
     */
    private static Actor createActor(Class cls, ConstructorInfo info, JsonValue constructorValues) throws ReflectionException {
        Actor actor = null;
        if( ConstructorInfo.EMPTY == info || info.params == null ||  info.params.length == 0 )
            actor = (Actor) ClassReflection.getConstructor(cls).newInstance();
        else {
            assert info.constructor != null;
            assert info.params != null;
            final int paramCount = info.params.length;
            assert paramCount > 0;
            Array<Object> paramValues = new Array<>(paramCount);
            Class[] paramClasses = new Class[paramCount];
            for(int i=0; i<paramCount; i++){
                PropertyInfo property = info.params[i];
                paramValues.add(parseValue(property.type, constructorValues));
                paramClasses[i] = property.type;
                constructorValues = constructorValues.next();
            }
            // The constructor is looked up again by the parameter classes; info.constructor itself
            // is not invoked.
            actor = (Actor) ClassReflection.getConstructor(cls, paramClasses).newInstance(paramValues.toArray());
        }
        return actor;
    }

    public static Actor fromJson(String text){
        Actor actor = null;
        // The top-level text must be an object; child is its first member, which must be the
        // "class" entry.
        JsonValue value = new JsonReader().parse(text).child;
        try {
            // First get class for the actor
            assert value.name.equals("class");
            // The value must be a class name that Class.forName can load, such as a fully
            // qualified name.
            final Class cls = Class.forName(value.asString());
            value = value.next();

            // Ceate it
            actor = createActor(cls,
                    registry.containsKey(cls) ? registry.get(cls) : ConstructorInfo.EMPTY,
                    value );

            // Now set actor props
            ArrayMap<String, PropertyInfo> properties = WidgetType.getType(cls).properties;
            // Walks every entry after "class", the same entry handed to createActor, so each key,
            // including constructor-argument keys, is looked up in the widget type's properties.
            while( value != null ){
                PropertyInfo property = properties.get( value.name() );
                property.set(actor, parseValue(property.type, value));
                value = value.next();
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            actor = null;
        }

        return actor;
    }

    /**
     * Chooses the JsonValue accessor by Java type, with primitives and wrappers treated alike: for
     * int.class, 7 becomes Integer 7. Any type not listed, enums included, is read with asString.
     */
    private static Object parseValue(Class type, JsonValue value){
        if (String.class == type)
            return value.asString();
        else if (Float.class == type || float.class == type)
            return value.asFloat();
        else if (Integer.class == type || int.class == type)
            return value.asInt();
        else if (Double.class == type || double.class == type)
            return (Double)value.asDouble();
        else if (Boolean.class == type || boolean.class == type)
            return (Boolean) value.asBoolean();
        else if (float[].class == type)
            return value.asFloatArray();
        else if (char.class == type)
            return value.asChar();
        else
            return value.asString();
    }

    /**
     * Registers the constructor under this serializer's class; the params order must match the
     * JSON entry order that createActor reads.
     */
    public final void setConstructor(Constructor constructor, PropertyInfo... params){
        this.info = new ConstructorInfo(constructor, params);
        registry.put(type, info);
    }
}

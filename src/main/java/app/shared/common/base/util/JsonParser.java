/*
 * Builds a bean by reflection. fromJson parses the text into a JSONObject, toBean creates the bean
 * with its no-argument constructor and fills each field whose name appears in the JSON, and
 * toValue converts each value to the field's declared type. toValue recurses through toBean for
 * nested objects and through itself for array and list elements. Any exception, such as a missing
 * constructor or a value of the wrong shape, makes fromJson log it and return null.
 */
package app.shared.common.base.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.core.util.Logger;

/**
 * Fills a bean from JSON by field name (org.json): numbers, strings, booleans, nested beans,
 * arrays and lists. Fields missing from the JSON keep their defaults.
 */
public class JsonParser {
    private static final String TAG = "JsonParser";

    /**
     * Null for empty or invalid input.
     */
    public static <T> T fromJson(Class<T> cls, String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return toBean(cls, new JSONObject(json));
        } catch (Exception e) {
            Logger.w(TAG, "fromJson " + cls.getSimpleName() + " failed: " + e);
            return null;
        }
    }

    private static <T> T toBean(Class<T> cls, JSONObject obj) throws Exception {
        // Needs a no-argument constructor, which may be private; without one NoSuchMethodException
        // ends the parse with null.
        Constructor<T> ctor = cls.getDeclaredConstructor();
        ctor.setAccessible(true);
        T bean = ctor.newInstance();
        // Walks up from the class to Object, so inherited fields are filled too, those of the
        // subclass first.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // isNull is true both for a missing key and for a JSON null, so in either case the
                // field keeps its constructor value.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || obj.isNull(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(bean, toValue(field.getType(), field.getGenericType(), obj.get(field.getName())));
            }
        }
        return bean;
    }

    private static Object toValue(Class<?> type, Type genericType, Object json) throws Exception {
        if (type == String.class) {
            // Any JSON value fits a String field: a nested object or array becomes its JSON text.
            return json.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            // A string becomes true only for "true", ignoring case; any other text gives false.
            return json instanceof Boolean ? json : Boolean.valueOf(json.toString());
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            // Numeric text is parsed as double and then narrowed, e.g. "3.9" for an int field
            // gives 3. Text that is not a number throws, and the whole parse returns null.
            Number n = json instanceof Number ? (Number) json : Double.valueOf(json.toString());
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == short.class || type == Short.class) return n.shortValue();
            if (type == byte.class || type == Byte.class) return n.byteValue();
            return n.doubleValue();
        }
        if (type.isArray()) {
            // The cast throws ClassCastException when the JSON holds no array for an array or List
            // field.
            JSONArray array = (JSONArray) json;
            Class<?> item = type.getComponentType();
            Object result = Array.newInstance(item, array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, array.isNull(i) ? null : toValue(item, item, array.get(i)));
            }
            return result;
        }
        if (List.class.isAssignableFrom(type)) {
            JSONArray array = (JSONArray) json;
            // The element type comes from the field's generic type; a raw List reads as Object, so
            // its elements stay org.json values.
            Type itemType = genericType instanceof ParameterizedType
                    ? ((ParameterizedType) genericType).getActualTypeArguments()[0] : Object.class;
            Class<?> item = itemType instanceof Class ? (Class<?>) itemType
                    : (Class<?>) ((ParameterizedType) itemType).getRawType();
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // For List<List<X>> the element class is List, and itemType still carries X down
                // to the inner call.
                result.add(array.isNull(i) ? null : item == Object.class ? array.get(i) : toValue(item, itemType, array.get(i)));
            }
            return result;
        }
        // Object fields, and any value that matches no case above, get the org.json value
        // unchanged.
        if (json instanceof JSONObject && type != Object.class) {
            return toBean(type, (JSONObject) json);
        }
        return json;
    }
}

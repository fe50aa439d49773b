// Stands in for Firebase Realtime Database's DataSnapshot: the data at a location as it was when the
// event was raised, read as plain maps/lists/values or mapped onto model classes through their setters.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object data;

    DataSnapshot(DatabaseReference ref, Object data) {
        this.ref = ref;
        this.data = data;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return data != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.at(data, path));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return data instanceof Map ? ((Map<?, ?>) data).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
        }
        return children;
    }

    /** Strings, Longs, Doubles, Booleans, HashMaps and ArrayLists (children keyed mostly 0..n-1), or null. */
    public Object getValue() {
        return plain(data);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(plain(data), type);
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            String index = (String) key;
            max = Query.isIndex(index) && !index.startsWith("-") ? Math.max(max, Integer.parseInt(index)) : Integer.MAX_VALUE;
        }
        if (max < 2 * map.size() - 1) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(plain(map.get(String.valueOf(i))));
            return list;
        }
        Map<Object, Object> values = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) values.put(entry.getKey(), plain(entry.getValue()));
        return values;
    }

    private static Object convert(Object value, Type type) {
        Class<?> target = rawClass(type);
        if (value == null || target == Object.class) return value;
        if (value instanceof Number) {
            Number number = (Number) value;
            // A Long outside the int range wraps here, whereas Firebase's mapper throws
            // DatabaseException for a value outside the 32-bit range.
            if (target == Integer.class || target == int.class) return number.intValue();
            if (target == Long.class || target == long.class) return number.longValue();
            if (target == Double.class || target == double.class) return number.doubleValue();
            if (target == Float.class || target == float.class) return number.floatValue();
        }
        if (target == boolean.class && value instanceof Boolean) return value;
        if (target.isInstance(value) && !(value instanceof Map || value instanceof List)) return value;
        if (Collection.class.isAssignableFrom(target) && (value instanceof List || value instanceof Map)) {
            List<Object> list = new ArrayList<>();
            for (Object item : value instanceof Map ? ((Map<?, ?>) value).values() : (List<?>) value) list.add(convert(item, typeArgument(type, 0)));
            return list;
        }
        if (!(value instanceof Map)) throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + target.getName());
        if (Map.class.isAssignableFrom(target)) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) map.put(entry.getKey(), convert(entry.getValue(), typeArgument(type, 1)));
            return map;
        }
        return bean((Map<?, ?>) value, target);
    }

    // A no-argument constructor, then setX(...) for each child x that has a setter.
    private static Object bean(Map<?, ?> values, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                String key = (String) entry.getKey();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                // Only setters are matched, so public fields keep their defaults, whereas
                // Firebase's mapper also fills public fields and logs a warning for a child it
                // cannot place.
                for (Method method : type.getMethods()) {
                    if (!method.getName().equals(setter) || method.getParameterTypes().length != 1) continue;
                    method.invoke(bean, convert(entry.getValue(), method.getGenericParameterTypes()[0]));
                    break;
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't convert to " + type.getName() + ": " + e);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return rawClass(((ParameterizedType) type).getRawType());
        return type instanceof WildcardType ? rawClass(((WildcardType) type).getUpperBounds()[0]) : Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }
}

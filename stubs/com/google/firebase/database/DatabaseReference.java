// Stands in for Firebase Realtime Database's DatabaseReference: a location in the in-process tree,
// written with model objects (through their bean getters), maps, lists and plain values.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, false, null);
    }

    public DatabaseReference child(String path) {
        List<String> keys = FirebaseDatabase.segments(this.path);
        keys.addAll(FirebaseDatabase.segments(path));
        return new DatabaseReference(database, String.join("/", keys));
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Keys are not checked for the characters Firebase forbids (., #, $, [, ]), whereas the real
     * client throws DatabaseException on them.
     */
    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap(path, toNode(value)));
    }

    public Task<Void> updateChildren(Map<String, Object> values) {
        Map<String, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) nodes.put(path + "/" + entry.getKey(), toNode(entry.getValue()));
        return write(nodes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Applies the write now (listeners hear of it first) and completes the task later on the main thread. */
    private Task<Void> write(Map<String, Object> nodes) {
        database.write(nodes);
        return Tasks.call(() -> null);
    }

    /** The tree form of a value: whole numbers become Long, other numbers Double, and empty or null parts drop out. */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number number = (Number) value;
            return number.doubleValue() == number.longValue() ? (Object) number.longValue() : (Object) number.doubleValue();
        }
        Map<?, ?> source;
        if (value instanceof Map) {
            source = (Map<?, ?>) value;
        } else if (value instanceof Collection) {
            List<Object> items = new ArrayList<>((Collection<?>) value);
            Map<Integer, Object> indexed = new HashMap<>();
            for (int i = 0; i < items.size(); i++) indexed.put(i, items.get(i));
            source = indexed;
        } else {
            // Only getters count here, whereas Firebase's mapper also reads public fields, honours
            // @Exclude, and throws on a class with no properties, which here just becomes null.
            source = properties(value);
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : source.entrySet()) {
            Object node = toNode(entry.getValue());
            // Map keys that are not Strings are turned into strings here, whereas the real client
            // rejects such maps with DatabaseException.
            if (node != null) map.put(String.valueOf(entry.getKey()), node);
        }
        return map.isEmpty() ? null : map;
    }

    // getX()/isX() of a Java bean or Kotlin class, named as Firebase names them: getFirst_name -> first_name.
    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> values = new HashMap<>();
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length > 0 || method.getReturnType() == void.class
                    || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) continue;
            try {
                values.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), method.invoke(bean));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Can't read " + name + " of " + bean.getClass().getName() + ": " + e);
            }
        }
        return values;
    }
}

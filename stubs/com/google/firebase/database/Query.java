// Stands in for Firebase Realtime Database's Query: the children of a location, ordered by a child
// path and filtered with equalTo, read through value listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    // Keys that are 32-bit integers come first, in numeric order, then the others as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean aIndex = isIndex(a), bIndex = isIndex(b);
        if (aIndex && bIndex) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        return aIndex != bIndex ? (aIndex ? -1 : 1) : a.compareTo(b);
    };

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final boolean filtered;
    private final Object equal;

    Query(FirebaseDatabase database, String path, String orderBy, boolean filtered, Object equal) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equal = equal;
    }

    static boolean isIndex(String key) {
        return key.matches("0|-?[1-9]\\d{0,8}");
    }

    /**
     * Calling orderByChild again just replaces the ordering here, whereas Firebase throws
     * IllegalArgumentException when a query is ordered twice.
     */
    public Query orderByChild(String path) {
        return new Query(database, this.path, path, filtered, equal);
    }

    public Query equalTo(String value) {
        return filter(value);
    }

    public Query equalTo(double value) {
        return filter(value);
    }

    public Query equalTo(boolean value) {
        return filter(value);
    }

    /**
     * A second equalTo replaces the first here, whereas Firebase throws IllegalArgumentException
     * when equalTo is repeated.
     */
    private Query filter(Object value) {
        return new Query(database, path, orderBy, true, DatabaseReference.toNode(value));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(this, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /** The node at the location, or, once ordered or filtered, its matching children in order. */
    @SuppressWarnings("unchecked")
    Object data() {
        Object node = database.get(path);
        if (orderBy == null && !filtered || !(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        children.sort((a, b) -> {
            int order = compare(orderValue(a), orderValue(b));
            return order != 0 ? order : KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (!filtered || compare(orderValue(child), equal) == 0) result.put(child.getKey(), child.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return orderBy == null ? null : FirebaseDatabase.at(child.getValue(), orderBy);
    }

    // Firebase's value order: missing, false, true, numbers, strings, objects.
    private static int compare(Object a, Object b) {
        int order = Integer.compare(rank(a), rank(b));
        if (order != 0) return order;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        return value == null ? 0 : value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }
}

// Stands in for Firebase Realtime Database's FirebaseDatabase: one in-process JSON tree per
// Application (the real client keeps one database per app process) and its value listeners.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import com.google.android.gms.tasks.TaskExecutors;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    // Only the current Application's database is kept: its listeners hold activities, and so the
    // Application, which would keep a weak map's entry alive.
    private static Application application;
    private static FirebaseDatabase instance;
    // ASCII-ordered, so push keys sort as they were made.
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    // A leaf (String, Long, Double, Boolean), a TreeMap of children in key order, or null when empty.
    // Maps are never changed once in the tree (writes copy the path), so snapshots can share them.
    private Object root;
    private final List<Listening> listenings = new ArrayList<>();
    private long lastPushTime;
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || current != application) instance = new FirebaseDatabase();
        application = current;
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    Object get(String path) {
        return at(root, path);
    }

    static Object at(Object node, String path) {
        for (String key : segments(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
        return keys;
    }

    /** Puts each node at its path (null removes it), then tells the listeners whose data changed. */
    void write(Map<String, Object> nodes) {
        for (Map.Entry<String, Object> entry : nodes.entrySet()) root = with(root, segments(entry.getKey()), 0, entry.getValue());
        for (Listening listening : new ArrayList<>(listenings)) listening.check();
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> keys, int i, Object value) {
        if (i == keys.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(Query.KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = with(map.get(keys.get(i)), keys, i + 1, value);
        if (child == null) map.remove(keys.get(i));
        else map.put(keys.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /** 8 characters of time then 12 of a running count, so keys are unique and sort by creation. */
    String pushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        // The last 12 characters here are a running count, whereas Firebase push keys end in
        // random characters.
        return encode(lastPushTime, 8) + encode(pushCount++, 12);
    }

    private static String encode(long n, int digits) {
        char[] out = new char[digits];
        for (int i = digits - 1; i >= 0; i--, n >>>= 6) out[i] = PUSH_CHARS.charAt((int) (n & 63));
        return new String(out);
    }

    void listen(Query query, ValueEventListener listener, boolean once) {
        Listening listening = new Listening(query, listener, once);
        listenings.add(listening);
        listening.deliver();
    }

    void unlisten(Query query, ValueEventListener listener) {
        for (Listening listening : new ArrayList<>(listenings)) {
            // This matches on path alone, so it also drops the same listener from an ordered or
            // filtered query at that location, whereas Firebase removes it only from the query it
            // was added to.
            if (listening.listener == listener && listening.query.path.equals(query.path)) listenings.remove(listening);
        }
    }

    private final class Listening {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        Object data;

        Listening(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
            data = query.data();
        }

        void check() {
            Object now = query.data();
            if (Objects.equals(now, data)) return;
            data = now;
            deliver();
        }

        /** Posts the data as it is now to the main thread, as the real client does. */
        void deliver() {
            DataSnapshot snapshot = new DataSnapshot(query.getRef(), data);
            TaskExecutors.MAIN_THREAD.execute(() -> {
                if (!listenings.contains(this)) return;
                if (once) listenings.remove(this);
                listener.onDataChange(snapshot);
            });
        }
    }
}

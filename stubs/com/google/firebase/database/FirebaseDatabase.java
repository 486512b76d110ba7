// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-process tree of values (no
// server) shared by every reference, and the value listeners registered on it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    // null, a leaf (String, Boolean, Long, Double) or a TreeMap of child key to node. A write
    // copies the maps along its path, so a node once made is never changed and snapshots can
    // hold it as it is.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    synchronized void write(List<String> path, Object value) {
        Object oldRoot = root;
        root = put(root, path, 0, value);
        // A change at a path changes the value of every path above it and of those below it.
        for (Registration r : registrations) {
            int common = Math.min(r.path.size(), path.size());
            if (r.path.subList(0, common).equals(path.subList(0, common))) {
                Object after = get(root, r.path);
                if (!Objects.equals(get(oldRoot, r.path), after)) {
                    deliver(r.listener, after);
                }
            }
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean keep) {
        if (keep) {
            registrations.add(new Registration(path, listener));
        }
        deliver(listener, get(root, path));
    }

    synchronized void unlisten(ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener);
    }

    private static void deliver(ValueEventListener listener, Object value) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(value)));
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}

/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves: a small working
 * replacement that keeps the database in memory in this process. Values are stored under slash-separated
 * paths; listeners get the current value when added and every later change, later, on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Map<String, Object> root = new LinkedHashMap<>();
    private final List<DatabaseReference> watched = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : DatabaseReference.keys(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        String[] keys = DatabaseReference.keys(path);
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (keys.length == 0) {
            root.clear();
        } else if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value);
        }
        for (int i = 0; i < watched.size(); i++) {
            String watchedPath = watched.get(i).path;
            if (related(path, watchedPath)) {
                deliver(watched.get(i), listeners.get(i));
            }
        }
    }

    /** True when one path lies at or under the other, so a change to one changes the other's value. */
    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    synchronized void watch(DatabaseReference reference, ValueEventListener listener) {
        watched.add(reference);
        listeners.add(listener);
        deliver(reference, listener);
    }

    synchronized void unwatch(ValueEventListener listener) {
        int i = listeners.indexOf(listener);
        if (i >= 0) {
            watched.remove(i);
            listeners.remove(i);
        }
    }

    private void deliver(final DatabaseReference reference, final ValueEventListener listener) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(reference.path, read(reference.path)));
            }
        });
    }
}

/*
 * Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): the value at a path when it was read.
 */
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public DataSnapshot child(String name) {
        Object childValue = value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
        return new DataSnapshot(path + "/" + name, childValue);
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }
}

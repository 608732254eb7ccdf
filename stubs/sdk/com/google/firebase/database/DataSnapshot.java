// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of a node's value at one moment.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** String, Boolean, Long, Double, Map or List; null when the node holds nothing. */
    public Object getValue() {
        return value;
    }
}

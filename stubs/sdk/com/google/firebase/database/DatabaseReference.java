// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(database.getReference(pathString).path);
        return new DatabaseReference(database, childPath);
    }

    /** Writes the value here (null deletes); listeners on this node, above or below it hear of it. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    /** The listener hears the node's value now and after every change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    /** The listener hears nothing more from this node. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }
}

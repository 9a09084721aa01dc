// Stand-in for Firebase Realtime Database's Query: a path in the in-memory tree of the
// FirebaseDatabase stand-in, optionally ordered by a child's value; listeners attach here.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    final String orderBy;

    Query(FirebaseDatabase database, List<String> path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    /**
     * Same path; snapshots list children by the value of child {@code key}: missing first, then
     * false, true, numbers, strings (as text), nodes; ties by key.
     */
    public Query orderByChild(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("orderByChild needs a key");
        }
        return new Query(database, path, key);
    }

    /** Fires now with the current data and again after every write at, above or below the path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, orderBy, listener, false);
        return listener;
    }

    /** Fires once with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, orderBy, listener, true);
    }

    /** Stops the listener on this path; harmless when it is not attached. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}

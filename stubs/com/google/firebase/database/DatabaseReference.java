// Stand-in for Firebase Realtime Database's DatabaseReference: a writable location in the
// in-memory tree of the FirebaseDatabase stand-in.
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    /** {@code path} may hold several levels separated by '/'. */
    public DatabaseReference child(String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("child needs a path");
        }
        return new DatabaseReference(database, FirebaseDatabase.parsePath(this.path, path));
    }

    /**
     * Stores null (removes), a String, a Boolean, a Number (Integer/Long/Short/Byte as Long, other
     * numbers as Double) or a Map (nested; its entries become children).
     */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    /** The last path segment; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Override
    public String toString() {
        return "DatabaseReference(/" + String.join("/", path) + ")";
    }
}

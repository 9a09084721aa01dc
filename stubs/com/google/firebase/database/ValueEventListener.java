// Stand-in for Firebase Realtime Database's ValueEventListener: the callback pair the in-memory
// database stand-in calls (always on the main thread) with a snapshot of a watched path.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

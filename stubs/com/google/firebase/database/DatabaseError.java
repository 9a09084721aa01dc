// Stand-in for Firebase Realtime Database's DatabaseError: only carries a message. The in-memory
// database stand-in never cancels a listener; fromException lets a run build one to feed
// onCancelled by hand.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}

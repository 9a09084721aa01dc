// Stand-in for Firebase's FirebaseInstanceId: no server is asked; the token is a random
// UUID-based string made on the first getToken call and kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = "iid-" + UUID.randomUUID().toString();
        }
        return token;
    }
}

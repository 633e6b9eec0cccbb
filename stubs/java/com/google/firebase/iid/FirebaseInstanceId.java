// Stand-in for Firebase Instance ID (needs Google Play services): there is no push service here, so no token.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The push token: always null, as no push service is reachable.
     */
    public String getToken() {
        return null;
    }
}

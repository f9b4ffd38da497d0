package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id (its service can't be reached here): no token is ever
 * issued, so getToken() stays null.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}

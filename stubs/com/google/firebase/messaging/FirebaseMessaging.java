package com.google.firebase.messaging;

/**
 * Stand-in for Firebase messaging (its service can't be reached here): subscribing to a topic
 * reaches no server, so no message arrives.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}

// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging: keeps the topics subscribed to.
// There is no Firebase server here, so no message ever arrives.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> mTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        synchronized (mTopics) {
            mTopics.add(topic);
        }
    }
}

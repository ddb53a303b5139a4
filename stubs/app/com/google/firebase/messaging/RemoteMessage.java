// Stand-in for the push-messaging client library's received message, which cannot be had here.
// Only what the app calls: getData(). The public constructor lets a run hand one in.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}

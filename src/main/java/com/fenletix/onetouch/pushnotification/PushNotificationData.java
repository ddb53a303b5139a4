package com.fenletix.onetouch.pushnotification;

/**
 * Sender id and token from a push registration; the token is "" when none was received.
 */
public class PushNotificationData {
    public final String senderId;
    public final String token;

    public PushNotificationData(String senderId, String token) {
        this.senderId = senderId;
        this.token = token;
    }
}

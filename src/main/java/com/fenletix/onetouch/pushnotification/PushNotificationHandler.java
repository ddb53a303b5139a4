package com.fenletix.onetouch.pushnotification;

/**
 * Implementations report a failed registration by throwing PushNotificationException.
 */
public interface PushNotificationHandler {

    String NO_TOKEN = "";

    /**
     * Registers the device for push notifications and returns the resulting push data.
     */
    PushNotificationData register() throws PushNotificationException;

    void deregister();
}

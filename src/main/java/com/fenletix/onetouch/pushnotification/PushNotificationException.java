/*
 * Unchecked exception for push notification failures, with or without a wrapped cause.
 */
package com.fenletix.onetouch.pushnotification;

public class PushNotificationException extends RuntimeException {

    public PushNotificationException(String message, Exception e) {
        super(message, e);
    }

    public PushNotificationException(String message) {
        super(message);
    }

}

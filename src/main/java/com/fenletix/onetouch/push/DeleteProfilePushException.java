/*
 * Checked failure when deleting a push profile, with or without a cause.
 */
package com.fenletix.onetouch.push;

public class DeleteProfilePushException extends Exception {
    public DeleteProfilePushException(String message, Exception e) {
        super(message, e);
    }

    public DeleteProfilePushException(String message) {
        super(message);
    }
}

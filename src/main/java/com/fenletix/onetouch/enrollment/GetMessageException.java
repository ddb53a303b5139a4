/*
 * Checked exception with a message and an optional cause.
 */
package com.fenletix.onetouch.enrollment;

public class GetMessageException extends Exception {
    public GetMessageException(String message, Exception e) {
        super(message, e);
    }

    public GetMessageException(String message) {
        super(message);
    }
}

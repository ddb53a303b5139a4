/*
 * Checked exception carrying only a message, with no cause.
 */
package com.fenletix.onetouch.enrollment;

public class CommandUrlException extends Exception {
    public CommandUrlException(String message) {
        super(message);
    }
}

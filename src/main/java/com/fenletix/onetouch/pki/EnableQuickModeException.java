/*
 * Unchecked exception for quick-mode failures, built with or without a cause.
 */
package com.fenletix.onetouch.pki;

public class EnableQuickModeException extends RuntimeException {

    public EnableQuickModeException(String message, Exception e) {
        super(message, e);
    }

    public EnableQuickModeException(String message) {
        super(message);
    }

}

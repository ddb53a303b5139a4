package com.fenletix.onetouch.pki;

/**
 * Unchecked, so the ConnectToAssignment constructor throws it without declaring it.
 */
public class ConnectToAssignmentException extends RuntimeException {

    public ConnectToAssignmentException(String message, Exception e) {
        super(message, e);
    }

    public ConnectToAssignmentException(String message) {
        super(message);
    }
}

package com.fenletix.onetouch.pki;

/**
 * Unchecked, so RejectAssignment throws it from helpers without declaring it.
 */
public class RejectAssignmentException extends RuntimeException {

    public RejectAssignmentException(String message, Exception e) {
        super(message, e);
    }

    public RejectAssignmentException(String message) {
        super(message);
    }
}

package com.fenletix.onetouch.pki;

/**
 * The form string of an assignment could not be built.
 */
public class AssignmentFormStringException extends Exception {

    public AssignmentFormStringException(String message) {
        super(message);
    }
}

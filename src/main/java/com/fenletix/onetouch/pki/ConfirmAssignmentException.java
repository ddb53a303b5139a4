/*
 * A checked exception with a message and, through the first constructor, the exception that caused
 * it.
 */
package com.fenletix.onetouch.pki;

/**
 * Confirming an assignment failed.
 */
public class ConfirmAssignmentException extends Exception {

    public ConfirmAssignmentException(String message, Exception e) {
        super(message, e);
    }

    public ConfirmAssignmentException(String message) {
        super(message);
    }
}

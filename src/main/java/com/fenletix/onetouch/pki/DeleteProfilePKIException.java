package com.fenletix.onetouch.pki;

/**
 * Deleting a PKI profile on the server failed.
 */
public class DeleteProfilePKIException extends Exception {

    public DeleteProfilePKIException(String message, Exception e) {
        super(message, e);
    }

    public DeleteProfilePKIException(String message) {
        super(message);
    }
}

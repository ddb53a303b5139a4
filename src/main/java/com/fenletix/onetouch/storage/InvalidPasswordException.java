package com.fenletix.onetouch.storage;

/**
 * Thrown when stored data cannot be opened with the given password.
 */
public class InvalidPasswordException extends Exception {
    public InvalidPasswordException(String message) {
        super(message);
    }

    public InvalidPasswordException(String message, Exception e) {
        super(message, e);
    }
}

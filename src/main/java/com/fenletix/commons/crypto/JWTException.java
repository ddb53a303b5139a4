package com.fenletix.commons.crypto;

/**
 * Unchecked, so JWT throws it from constructors and methods without declaring it.
 */
public class JWTException extends RuntimeException {

    public JWTException(String message) {
        super(message);
    }

    public JWTException(Exception e) {
        super(e);
    }
}

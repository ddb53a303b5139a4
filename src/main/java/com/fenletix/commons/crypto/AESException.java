/*
 * Checked exception for AES failures, with or without an underlying cause.
 */
package com.fenletix.commons.crypto;

public class AESException extends Exception {

    public AESException(String message, Exception e) {
        super(message, e);
    }

    public AESException(String message) {
        super(message);
    }
}

/*
 * Checked exception for RSA key, signing and certificate-request failures, with an optional cause.
 */
package com.fenletix.commons.crypto;

public class RSAException extends Exception {

    public RSAException(String message, Exception e) {
        super(message, e);
    }

    public RSAException(String message) {
        super(message);
    }
}

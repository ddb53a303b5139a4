/*
 * Checked exception for any failure to encrypt or decrypt a blob.
 */
package com.fenletix.commons.crypto;

public class EncryptedBinaryDataException extends Exception {

    public EncryptedBinaryDataException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Checked exception that carries the message and cause of a failure in the layered storage
 * encryption.
 */
package com.fenletix.onetouch.storage;

public class StorageEncryptionAndroidException extends Exception {
    public StorageEncryptionAndroidException(String message, Exception e) {
        super(message, e);
    }
}

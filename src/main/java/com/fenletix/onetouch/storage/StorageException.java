package com.fenletix.onetouch.storage;

/**
 * Checked type for a storage file that is missing, unreadable or of an unexpected version.
 */
public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Exception e) {
        super(message, e);
    }
}

/*
 * Computes SHA-256 digests and turns the unavailable-algorithm checked exception into an unchecked
 * one, so callers need no handling.
 */
package com.fenletix.commons.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {

    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android platform ships SHA-256.
            throw new RuntimeException("SHA-256 not available", e);
        }
    }
}

/*
 * Encrypts and decrypts byte arrays with AES in CBC mode. Both directions build a fresh Cipher
 * through the shared helper and wrap any provider, key or padding failure in AESException, so
 * callers catch a single checked type.
 */
package com.fenletix.commons.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a caller-supplied 16-byte key and 16-byte IV.
 */
public class AES {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static byte[] encrypt(byte[] key, byte[] cleartext, byte[] iv) throws AESException {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(cleartext);
        } catch (Exception e) {
            throw new AESException("Unable to encrypt: " + e, e);
        }
    }

    public static byte[] decrypt(byte[] key, byte[] encrypted, byte[] iv) throws AESException {
        try {
            return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(encrypted);
        } catch (Exception e) {
            throw new AESException("Unable to decrypt: " + e, e);
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // A key that is not 16, 24 or 32 bytes, or an IV that is not 16 bytes, makes init throw,
        // and the callers report that as AESException.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}

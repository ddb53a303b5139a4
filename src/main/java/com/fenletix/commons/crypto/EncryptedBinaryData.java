/*
 * Turns data and a password into one byte array that carries everything needed to decrypt it
 * except the password, and turns it back. Encryption draws a fresh random salt and IV, derives the
 * key through the shared cipher helper and puts salt and IV in front of the ciphertext. Decryption
 * slices them off the front in the same order and derives the same key again.
 */
package com.fenletix.commons.crypto;

import com.fenletix.commons.util.ByteArray;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption into a self-contained blob: salt (16) + IV (12) + AES-256-GCM
 * ciphertext with its 16-byte tag. The key is PBKDF2-HMAC-SHA256 over the raw password bytes.
 * The iteration count is kept moderate because callers nest up to seven layers per read. A wrong
 * password fails the GCM tag check and throws.
 */
public class EncryptedBinaryData {

    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final int KEY_BITS = 256;
    private static final int ITERATIONS = 1000;

    public static byte[] encrypt(byte[] data, byte[] password) throws EncryptedBinaryDataException {
        try {
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[SALT_LENGTH];
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(salt);
            random.nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, password, salt, iv).doFinal(data);
            // The layout is salt, then IV, then ciphertext. For example, 10 bytes of data give 16
            // + 12 + 10 + 16 (tag) = 54 bytes, because GCM adds no padding.
            return ByteArray.concat(salt, ByteArray.concat(iv, encrypted));
        } catch (Exception e) {
            throw new EncryptedBinaryDataException("Unable to encrypt: " + e, e);
        }
    }

    public static byte[] decrypt(byte[] data, byte[] password) throws EncryptedBinaryDataException {
        try {
            byte[] salt = ByteArray.subArray(data, 0, SALT_LENGTH);
            byte[] iv = ByteArray.subArray(data, SALT_LENGTH, IV_LENGTH);
            int offset = SALT_LENGTH + IV_LENGTH;
            // A blob shorter than 44 bytes (salt, IV and tag) cannot authenticate. Tampering or a
            // wrong password fails the tag check, and both surface as
            // EncryptedBinaryDataException.
            return cipher(Cipher.DECRYPT_MODE, password, salt, iv).doFinal(data, offset, data.length - offset);
        } catch (Exception e) {
            throw new EncryptedBinaryDataException("Unable to decrypt: " + e, e);
        }
    }

    private static Cipher cipher(int mode, byte[] password, byte[] salt, byte[] iv) throws Exception {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(password, salt, ITERATIONS);
        // The same password and salt always give the same 32-byte key, which is why decrypt can
        // rebuild the key from the stored salt.
        byte[] key = ((KeyParameter) generator.generateDerivedParameters(KEY_BITS)).getKey();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}

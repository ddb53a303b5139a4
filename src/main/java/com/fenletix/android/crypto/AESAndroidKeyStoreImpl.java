/*
 * Wraps the platform AndroidKeyStore for AES-GCM. generateKey creates an AES key under an alias
 * that can only encrypt and decrypt with GCM and no padding, encrypt and decrypt look that key up
 * by alias, and deleteKey removes it. Each call loads the key store anew, so no state is kept
 * between calls. The public key operations first require API level M and wrap key-store or cipher
 * failures in AESException, but isKeyAvailable and isInsideSecureHardware return false instead.
 * isAvailable proves the whole path works with a generate, encrypt, decrypt and delete round trip
 * on a fixed test alias.
 */
package com.fenletix.android.crypto;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import com.fenletix.commons.crypto.AESEncryptedData;
import com.fenletix.commons.crypto.AESException;

import java.security.KeyStore;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;

public class AESAndroidKeyStoreImpl {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String AES_GCM_NO_PADDING = "AES/GCM/NoPadding";
    /**
     * Used only by verifyFunctionality, whose cleanup deletes whatever key is stored under this
     * alias, including one created by a caller.
     */
    private static final String TEST_KEY_ALIAS = "KeyToTestFunctionality";

    public static boolean isAvailable() {
        return checkAndroidVersion() && new AESAndroidKeyStoreImpl().verifyFunctionality();
    }

    public boolean isKeyAvailable(String alias) throws AESException {
        if (!checkAndroidVersion()) {
            throw notSupportedAndroidVersionException();
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // The AndroidKeyStore provider is loaded with null, as it takes no stream or password.
            keyStore.load(null);
            return keyStore.isKeyEntry(alias);
        } catch (Exception ignore) {
            return false;
        }
    }

    public void deleteKey(String alias) throws AESException {
        if (!checkAndroidVersion()) {
            throw notSupportedAndroidVersionException();
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            keyStore.deleteEntry(alias);
        } catch (Exception e) {
            throw new AESException("Error deleting key", e);
        }
    }

    public void generateKey(String alias) throws AESException {
        if (!checkAndroidVersion()) {
            throw notSupportedAndroidVersionException();
        }
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            // The spec limits the key to GCM block mode with no padding, which matches
            // AES_GCM_NO_PADDING in encrypt and decrypt; a cipher with another mode or padding
            // would be refused for this key.
            keyGenerator.init(
                    new KeyGenParameterSpec.Builder(alias,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new AESException("Unable to generate key in AndroidKeyStore", e);
        }
    }

    public AESEncryptedData encrypt(String alias, byte[] plaintext) throws AESException {
        if (!checkAndroidVersion()) {
            throw notSupportedAndroidVersionException();
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            // A missing alias yields a null entry and a non-secret entry fails the cast; both end
            // in the catch below as AESException.
            SecretKey secretKey = ((KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null)).getSecretKey();
            Cipher inCipher = Cipher.getInstance(AES_GCM_NO_PADDING);
            // No IV is passed, so the provider generates one; it is read back with getIV and
            // stored with the ciphertext, because decrypt cannot work without it.
            inCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // doFinal appends the GCM tag to the ciphertext; with the 128-bit tag that decrypt
            // assumes, the 22-byte self-test text becomes 22 + 16 = 38 bytes of data.
            return new AESEncryptedData(inCipher.doFinal(plaintext), inCipher.getIV());
        } catch (Exception e) {
            throw new AESException("Unable to encrypt using AndroidKeyStore", e);
        }
    }

    public byte[] decrypt(String alias, AESEncryptedData encryptedData) throws AESException {
        if (!checkAndroidVersion()) {
            throw notSupportedAndroidVersionException();
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            SecretKey secretKey = ((KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null)).getSecretKey();
            Cipher outCipher =
                    Cipher.getInstance(AES_GCM_NO_PADDING);
            // The 128-bit tag length must match the one used when encrypting, and the IV must be
            // the one encrypt returned; a wrong IV, tag or ciphertext makes doFinal throw instead
            // of returning altered plaintext.
            outCipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, encryptedData.getIv()));
            return outCipher.doFinal(encryptedData.getData());
        } catch (Exception e) {
            System.out.println("Exception: " + e);
            throw new AESException("Unable to encrypt using AndroidKeyStore", e);
        }
    }

    public static boolean checkAndroidVersion() {
        // API M (23) introduced KeyGenParameterSpec and KeyInfo, which this class uses.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }


    private AESException notSupportedAndroidVersionException() {
        return new AESException("Not supported on this android version: " + android.os.Build.VERSION.SDK_INT + " requires: " + android.os.Build.VERSION_CODES.M);
    }

    /**
     * Runs a full round trip on TEST_KEY_ALIAS and returns true only when the decrypted text
     * equals the original; any exception gives false.
     */
    private boolean verifyFunctionality() {
        try {
            generateKey(TEST_KEY_ALIAS);
            final String testData = "ThisIsTheTestData12434";
            AESEncryptedData encryptedData = encrypt(TEST_KEY_ALIAS, testData.getBytes());
            // getBytes and new String both use the platform default charset, so this ASCII text
            // compares equal after the round trip.
            final String decrypted = new String(decrypt(TEST_KEY_ALIAS, encryptedData));
            return testData.equals(decrypted);
        } catch (Exception e) {
            System.out.println("Functionality failed: " + e);
            return false;
        } finally {
            try {
                deleteKey(TEST_KEY_ALIAS);
            } catch (Exception ignore) {

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isInsideSecureHardware(String alias) {
        if (!checkAndroidVersion()) {
            return false;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            SecretKey secretKey = ((KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null)).getSecretKey();
            // The factory has to come from the AndroidKeyStore provider, because only that
            // provider can turn a key-store key into a KeyInfo.
            SecretKeyFactory factory = SecretKeyFactory.getInstance(secretKey.getAlgorithm(), ANDROID_KEY_STORE);
            KeyInfo keyInfo;

            try {
                keyInfo = (KeyInfo) factory.getKeySpec(secretKey, KeyInfo.class);
                // Reports whether the key material is held in secure hardware rather than in
                // software.
                return keyInfo.isInsideSecureHardware();
            } catch (InvalidKeySpecException e) {
                System.out.println("Error: " + e);
                return false;
            }
        } catch (Exception e) {
            System.out.println("isInsideSecureHardware failed for " + alias + " Reason: " + e);
            return false;
        }
    }

}

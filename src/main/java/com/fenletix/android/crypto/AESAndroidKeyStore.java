/*
 * Guards AES key-store operations behind an Android version check and hands each call to a new
 * AESAndroidKeyStoreImpl. Below API level M (23), the key operations throw AESException before the
 * key store is touched, while isAvailable and isInsideSecureHardware return false. Keys are named
 * by alias, so generateKey must run for an alias before encrypt or decrypt can use it.
 */
package com.fenletix.android.crypto;

import com.fenletix.commons.crypto.AESEncryptedData;
import com.fenletix.commons.crypto.AESException;

public class AESAndroidKeyStore {

    public static boolean isAvailable() {
        // The check short-circuits, so the implementation's round-trip self-test runs only on API
        // M or later.
        return checkAndroidVersion() && AESAndroidKeyStoreImpl.isAvailable();
    }

    public boolean isKeyAvailable(String alias) throws AESException {
        if (!checkAndroidVersion()) {
            throw new AESException("Not supported on this android version: " + android.os.Build.VERSION.SDK_INT + " requires: " + android.os.Build.VERSION_CODES.M);
        }
        return new AESAndroidKeyStoreImpl().isKeyAvailable(alias);
    }

    public void deleteKey(String alias) throws AESException {
        if (!checkAndroidVersion()) {
            throw new AESException("Not supported on this android version: " + android.os.Build.VERSION.SDK_INT + " requires: " + android.os.Build.VERSION_CODES.M);
        }
        new AESAndroidKeyStoreImpl().deleteKey(alias);
    }

    public void generateKey(String alias) throws AESException {
        if (!checkAndroidVersion()) {
            throw new AESException("Not supported on this android version: " + android.os.Build.VERSION.SDK_INT + " requires: " + android.os.Build.VERSION_CODES.M);
        }
        new AESAndroidKeyStoreImpl().generateKey(alias);
    }

    public AESEncryptedData encrypt(String alias, byte[] data) throws AESException {
        if (!checkAndroidVersion()) {
            throw new AESException("Not supported on this android version: " + android.os.Build.VERSION.SDK_INT + " requires: " + android.os.Build.VERSION_CODES.M);
        }
        // The result carries both the ciphertext and the IV the cipher chose, and decrypt needs
        // both.
        return new AESAndroidKeyStoreImpl().encrypt(alias, data);
    }

    public byte[] decrypt(String alias, AESEncryptedData combo) throws AESException {
        if (!checkAndroidVersion()) {
            throw new AESException("Not supported on this android version: " + android.os.Build.VERSION.SDK_INT + " requires: " + android.os.Build.VERSION_CODES.M);
        }
        return new AESAndroidKeyStoreImpl().decrypt(alias, combo);
    }

    public boolean isInsideSecureHardware(String alias) throws AESException {
        // Returns false on older versions without creating an implementation; the implementation
        // also catches its own failures and returns false.
        return checkAndroidVersion() && new AESAndroidKeyStoreImpl().isInsideSecureHardware(alias);
    }

    public static boolean checkAndroidVersion() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

}

/*
 * Wraps a string in six nested password-based encryption layers and Base64-encodes the result, and
 * removes the same layers in reverse order to recover it. The layer keys are the fields of an
 * EncryptionFactors object plus a PIN, so a stored value only decrypts when every factor and the
 * PIN match those used when it was encrypted. The two-argument methods call the three-argument
 * ones, and each layer goes through EncryptedBinaryData keyed with the key string's bytes.
 */
package com.fenletix.onetouch.storage;

import com.fenletix.commons.crypto.EncryptedBinaryData;
import com.fenletix.commons.crypto.EncryptedBinaryDataException;
import com.fenletix.commons.util.Base64;

public class StorageEncryptionAndroid {

    /**
     * Used as the PIN-layer key by the two-argument encrypt and decrypt, so values written without
     * a PIN are read back with this same key.
     */
    public static final String NO_PASSWORD = "938bf60a-71d8-4fab-bfb3-c053db743ea6";

    public static String encrypt(String data, EncryptionFactors encryptionFactors)
            throws StorageEncryptionAndroidException {
        return encrypt(data, NO_PASSWORD, encryptionFactors);
    }

    /**
     * The order below matters, don't mess with it unless you know what you are doing.
     */
    public static String encrypt(String data, String pin, EncryptionFactors ef)
            throws StorageEncryptionAndroidException {
        // Layers go on innermost to outermost, app password first and PIN last, before Base64;
        // decrypt must remove them in exactly the reverse order, PIN first.
        try {
            byte[] dataBytes = data.getBytes();

            // App specific password
            dataBytes = encryptWithPassword(dataBytes, ef.appPassword);

            // DeviceUUID (Shared preferences)
            dataBytes = encryptWithPassword(dataBytes, ef.deviceUUIDSharedPreferences);

            // DeviceUUID (File)
            dataBytes = encryptWithPassword(dataBytes, ef.deviceUUIDFile);

            // SQLite
            dataBytes = encryptWithPassword(dataBytes, ef.deviceUUIDSqlite);

            // Android ID
            dataBytes = encryptWithPassword(dataBytes, ef.androidId);

            // PIN
            dataBytes = encryptWithPassword(dataBytes, pin);

            return Base64.encode(dataBytes);
        } catch (Exception e) {
            // Any failure, including a null data string or a null factor reaching getBytes in a
            // helper, is rewrapped with its message and cause.
            throw new StorageEncryptionAndroidException(e.getMessage(), e);
        }
    }

    public static String decrypt(String data, EncryptionFactors encryptionFactors)
            throws StorageEncryptionAndroidException {
        return decrypt(data, NO_PASSWORD, encryptionFactors);
    }

    public static String decrypt(String data, String pin, EncryptionFactors ef)
            throws StorageEncryptionAndroidException {
        try {
            // If decrypting a layer throws, for example because its key differs from the one used
            // in encrypt, the exception is rewrapped below.
            byte[] dataBytes = Base64.decode(data);

            // Pin
            dataBytes = decryptWithPassword(dataBytes, pin);

            // Android ID
            dataBytes = decryptWithPassword(dataBytes, ef.androidId);

            // SQLite
            dataBytes = decryptWithPassword(dataBytes, ef.deviceUUIDSqlite);

            // DeviceUUID (File)
            dataBytes = decryptWithPassword(dataBytes, ef.deviceUUIDFile);

            // DeviceUUID (Shared preferences)
            dataBytes = decryptWithPassword(dataBytes, ef.deviceUUIDSharedPreferences);

            // App specific password
            dataBytes = decryptWithPassword(dataBytes, ef.appPassword);

            return new String(dataBytes);
        } catch (Exception e) {
            throw new StorageEncryptionAndroidException(e.getMessage(), e);
        }
    }

    private static byte[] encryptWithPassword(byte[] data, String password)
            throws EncryptedBinaryDataException {
        return EncryptedBinaryData.encrypt(data, password.getBytes());
    }

    private static byte[] decryptWithPassword(byte[] data, String password)
            throws EncryptedBinaryDataException {
        return EncryptedBinaryData.decrypt(data, password.getBytes());
    }

}

/*
 * Stores a profile's quick mode password in one file whose leading int gives its format: version 1
 * wraps it with StorageEncryptionAndroid using the device factors and the NO_PASSWORD key, and
 * version 4 encrypts it with an Android KeyStore AES key. putQuickModePassword picks version 4
 * when the KeyStore is available. getQuickModePassword dispatches on the stored number and
 * rewrites version 1 files through putQuickModePassword, so they move to version 4 where possible.
 * The per-version readers report failures as StorageException and the writers as RuntimeException.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.android.crypto.AESAndroidKeyStore;
import com.fenletix.commons.crypto.AESEncryptedData;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.Profile;

import java.io.DataInputStream;
import java.io.DataOutputStream;

@SuppressWarnings("WeakerAccess")
public class StorageQuickMode {

    /**
     * VERSION_1 maps to 1 and VERSION_4_HW to 4. fromInt sends every number other than 4 to
     * VERSION_1, e.g. 7 gives VERSION_1; getQuickModePassword compares raw ints instead, so
     * unknown numbers reach its error branch.
     */
    enum Version {
        VERSION_1, VERSION_4_HW;

        public int toInt() {
            switch (this) {
                case VERSION_4_HW: return 4;
                default: return 1;
            }
        }

        static Version fromInt(int version) {
            return VERSION_4_HW.toInt() == version ? VERSION_4_HW : VERSION_1;
        }
    }

    /**
     * Both formats share one file name, so this one delete covers either.
     */
    public static void deleteQuickModePassword(Context context,
                                                         Profile profile) {
        StorageAndroidUtil.deleteFile(context, FileNames.getQuickModePasswordFileName(profile));
    }

    public static void putQuickModePassword(Context context,
                                            Profile profile,
                                            String quickModePassword) {
        if (AESAndroidKeyStore.isAvailable()) {
            putQuickModePasswordVersion4hw(context, profile, quickModePassword);
        } else {
            // If android keyStore is not available, use version 1
            putQuickModePasswordVersion1(context, profile, quickModePassword);
        }
    }

    /**
     * Any exception, such as a missing file, an unknown version or a failed decryption, counts as
     * no password, and so does an empty or null result. Reading a version 1 file here also
     * rewrites it, since this goes through getQuickModePassword.
     */
    public static boolean hasQuickModePassword(Context context,
                                               Profile profile) {
        try {
            String password = getQuickModePassword(context, profile);
            return !StringUtils.isEmptyOrNull(password);
        } catch (Exception e) {
            // If the file does not exist, there obviously is no password
            return false;
        }
    }

    public static String getQuickModePassword(Context context,
                                              Profile profile) throws StorageException {
        int version = getQuickModePasswordVersionNumber(context, profile);

        // Example: a version 1 file on a KeyStore-capable device is decrypted and saved again as
        // version 4, so the next read takes the second branch; without KeyStore it is rewritten as
        // version 1. A write failure during this rewrite escapes as RuntimeException, not
        // StorageException.
        if (Version.VERSION_1.toInt() == version) {
            String quickModePassword = getQuickModePasswordVersion1(context, profile);
            putQuickModePassword(context, profile, quickModePassword);
            return quickModePassword;
        } else if (Version.VERSION_4_HW.toInt() == version) {
            return getQuickModePasswordVersion4hw(context, profile);
        }  else {
            throw new StorageException(
                    "Get fingerprint password - Invalid version: " + version);
        }
    }

    /**
     * Reads only the leading int; a missing or empty file becomes StorageException.
     */
    public static int getQuickModePasswordVersionNumber(Context context,
                                                 Profile profile) throws StorageException {
        DataInputStream dataInputStream = null;
        try {
            String fileName = FileNames.getQuickModePasswordFileName(profile);
            dataInputStream = StorageAndroidUtil.openFileForReading(context, fileName);
            return dataInputStream.readInt();
        } catch (Exception e) {
            throw new StorageException("Unable to read version number, reason: " + e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    static void putQuickModePasswordVersion1(Context context,
                                                     Profile profile,
                                                     String quickModePassword) {
        String fileName = FileNames.getQuickModePasswordFileName(profile);
        DataOutputStream dataOutputStream = null;
        try {
            EncryptionFactors ef = new EncryptionFactors(context);
            // The two-argument encrypt always uses NO_PASSWORD as the PIN layer, so reading back
            // needs no user input. Layout: int 1, then the Base64 text as UTF.
            String encrypted = StorageEncryptionAndroid
                    .encrypt(quickModePassword, ef);
            dataOutputStream = StorageAndroidUtil.openFileForWriting(context, fileName);
            dataOutputStream.writeInt(Version.VERSION_1.toInt());
            dataOutputStream.writeUTF(encrypted);
        } catch (Exception e) {
            throw new RuntimeException("Unable to put quick mode password Version1", e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutputStream);
        }
    }

    static String getQuickModePasswordVersion1(Context context,
                                                       Profile profile) throws StorageException {
        DataInputStream dataInputStream = null;
        try {
            String fileName = FileNames.getQuickModePasswordFileName(profile);
            dataInputStream = StorageAndroidUtil.openFileForReading(context, fileName);

            int version = dataInputStream.readInt();

            if (version != Version.VERSION_1.toInt()) {
                throw new StorageException("Expected version " + Version.VERSION_1.toInt());
            }

            // Factors are re-read from the device, and decrypt applies the same NO_PASSWORD layer
            // used on write; any failure is rewrapped as StorageException.
            EncryptionFactors ef = new EncryptionFactors(context);
            return StorageEncryptionAndroid.decrypt( dataInputStream.readUTF(), ef);
        } catch (Exception e) {
            throw new StorageException(e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    static void putQuickModePasswordVersion4hw(Context context,
                                        Profile profile,
                                        String quickModePassword) {
        String fileName = FileNames.getQuickModePasswordFileName(profile);
        DataOutputStream dataOutputStream = null;
        try {
            // Unlike the version 4 token format there is no PIN layer: the password bytes are
            // encrypted only with the KeyStore key under this alias. Layout: int 4, then the
            // Base64 of the AESEncryptedData bytes as UTF.
            String alias = StorageAndroidKeyStore.setupAndroidKeyStore();
            byte[] quickModePasswordBytes = quickModePassword.getBytes();

            AESAndroidKeyStore aesKeyStore = new AESAndroidKeyStore();
            AESEncryptedData aesEncrypted = aesKeyStore.encrypt(alias, quickModePasswordBytes);

            String quickModePasswordEncryptedBase64 = Base64.encode(aesEncrypted.getBytes());

            dataOutputStream = StorageAndroidUtil.openFileForWriting(context, fileName);
            dataOutputStream.writeInt(Version.VERSION_4_HW.toInt());
            dataOutputStream.writeUTF(quickModePasswordEncryptedBase64);
        } catch (Exception e) {
            System.out.println("Exception" + e);
            // Rethrown, so version 4 write failures reach the caller, as version 1 failures do.
            throw new RuntimeException("Unable to put quick mode password Version4hw", e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutputStream);
        }
    }

    static String getQuickModePasswordVersion4hw(Context context,
                                          Profile profile) throws StorageException {
        DataInputStream dataInputStream = null;

        try {
            // Reverses putQuickModePasswordVersion4hw: it checks the version, decodes the Base64,
            // rebuilds AESEncryptedData from the bytes and decrypts with the same alias; a
            // mismatch or a missing file becomes StorageException.
            String alias = StorageAndroidKeyStore.setupAndroidKeyStore();
            String fileName = FileNames.getQuickModePasswordFileName(profile);
            dataInputStream = StorageAndroidUtil.openFileForReading(context, fileName);

            int version = dataInputStream.readInt();

            if (version != Version.VERSION_4_HW.toInt()) {
                throw new StorageException("Expected version " + Version.VERSION_4_HW.toInt());
            }

            String quickModePasswordBase64 = dataInputStream.readUTF();
            byte[] quickModePasswordEncrypted = Base64.decode(quickModePasswordBase64);
            AESEncryptedData aesEncrypted = new AESEncryptedData(quickModePasswordEncrypted);
            AESAndroidKeyStore aesKeyStore = new AESAndroidKeyStore();
            byte[] quickModePasswordDecrypted = aesKeyStore.decrypt(alias, aesEncrypted);
            return new String(quickModePasswordDecrypted);
        } catch (Exception e) {
            throw new StorageException(e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }
}

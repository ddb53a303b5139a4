/*
 * Persists a profile's PKIData as JSON in two private files, one for signing and one for
 * authentication, using several encrypted formats. Signing data is always wrapped with the user's
 * password as well; authentication data is not. Version 3 and 4HW files start with a writeUTF tag
 * that Version.fromString reads. The getters dispatch on that tag, and for formats older than 4HW
 * they rewrite the data through the put methods. Those put methods choose 4HW when
 * AESAndroidKeyStore.isAvailable(), and otherwise version 3 for signing or version 2 for
 * authentication. The version 1 methods and the static flag handle a separate, older pair of
 * files.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.android.crypto.AESAndroidKeyStore;
import com.fenletix.android.util.AndroidId;
import com.fenletix.commons.crypto.AESEncryptedData;
import com.fenletix.commons.crypto.EncryptedBinaryData;
import com.fenletix.commons.util.Base64;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class StorageAndroidPKIData {

    /**
     * Process-wide rather than per profile, and not persisted. putPKIDataVersion1 clears it and
     * only didUpdateFromVersion1Done sets it, so it is false again after the process restarts.
     */
    private static boolean _hasUpdatedFromVersion1 = false;

    public enum Version {
        VERSION_2, VERSION_3, VERSION_4_HW;

        /**
         * Version 2 files carry no tag, so their first readUTF returns the whole Base64 payload.
         * Any string other than "version3" or "version4hw", that payload included, maps to
         * VERSION_2.
         */
        static Version fromString(String versionAsString) {
            if (VERSION_4_HW.toString().equals(versionAsString)) {
                return VERSION_4_HW;
            } else if (VERSION_3.toString().equals(versionAsString)) {
                return VERSION_3;
            } else {
                return VERSION_2;
            }
        }

        @Override
        public String toString() {
            switch (this) {
                case VERSION_3:
                    return "version3";
                case VERSION_4_HW:
                    return "version4hw";
                default:
                    // VERSION_2 is never written as a tag; putPKIDataForSigningVersion2 and
                    // putPKIDataForAuthenticationVersion2 write no header at all.
                    return "";
            }
        }

    }

    static void putPKIDataForSigning(Context context, ProfilePKI profile, PKIData profileData,
            String password) {
        // Without the key store this falls back to version 3, which encrypts with the password
        // together with EncryptionFactors.
        if (AESAndroidKeyStore.isAvailable()) {
            putPKIDataForSigningVersion4hw(context, profile, profileData, password);
        } else {
            putPKIDataForSigningVersion3(context, profile, profileData, password);
        }
    }

    static PKIData getPKIDataForSigning(Context context, ProfilePKI profile, String password)
            throws InvalidPasswordException {

        PKIData profileData;

        // Example: a file whose first string is "version3" is decoded with the password and then
        // saved again, as 4HW when the key store is available or as version 3 again otherwise.
        // Only 4HW files are returned without a rewrite. A wrong password fails in the
        // version-specific getter before any rewrite happens.
        switch (getPKIDataForSigningVersionNumber(context, profile)) {
            case VERSION_2:
                profileData = getPKIDataForSigningVersion2(context, profile, password);
                putPKIDataForSigning(context, profile, profileData, password);
                break;

            case VERSION_3:
                profileData = getPKIDataForSigningVersion3(context, profile, password);
                putPKIDataForSigning(context, profile, profileData, password);
                break;

            case VERSION_4_HW:
                profileData = getPKIDataForSigningVersion4hw(context, profile, password);
                break;

            default:
                profileData = getPKIDataForSigningVersion2(context, profile, password);
                break;
        }

        return profileData;
    }

    /**
     * Unlike the authentication variant, a missing or unreadable signing file raises
     * RuntimeException here instead of defaulting to VERSION_2.
     */
    public static Version getPKIDataForSigningVersionNumber(Context context, ProfilePKI profile) {
        DataInputStream dataInputStream = null;
        try {
            String profileDataFileName = FileNames.getPKIDataSigningFileName(profile);
            // This reads only the first UTF string, which for a version 2 file is the whole
            // encrypted payload.
            dataInputStream = StorageAndroidUtil
                    .openFileForReading(context, profileDataFileName);
            return Version.fromString(dataInputStream.readUTF());
        } catch (Exception e) {
            throw new RuntimeException("Unknown exception: " + e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    static PKIData getPKIDataForAuthentication(Context context, ProfilePKI profile) {
        PKIData profileData;
        // A missing file also lands in the default branch, because the version lookup then reports
        // VERSION_2; the version 2 reader then throws RuntimeException.
        switch (getPKIDataForAuthenticationVersionNumber(context, profile)) {
            case VERSION_4_HW:
                profileData = getPKIDataForAuthenticationVersion4hw(context, profile);
                break;
            default:
                profileData = getPKIDataForAuthenticationVersion2(context, profile);
                // Upgrades the file right after reading it. No password is needed, because
                // authentication data is bound only to the Android ID and the app password, or to
                // the key store in 4HW.
                putPKIDataForAuthentication(context, profile, profileData);
                break;
        }
        return profileData;
    }

    static void putPKIDataForAuthentication(Context context, ProfilePKI profile,
            PKIData profileData) {
        if (AESAndroidKeyStore.isAvailable()) {
            putPKIDataForAuthenticationVersion4hw(context, profile, profileData);
        } else {
            putPKIDataForAuthenticationVersion2(context, profile, profileData);
        }
    }

    public static Version getPKIDataForAuthenticationVersionNumber(Context context,
            ProfilePKI profile) {
        DataInputStream dataInputStream = null;
        try {
            String profileDataFileName = FileNames.getPKIDataAuthenticationFileName(profile);
            dataInputStream = StorageAndroidUtil
                    .openFileForReading(context, profileDataFileName);
            return Version.fromString(dataInputStream.readUTF());
        } catch (Exception e) {
            // Any failure, a missing file included, is reported as VERSION_2 rather than thrown.
            return Version.VERSION_2;
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    public static boolean hasUpdatedFromVersion1() {
        return _hasUpdatedFromVersion1;
    }

    /**
     * Sets the flag that putPKIDataVersion1 clears.
     */
    public static void didUpdateFromVersion1Done() {
        _hasUpdatedFromVersion1 = true;
    }

    ////////////////////////////////////////////////////////////////////////
    static void putPKIDataVersion1(Context context, ProfilePKI profile, PKIData profileData,
            String password) {
        // Cleared first, so the flag reads false as soon as a new version 1 copy is attempted,
        // even if the writes below fail.
        _hasUpdatedFromVersion1 = false;
        DataOutputStream dataOutputStream = null;
        try {
            // The password goes into its own file as a writeUTF string, written as is and before
            // the data file.
            putPKIDataVersion1Password(context, profile, password);
            String profileDataFileName = FileNames.getPKIDataVersion1FileName(profile);
            // The inner layer is keyed by the Android ID and the outer layer by the app password;
            // getPKIDataVersion1 removes them in the opposite order.
            byte[] boundToAndroidId = EncryptedBinaryData.encrypt(profileData.toJson().getBytes(),
                    new AndroidId(context).get().getBytes());
            String encodedData = Base64.encode(EncryptedBinaryData
                    .encrypt(boundToAndroidId,
                            StorageAndroidAppPassword.get().getBytes()));
            dataOutputStream = StorageAndroidUtil.openFileForWriting(context, profileDataFileName);
            dataOutputStream.writeUTF(encodedData);
        } catch (Exception e) {
            // Failures here, as in putPKIDataVersion1Password, are printed to standard output and
            // the method returns normally.
            System.out.println("Exception" + e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutputStream);
        }
    }

    private static void putPKIDataVersion1Password(Context context, ProfilePKI profile,
            String password) {
        String profileDataFileName = FileNames.getPKIDataVersion1PasswordFileName(profile);
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = StorageAndroidUtil.openFileForWriting(context, profileDataFileName);
            dataOutputStream.writeUTF(password);
        } catch (Exception e) {
            System.out.println("Exception" + e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutputStream);
        }
    }

    /**
     * The version 1 data file has no tag, so its single UTF string is decoded directly; any
     * failure becomes RuntimeException.
     */
    static PKIData getPKIDataVersion1(Context context, ProfilePKI profile) {
        DataInputStream dataInputStream = null;
        try {
            String profileDataFileName = FileNames.getPKIDataVersion1FileName(profile);
            dataInputStream = StorageAndroidUtil
                    .openFileForReading(context, profileDataFileName);
            String readUTF = dataInputStream.readUTF();
            byte[] decoded = Base64.decode(readUTF);
            byte[] boundToAndroidId = EncryptedBinaryData.decrypt(decoded,
                    StorageAndroidAppPassword.get().getBytes());
            byte[] decrypted = EncryptedBinaryData.decrypt(boundToAndroidId,
                    new AndroidId(context).get().getBytes());
            return PKIData.parseJson(decrypted);
        } catch (Exception e) {
            throw new RuntimeException("Unknown exception: " + e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    static String getPKIDataVersion1Password(Context context, ProfilePKI profile)
            throws InvalidPasswordException {
        DataInputStream dataInputStream = null;
        try {
            String profileDataFileName = FileNames.getPKIDataVersion1PasswordFileName(profile);
            dataInputStream = StorageAndroidUtil
                    .openFileForReading(context, profileDataFileName);
            return dataInputStream.readUTF();
        } catch (Exception e) {
            // A missing or unreadable password file is reported as an invalid password.
            throw new InvalidPasswordException("Invalid Password", e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    ////////// VERSION 2  //////////////////////////////////////////////////////////////
    static void putPKIDataForSigningVersion2(Context context, ProfilePKI profile,
            PKIData profileData, String password) {
        String profileDataFileName = FileNames.getPKIDataSigningFileName(profile);
        DataOutputStream dataOutputStream = null;
        try {

            // Three layers: the Android ID is innermost, then the app password, and the user
            // password is outermost, so reading has to start with the user password.
            byte[] clearBytes = profileData.toJson().getBytes();
            byte[] androidIdEncryptedBytes = EncryptedBinaryData.encrypt(clearBytes,
                    new AndroidId(context).get().getBytes());
            byte[] appPasswordEncryptedBytes = EncryptedBinaryData
                    .encrypt(androidIdEncryptedBytes, StorageAndroidAppPassword.get().getBytes());
            byte[] userPasswordEncryptedBytes = EncryptedBinaryData
                    .encrypt(appPasswordEncryptedBytes, password.getBytes());
            String encodedData = Base64.encode(userPasswordEncryptedBytes);

            dataOutputStream = StorageAndroidUtil.openFileForWriting(context, profileDataFileName);
            dataOutputStream.writeUTF(encodedData);
        } catch (Exception e) {
            // Failures are printed and not rethrown.
            System.out.println("Exception" + e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutputStream);
        }
    }

    static PKIData getPKIDataForSigningVersion2(Context context, ProfilePKI profile,
            String password) throws InvalidPasswordException {
        String profileDataFileName = FileNames.getPKIDataSigningFileName(profile);
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = StorageAndroidUtil
                    .openFileForReading(context, profileDataFileName);
            String readUTF = dataInputStream.readUTF();
            byte[] decoded = Base64.decode(readUTF);
            // Layers come off in the reverse of the write order: user password, app password, then
            // Android ID. Any failure, whether a wrong password or a corrupt or missing file,
            // becomes InvalidPasswordException.
            byte[] userPasswordDecryptedBytes = EncryptedBinaryData
                    .decrypt(decoded, password.getBytes());
            byte[] appPasswordDecryptedBytes = EncryptedBinaryData
                    .decrypt(userPasswordDecryptedBytes, StorageAndroidAppPassword.get().getBytes());
            byte[] androidIdDecryptedBytes = EncryptedBinaryData
                    .decrypt(appPasswordDecryptedBytes, new AndroidId(context).get().getBytes());

            return PKIData.parseJson(androidIdDecryptedBytes);
        } catch (Exception e) {
            throw new InvalidPasswordException("Unknown exception: " + e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    ////////// VERSION 3  //////////////////////////////////////////////////////////////
    static void putPKIDataForSigningVersion3(Context context, ProfilePKI profile,
            PKIData profileData, String password) {

        String profileDataFileName = FileNames.getPKIDataSigningFileName(profile);
        DataOutputStream dataOutputStream = null;
        try {

            // StorageEncryptionAndroid combines the password with EncryptionFactors built from the
            // Context. The tag is written before the ciphertext so readers can tell this format
            // apart from version 2.
            String encrypted = StorageEncryptionAndroid
                    .encrypt(profileData.toJson(), password,
                            new EncryptionFactors(context));
            dataOutputStream = StorageAndroidUtil.openFileForWriting(context, profileDataFileName);
            dataOutputStream.writeUTF(Version.VERSION_3.toString());
            dataOutputStream.writeUTF(encrypted);
        } catch (Exception e) {
            // Unlike the version 1 and version 2 writers, failures here are rethrown to the
            // caller.
            throw new RuntimeException("Unable to put signing data", e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutputStream);
        }

    }

    static PKIData getPKIDataForSigningVersion3(Context context, ProfilePKI profile,
            String password) throws InvalidPasswordException {
        DataInputStream dataInputStream = null;
        try {
            String fileName = FileNames.getPKIDataSigningFileName(profile);
            dataInputStream = StorageAndroidUtil.openFileForReading(context, fileName);
            String versionString = dataInputStream.readUTF();
            // A tag mismatch is thrown here and rewrapped by the catch below, so callers see
            // InvalidPasswordException in either case.
            if (Version.fromString(versionString) != Version.VERSION_3) {
                throw new InvalidPasswordException("Expected version " + Version.VERSION_3);
            }
            String encrypted = dataInputStream.readUTF();
            String decrypted = StorageEncryptionAndroid
                    .decrypt(encrypted, password, new EncryptionFactors(context));
            return PKIData.parseJson(decrypted.getBytes());
        } catch (Exception e) {
            throw new InvalidPasswordException(e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    ////////// VERSION 4HW  //////////////////////////////////////////////////////////////
    static void putPKIDataForSigningVersion4hw(Context context, ProfilePKI profile,
            PKIData profileData, String password) {

        DataOutputStream dataOutputStream = null;
        try {
            // encrypt data with user supplied password.
            String keyStoreAlias = StorageAndroidKeyStore.setupAndroidKeyStore();
            byte[] cleartext = profileData.toJson().getBytes();
            // The user-password layer sits inside the key-store layer, so reading needs both the
            // device key and the password.
            byte[] encrypted = EncryptedBinaryData.encrypt(cleartext, password.getBytes());

            String encoded = Base64.encode(new AESAndroidKeyStore().encrypt(keyStoreAlias, encrypted)
                    .getBytes());

            String profileDataFileName = FileNames.getPKIDataSigningFileName(profile);
            dataOutputStream = StorageAndroidUtil.openFileForWriting(context, profileDataFileName);
            // The tag goes first, then the Base64 text of the key-store AESEncryptedData.
            dataOutputStream.writeUTF(Version.VERSION_4_HW.toString());
            dataOutputStream.writeUTF(encoded);
        } catch (Exception e) {
            throw new RuntimeException("Unable to put signing data", e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutputStream);
        }

    }

    static PKIData getPKIDataForSigningVersion4hw(Context context, ProfilePKI profile,
            String password) throws InvalidPasswordException {
        DataInputStream dataInputStream = null;
        try {
            // Returns the shared alias, generating a key first if none exists.
            String keyAlias = StorageAndroidKeyStore.setupAndroidKeyStore();
            String fileName = FileNames.getPKIDataSigningFileName(profile);
            dataInputStream = StorageAndroidUtil.openFileForReading(context, fileName);
            String versionString = dataInputStream.readUTF();
            if (Version.fromString(versionString) != Version.VERSION_4_HW) {
                throw new InvalidPasswordException("Expected version " + Version.VERSION_4_HW);
            }
            String encoded = dataInputStream.readUTF();
            byte[] decoded = Base64.decode(encoded);

            // Decrypt with Android key store
            AESEncryptedData data = new AESEncryptedData(decoded);

            // The outer key-store layer comes off first, then the password layer; a failure in
            // either becomes InvalidPasswordException.
            byte[] passwordEncrypted = new AESAndroidKeyStore().decrypt(keyAlias, data);

            // decrypt with password
            byte[] decrypted = EncryptedBinaryData.decrypt(passwordEncrypted, password.getBytes());

            return PKIData.parseJson(decrypted);
        } catch (Exception e) {
            throw new InvalidPasswordException(e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    ////////// VERSION 4HW AUTHENTICATION  //////////////////////////////////////////////////
    static void putPKIDataForAuthenticationVersion4hw(Context context, ProfilePKI profile,
            PKIData profileData) {

        DataOutputStream dataOutputStream = null;
        try {
            // encrypt data with Android key store only
            String keyStoreAlias = StorageAndroidKeyStore.setupAndroidKeyStore();
            // There is no password layer: the key store alone protects authentication data, which
            // lets getPKIDataForAuthentication read it without the user's input.
            byte[] cleartext = profileData.toJson().getBytes();

            String encoded = Base64.encode(new AESAndroidKeyStore().encrypt(keyStoreAlias, cleartext)
                    .getBytes());

            String profileDataFileName = FileNames.getPKIDataAuthenticationFileName(profile);
            dataOutputStream = StorageAndroidUtil.openFileForWriting(context, profileDataFileName);
            dataOutputStream.writeUTF(Version.VERSION_4_HW.toString());
            dataOutputStream.writeUTF(encoded);
        } catch (Exception e) {
            throw new RuntimeException("Unable to put authentication data", e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutputStream);
        }

    }

    static PKIData getPKIDataForAuthenticationVersion4hw(Context context, ProfilePKI profile) {
        DataInputStream dataInputStream = null;
        try {
            String keyAlias = StorageAndroidKeyStore.setupAndroidKeyStore();
            String fileName = FileNames.getPKIDataAuthenticationFileName(profile);
            dataInputStream = StorageAndroidUtil.openFileForReading(context, fileName);
            String versionString = dataInputStream.readUTF();
            // The InvalidPasswordException for a wrong tag is rewrapped below as RuntimeException,
            // like every other failure in this method.
            if (Version.fromString(versionString) != Version.VERSION_4_HW) {
                throw new InvalidPasswordException("Expected version " + Version.VERSION_4_HW);
            }
            String encoded = dataInputStream.readUTF();
            byte[] decoded = Base64.decode(encoded);

            // Decrypt with Android key store
            AESEncryptedData data = new AESEncryptedData(decoded);
            // A single key-store decryption yields the JSON directly, mirroring the single
            // encryption in putPKIDataForAuthenticationVersion4hw.
            byte[] decryptedData = new AESAndroidKeyStore().decrypt(keyAlias, data);
            return PKIData.parseJson(decryptedData);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    // ///////////////////// VERSION 2 ////////////////////////////
    private static PKIData getPKIDataForAuthenticationVersion2(Context context,
            ProfilePKI profile) {
        // Uses the same two-layer scheme as the version 1 data file, with the app password outside
        // and the Android ID inside, but on the authentication file name.
        DataInputStream dataInputStream = null;
        try {
            String profileDataFileName = FileNames.getPKIDataAuthenticationFileName(profile);
            dataInputStream = StorageAndroidUtil
                    .openFileForReading(context, profileDataFileName);
            String readUTF = dataInputStream.readUTF();
            byte[] decoded = Base64.decode(readUTF);
            byte[] boundToAndroidId = EncryptedBinaryData.decrypt(decoded,
                    StorageAndroidAppPassword.get().getBytes());
            byte[] decrypted = EncryptedBinaryData.decrypt(boundToAndroidId,
                    new AndroidId(context).get().getBytes());
            return PKIData.parseJson(decrypted);
        } catch (Exception e) {
            throw new RuntimeException("Unknown exception: " + e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    static void putPKIDataForAuthenticationVersion2(Context context, ProfilePKI profile,
            PKIData profileData) {

        String profileDataFileName = FileNames.getPKIDataAuthenticationFileName(profile);
        DataOutputStream dataOutputStream = null;
        try {
            // Writes no version tag; the missing tag is how the reader later recognises this
            // format.
            byte[] boundToAndroidId = EncryptedBinaryData.encrypt(profileData.toJson().getBytes(),
                    new AndroidId(context).get().getBytes());
            String encodedData = Base64.encode(EncryptedBinaryData
                    .encrypt(boundToAndroidId,
                            StorageAndroidAppPassword.get().getBytes()));
            dataOutputStream = StorageAndroidUtil.openFileForWriting(context, profileDataFileName);
            dataOutputStream.writeUTF(encodedData);
        } catch (Exception e) {
            throw new RuntimeException("Unable to put authentication data", e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutputStream);
        }
    }
}

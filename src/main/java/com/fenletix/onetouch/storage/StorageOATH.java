/*
 * Persists per-profile OATH data in the app's private files: a profile JSON file and a token file,
 * both named from the profile's file-name hash plus a suffix. Each file starts with an int
 * version. getOATHToken dispatches on the token file's number (2, 3 or 4) and re-saves version 2
 * and 3 tokens through putOATHToken, which writes version 4 when the Android KeyStore is available
 * and version 3 otherwise. putOATHToken also keeps the stored fingerprint password in step with
 * the PIN. Profile reads share one static lock.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.android.crypto.AESAndroidKeyStore;
import com.fenletix.android.util.AndroidId;
import com.fenletix.commons.crypto.AES;
import com.fenletix.commons.crypto.AESEncryptedData;
import com.fenletix.commons.crypto.AESException;
import com.fenletix.commons.crypto.EncryptedBinaryData;
import com.fenletix.commons.crypto.Hash;
import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.oath.OATHTokenParser;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.Close;
import com.fenletix.commons.util.Randomizer;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.ProfileOATH;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class StorageOATH {

    private static final String PROFILE_SUFFIX = ".oathprofile";
    static final String TOKEN_SUFFIX = ".oathtoken";

    static final int VERSION_1 = 1;     // File version for profile json
    static final int VERSION_2 = 2;
    static final int VERSION_3 = 3;
    static final int VERSION_4_HW = 4;  // PIN + AndroidKeyStore

    private static final int INITIALIZATION_VECTOR_LENGTH = 16;
    /**
     * Static lock shared by all instances and held by getProfiles and getProfile; getProfiles
     * calls getProfile while holding it, which works because Java monitors are reentrant.
     */
    private static final Object syncObject = new Object();
    private static final int SALT_LENGTH = 16;
    private static final String ENCODED_PREFIX = "ENC";

    private final Context context;

    public StorageOATH(Context context) {
        this.context = context;
    }

    /**
     * Removes the profile file, the token file and the profile's theme, using the same
     * hash-plus-suffix names that the read and write methods build.
     */
    public void deleteProfile(ProfileOATH profile) {
        StorageAndroidUtil.deleteFile(context, profile.getFileNameHash() + PROFILE_SUFFIX);
        StorageAndroidUtil.deleteFile(context, profile.getFileNameHash() + TOKEN_SUFFIX);
        new StorageTheme(context).deleteTheme(profile);
    }

    /**
     * Writes int 1 followed by the profile JSON as modified UTF-8, the layout getProfile expects;
     * writeUTF throws if the encoded JSON exceeds 65535 bytes, and any failure becomes a
     * RuntimeException.
     */
    public void putProfile(ProfileOATH profile) {
        String profileFileName = profile.getFileNameHash() + PROFILE_SUFFIX;
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = StorageAndroidUtil.openFileForWriting(context, profileFileName);
            dataOutputStream.writeInt(VERSION_1);
            dataOutputStream.writeUTF(profile.toJson());
        } catch (Exception e) {
            throw new RuntimeException("Unable to put profile", e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutputStream);
        }
    }

    public ArrayList<ProfileOATH> getProfiles() {
        synchronized (syncObject) {
            ArrayList<ProfileOATH> profiles = new ArrayList<>();

            // list() returns null when the files directory cannot be read, giving an empty list;
            // profiles that fail to load are skipped instead of failing the whole list.
            String[] everyFileName = context.getFilesDir().list();
            if (everyFileName != null) {
                for (String fileName : everyFileName) {
                    if (fileName.endsWith(PROFILE_SUFFIX)) {
                        ProfileOATH profile = getProfile(fileName);
                        if (profile != null) {
                            profiles.add(profile);
                        }
                    }
                }
            }
            return profiles;
        }
    }

    private ProfileOATH getProfile(String fileName) {
        synchronized (syncObject) {
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = StorageAndroidUtil.openFileForReading(context, fileName);
                // Only version 1 is parsed; any other number, a missing file or bad JSON is caught
                // below and turned into null, so callers see an unreadable profile as absent.
                int version = dataInputStream.readInt();
                if (version == VERSION_1) {
                    byte[] jsonBytes = dataInputStream.readUTF().getBytes();
                    return ProfileOATH.parseJson(jsonBytes);
                }
                throw new RuntimeException("Unknown version: " + version);
            } catch (Exception e) {
                return null;
            } finally {
                StorageAndroidUtil.closeFile(dataInputStream);
            }
        }
    }

    /**
     * Re-reads the stored copy of the profile from disk, or returns null if its file is missing or
     * unreadable.
     */
    public ProfileOATH reloadProfile(ProfileOATH profile) {
        return getProfile(profile.getFileNameHash() + PROFILE_SUFFIX);
    }

    /**
     * The old password is checked by decrypting with it, which throws InvalidPasswordException
     * before anything is written; the token is then re-saved under the new password, which also
     * updates any fingerprint password.
     */
    public void changePassword(ProfileOATH profile, String oldPassword, String newPassword) throws InvalidPasswordException {
        OATHToken oathToken = getOATHToken(profile, oldPassword);
        putOATHToken(profile, oathToken, newPassword);
    }

    /**
     * Reads only the leading int of the token file; a missing or empty file throws
     * RuntimeException, not InvalidPasswordException.
     */
    public int getOATHTokenVersion(ProfileOATH profile) {
        String tokenFileName = profile.getFileNameHash() + TOKEN_SUFFIX;
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = StorageAndroidUtil.openFileForReading(context, tokenFileName);
            return dataInputStream.readInt();
        } catch (Exception e) {
            throw new RuntimeException("Unable to read OATH token file version", e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    public OATHToken getOATHToken(ProfileOATH profile, String password) throws InvalidPasswordException {
        // Example: a version 3 file on a device with KeyStore support is decrypted with the device
        // factors and PIN, then rewritten as version 4, so the next call takes the VERSION_4_HW
        // branch; without KeyStore support it is rewritten as version 3 on every read.
        int version = getOATHTokenVersion(profile);
        switch (version) {
            case VERSION_2:
                OATHToken oathToken2 = getOATHTokenVersion2(profile, password);
                putOATHToken(profile, oathToken2, password); // will resave and go up to a newer version
                return oathToken2;
            case VERSION_3:
                OATHToken oathToken3 = getOATHTokenVersion3(profile, password);
                putOATHToken(profile, oathToken3, password); // will resave and go up to a newer version
                return oathToken3;
            case VERSION_4_HW:
                return getOATHTokenVersion4hw(profile, password);
            default:
                throw new RuntimeException("Unknown version: " + version);
        }
    }

    /**
     * Version 4 puts the PIN layer inside a KeyStore AES layer; version 3 uses the layered
     * EncryptionFactors plus PIN.
     */
    public void putOATHToken(ProfileOATH profile, OATHToken oathToken, String password) {
        if (AESAndroidKeyStore.isAvailable()) {
            putOATHTokenVersion4hw(profile, oathToken, password);
        } else {
            // If android keyStore is not available
            putOATHTokenVersion3(profile, oathToken, password);
        }

        // If the fingerprint password is already there, we must also update that
        if (StorageAndroidFingerprint.hasFingerprintPassword(context, profile)) {
            StorageAndroidFingerprint.putFingerprintPassword(context, profile, password);
        }

        // In case we changed the PIN from something to the default, delete the fingerprint password
        if (StringUtils.equals(password, "1234567890")) {
            StorageAndroidFingerprint.deleteFingerprintPassword(context, profile);
        }
    }

    OATHToken getOATHTokenVersion4hw(ProfileOATH profile, String password) throws InvalidPasswordException {
        String tokenFileName = profile.getFileNameHash() + TOKEN_SUFFIX;
        DataInputStream dataInputStream = null;
        try {
            // The KeyStore alias is obtained before reading; the outer KeyStore layer is removed
            // first and the PIN layer second, the reverse of putOATHTokenVersion4hw.
            String alias = StorageAndroidKeyStore.setupAndroidKeyStore();
            dataInputStream = StorageAndroidUtil.openFileForReading(context, tokenFileName);

            int version = dataInputStream.readInt();

            if (version != VERSION_4_HW) {
                throw new StorageException("Incorrect version: " + version + " Expected: " + VERSION_4_HW);
            }

            String dataBase64 = dataInputStream.readUTF();
            byte[] tokenEncrypted = Base64.decode(dataBase64);

            AESEncryptedData aesEncrypted = new AESEncryptedData(tokenEncrypted);
            AESAndroidKeyStore aesKeyStore = new AESAndroidKeyStore();
            byte[] tokenDecrypted = aesKeyStore.decrypt(alias, aesEncrypted);

            byte[] tokenPinDecrypted = EncryptedBinaryData.decrypt(tokenDecrypted, password.getBytes());

            return OATHToken.parse(new String(tokenPinDecrypted));
        } catch (Exception e) {
            // Every failure here, including a missing file or a version mismatch, is reported as
            // InvalidPasswordException.
            throw new InvalidPasswordException(e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    public void putOATHTokenVersion4hw(ProfileOATH profile, OATHToken oathToken, String password) {
        String tokenFileName = profile.getFileNameHash() + TOKEN_SUFFIX;
        DataOutputStream dataOutputStream = null;
        try {
            String alias = StorageAndroidKeyStore.setupAndroidKeyStore();

            // The PIN layer goes on first and the KeyStore layer over it, so reading needs both
            // the device key and the PIN. File layout: int 4, then the Base64 of the
            // AESEncryptedData bytes as a UTF string.
            byte[] tokenPinEncrypted = EncryptedBinaryData.encrypt(oathToken.toString().getBytes()
                    , password.getBytes());

            AESAndroidKeyStore aesKeyStore = new AESAndroidKeyStore();
            AESEncryptedData aesEncrypted = aesKeyStore.encrypt(alias, tokenPinEncrypted);

            String tokenEncryptedBase64 = Base64.encode(
                    aesEncrypted.getBytes());

            // The file is opened only after encryption has succeeded, so a failure before this
            // point does not touch the existing token file.
            dataOutputStream = StorageAndroidUtil.openFileForWriting(context, tokenFileName);
            dataOutputStream.writeInt(VERSION_4_HW);
            dataOutputStream.writeUTF(tokenEncryptedBase64);
        } catch (Exception e) {
            throw new RuntimeException("Unable to put token", e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutputStream);
        }
    }

     OATHToken getOATHTokenVersion3(ProfileOATH profile, String password) throws InvalidPasswordException {
        String tokenFileName = profile.getFileNameHash() + TOKEN_SUFFIX;
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = StorageAndroidUtil.openFileForReading(context, tokenFileName);

            int version = dataInputStream.readInt();

            if (version != VERSION_3) {
                throw new StorageException("Incorrect version: " + version + " Expected: " + VERSION_3);
            }

            // Factors are gathered fresh from the device on each read; if decrypt throws because
            // one differs from write time, it is reported as InvalidPasswordException just like a
            // wrong PIN.
            EncryptionFactors ef = new EncryptionFactors(context);
            String decrypted = StorageEncryptionAndroid.decrypt(
                    dataInputStream.readUTF(), password, ef);
            return OATHToken.parse(decrypted);
        } catch (Exception e) {
            throw new InvalidPasswordException(e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

     void putOATHTokenVersion3(ProfileOATH profile, OATHToken oathToken, String password) {
        String tokenFileName = profile.getFileNameHash() + TOKEN_SUFFIX;
        DataOutputStream dataOutputStream = null;
        try {
            EncryptionFactors ef = new EncryptionFactors(context);
            // File layout: int 3, then the Base64 text from StorageEncryptionAndroid as UTF;
            // writeUTF throws above 65535 encoded bytes, which surfaces as RuntimeException.
            String encrypted = StorageEncryptionAndroid.encrypt(oathToken.toString(), password, ef);
            dataOutputStream = StorageAndroidUtil.openFileForWriting(context, tokenFileName);
            dataOutputStream.writeInt(VERSION_3);
            dataOutputStream.writeUTF(encrypted);
        } catch (Exception e) {
            throw new RuntimeException("Unable to put token", e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutputStream);
        }
    }

     OATHToken getOATHTokenVersion2(ProfileOATH profile, String password) throws InvalidPasswordException {
        String fileName = profile.getFileNameHash() + TOKEN_SUFFIX;
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = StorageAndroidUtil.openFileForReading(context, fileName);

            int version = dataInputStream.readInt();

            if (version != VERSION_2) {
                throw new StorageException("Incorrect version: " + version + " Expected: " + VERSION_2);
            }

            // The stored string is two nested ENC:salt:iv:data strings: the outer one is keyed by
            // the Android ID and decrypts to the inner one, which is keyed by the PIN and decrypts
            // to the token text.
            String encData = dataInputStream.readUTF();

            String androidID = new AndroidId(context).get();
            String passwordEncrypted = decryptVersion2(androidID, encData);

            String clear = decryptVersion2(password, passwordEncrypted);

            return OATHToken.parse(clear);
        } catch (Exception e) {
            throw new InvalidPasswordException(e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

     /**
      * Writes the version 2 layout: the token is encrypted under the PIN, and that ENC string is
      * encrypted again under the Android ID. Exceptions are printed to standard output and not
      * rethrown.
      */
     void putOATHTokenVersion2(ProfileOATH profile, OATHToken oathToken, String password) {
        String fileName = profile.getFileNameHash() + TOKEN_SUFFIX;
        DataOutputStream dataOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            dataOutputStream = new DataOutputStream(fileOutputStream);

            String oathString = OATHTokenParser.parseToken(oathToken);

            String passwordEncrypted = encryptVersion2(password, oathString.getBytes());

            String androidID = new AndroidId(context).get();
            String androidIdEncrypted = encryptVersion2(androidID, passwordEncrypted.getBytes());

            dataOutputStream.writeInt(VERSION_2);
            dataOutputStream.writeUTF(androidIdEncrypted);
        } catch (Exception e) {
            System.out.println("Exception: " + e);
        } finally {
            Close.close(dataOutputStream);
            Close.close(fileOutputStream);
        }
    }

    /**
     * Returns a single encrypted string containing: ENC:Salt:IV:data
     */
    private String encryptVersion2(String password, byte[] cleartext) throws AESException {
        // A fresh random IV and salt on each call make repeated encryptions of the same input
        // differ. The salt is kept as Base64 text, 24 characters for 16 bytes, and hashed in that
        // form, so decrypt must pass back the same text.
        byte[] iv = Randomizer.createRandomByteArray(INITIALIZATION_VECTOR_LENGTH);

        String salt = Base64.encode(Randomizer.createRandomByteArray(SALT_LENGTH));

        // Get 16 byte key
        byte[] key = getPinEncryptionKey(password, salt);

        byte[] aes = AES.encrypt(key, cleartext, iv);

        String ivBase64 = Base64.encode(iv);
        String aesBase64 = Base64.encode(aes);
        // Base64 output never contains ':', so decryptVersion2 splits the result back into exactly
        // four parts.
        return ENCODED_PREFIX + ":" + salt + ":" + ivBase64 + ":" + aesBase64;
    }

    private String decryptVersion2(String password, String combinationString) throws AESException {
        // Split the combined encrypted data into salt, iv and data
        String[] combination = combinationString.split(":");

        // Rejects anything that is not prefix, salt, IV and data; the salt stays as text because
        // the key is derived from its Base64 form.
        if (combination.length != 4) {
            throw new RuntimeException("Combination array was " + combination.length + ", expedted 4");
        }

        if (!ENCODED_PREFIX.equals(combination[0])) {
            throw new RuntimeException("Combination array[0] was " + combination[0] + ", expedted " + ENCODED_PREFIX);
        }

        String salt = combination[1];
        byte[] iv = Base64.decode(combination[2]);
        byte[] encData = Base64.decode(combination[3]);

        // Get 16 byte key
        byte[] key = getPinEncryptionKey(password, salt);

        // Finally we decrypt
        byte[] cleartext = AES.decrypt(key, encData, iv);
        return new String(cleartext);
    }

    /**
     * Key is the first 16 bytes of SHA-256 over the PIN joined to the salt text, an AES-128 key.
     * Example: PIN "1234" and salt "abc" hash the bytes of "1234abc"; of the 32 digest bytes,
     * indexes 0 to 15 are kept and 16 to 31 are dropped.
     */
    private byte[] getPinEncryptionKey(String pin, String salt) {
        // This needs to be 16 bytes for the AES encryption
        byte[] sha256 = Hash.sha256((pin + salt).getBytes());
        byte[] shaKey = new byte[16];
        for (int i = 0; i < 16; i++) {
            shaKey[i] = sha256[i];
        }
        return shaKey;
    }
}

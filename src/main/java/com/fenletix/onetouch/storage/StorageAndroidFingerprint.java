/*
 * Stores one password per profile in a private app file, encrypted with a key held in the Android
 * key store or, where that store is unavailable, with StorageEncryptionAndroid and
 * EncryptionFactors built from the Context. Each file holds a 4-byte int version followed by one
 * writeUTF string, so readers read the int first to pick a decoder. Writes choose the format from
 * AESAndroidKeyStore.isAvailable(). Reading a version 1 file rewrites it through that same choice,
 * so the file moves to the key-store format the first time it is read on a device that supports
 * it.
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

public class StorageAndroidFingerprint {

  enum Version {
    VERSION_1, VERSION_4_HW;

    /**
     * fromInt(4) gives VERSION_4_HW; any other value, such as 2 or 7, falls back to VERSION_1.
     */
    static Version fromInt(int version) {
      if (VERSION_4_HW.toInt() == version) {
        return VERSION_4_HW;
      }
      return VERSION_1;
    }

    public int toInt() {
      switch (this) {
        case VERSION_4_HW:
          return 4;
        default:
          return 1;
      }

    }
  }

  /**
   * Returns false instead of throwing when the file is missing or unreadable, or when it decrypts
   * to null or empty text. Because this calls getFingerprintPassword, checking a version 1 file
   * also rewrites it in the current format.
   */
  public static boolean hasFingerprintPassword(Context context, Profile profile) {
    try {
      return !StringUtils.isEmptyOrNull(getFingerprintPassword(context, profile));
    } catch (Exception noPassword) {
      return false;
    }
  }

  /**
   * StorageAndroidUtil.deleteFile overwrites the contents before it removes the file.
   */
  public static void deleteFingerprintPassword(Context context, Profile profile) {
    StorageAndroidUtil
        .deleteFile(context, FileNames.getFingerprintPasswordFileName(profile));
  }

  public static void putFingerprintPassword(Context context, Profile profile, String password) {
    // The format is chosen again on every write, so a profile's file can change from version 1 to
    // version 4 once the key store becomes available.
    if (AESAndroidKeyStore.isAvailable()) {
      putFingerprintPasswordVersion4hw(context, profile, password);
    } else {
      putFingerprintPasswordVersion1(context, profile, password);
    }
  }

  public static String getFingerprintPassword(Context context, Profile profile)
      throws StorageException {
    // Only the leading int is read here; the matching getter reopens the file and checks the same
    // int again.
    int versionNumber = getFingerprintPasswordVersionNumber(context, profile);
    if (Version.VERSION_1.toInt() == versionNumber) {
      String password = getFingerprintPasswordVersion1(context, profile);
      // Re-saves the password just read, which upgrades the file to version 4 when the key store
      // is available. If that write fails, its RuntimeException leaves this method and the
      // password is not returned.
      putFingerprintPassword(context, profile, password);
      return password;
    } else if (Version.VERSION_4_HW.toInt() == versionNumber) {
      return getFingerprintPasswordVersion4hw(context, profile);
    } else {
      throw new StorageException("Get fingerprint password - Invalid version: " + versionNumber);
    }
  }

  public static int getFingerprintPasswordVersionNumber(Context context, Profile profile)
      throws StorageException {
    DataInputStream dataInputStream = null;
    try {
      String fileName = FileNames.getFingerprintPasswordFileName(profile);
      dataInputStream = StorageAndroidUtil.openFileForReading(context, fileName);
      // Any failure, including a missing file or one shorter than four bytes, is wrapped as
      // StorageException.
      return dataInputStream.readInt();
    } catch (Exception e) {
      throw new StorageException("Unable to read version number, reason: " + e.getMessage(), e);
    } finally {
      StorageAndroidUtil.closeFile(dataInputStream);
    }
  }

  // region Version 1

  static void putFingerprintPasswordVersion1(Context context, Profile profile, String password) {
    String fileName = FileNames.getFingerprintPasswordFileName(profile);
    DataOutputStream dataOutputStream = null;
    try {
      // Encryption runs before the file is opened, so an encryption failure leaves any existing
      // file as it was; opening for writing truncates it.
      String encrypted = StorageEncryptionAndroid.encrypt(password, new EncryptionFactors(context));
      dataOutputStream = StorageAndroidUtil.openFileForWriting(context, fileName);
      dataOutputStream.writeInt(Version.VERSION_1.toInt());
      dataOutputStream.writeUTF(encrypted);
    } catch (Exception e) {
      throw new RuntimeException("Unable to put fingerprint password Version1", e);
    } finally {
      StorageAndroidUtil.closeFile(dataOutputStream);
    }
  }

  static String getFingerprintPasswordVersion1(Context context, Profile profile)
      throws StorageException {
    DataInputStream dataInputStream = null;
    try {
      String fileName = FileNames.getFingerprintPasswordFileName(profile);
      dataInputStream = StorageAndroidUtil.openFileForReading(context, fileName);
      int version = dataInputStream.readInt();
      if (version != Version.VERSION_1.toInt()) {
        throw new StorageException("Expected version " + Version.VERSION_1.toInt());
      }
      String encrypted = dataInputStream.readUTF();
      return StorageEncryptionAndroid
          .decrypt(encrypted, new EncryptionFactors(context));
    } catch (Exception e) {
      throw new StorageException(e.getMessage(), e);
    } finally {
      StorageAndroidUtil.closeFile(dataInputStream);
    }
  }
  // endregion

  // region Version 4

  static void putFingerprintPasswordVersion4hw(Context context, Profile profile, String password) {
    String fileName = FileNames.getFingerprintPasswordFileName(profile);
    DataOutputStream dataOutputStream = null;
    try {
      // Creates the shared key on first use. The resulting AESEncryptedData bytes are
      // Base64-encoded so they fit in a single writeUTF string.
      String keyStoreAlias = StorageAndroidKeyStore.setupAndroidKeyStore();
      // This getBytes() and the new String(...) in the reader both use the platform default
      // charset, so the round trip depends on that charset being the same.
      byte[] clear = password.getBytes();
      byte[] encrypted = new AESAndroidKeyStore().encrypt(keyStoreAlias, clear).getBytes();
      String encoded = Base64.encode(encrypted);
      dataOutputStream = StorageAndroidUtil.openFileForWriting(context, fileName);
      dataOutputStream.writeInt(Version.VERSION_4_HW.toInt());
      dataOutputStream.writeUTF(encoded);
    } catch (Exception e) {
      System.out.println("Exception" + e);
      // As in version 1, a failure here is rethrown, so callers can tell the write did not
      // happen.
      throw new RuntimeException("Unable to put fingerprint password Version4hw", e);
    } finally {
      StorageAndroidUtil.closeFile(dataOutputStream);
    }
  }

  static String getFingerprintPasswordVersion4hw(Context context, Profile profile)
      throws StorageException {
    DataInputStream dataInputStream = null;
    try {
      String keyAlias = StorageAndroidKeyStore.setupAndroidKeyStore();
      String fileName = FileNames.getFingerprintPasswordFileName(profile);
      dataInputStream = StorageAndroidUtil.openFileForReading(context, fileName);
      int version = dataInputStream.readInt();
      if (version != Version.VERSION_4_HW.toInt()) {
        throw new StorageException("Expected version " + Version.VERSION_4_HW.toInt());
      }
      String encoded = dataInputStream.readUTF();
      byte[] decoded = Base64.decode(encoded);
      AESEncryptedData aesEncryptedData = new AESEncryptedData(decoded);
      // Rebuilds the AESEncryptedData from the stored bytes and decrypts it under the same alias
      // that was used for writing.
      byte[] clear = new AESAndroidKeyStore().decrypt(keyAlias, aesEncryptedData);
      return new String(clear);
    } catch (Exception e) {
      throw new StorageException(e.getMessage(), e);
    } finally {
      StorageAndroidUtil.closeFile(dataInputStream);
    }
  }

  // endregion

}

/*
 * Makes sure one AES key exists in the Android key store under a fixed alias, generating it on
 * first request, and returns that alias to callers for encryption and decryption.
 */
package com.fenletix.onetouch.storage;

import com.fenletix.android.crypto.AESAndroidKeyStore;
import com.fenletix.commons.crypto.AESException;

public class StorageAndroidKeyStore {

  final public static String ANDROID_KEY_STORE_ALIAS = "AndroidKeyStoreEncryptionKey";

  public static String setupAndroidKeyStore() throws AESException {
    if (!new AESAndroidKeyStore().isKeyAvailable(ANDROID_KEY_STORE_ALIAS)) {
      new AESAndroidKeyStore().generateKey(ANDROID_KEY_STORE_ALIAS);
    }

    return ANDROID_KEY_STORE_ALIAS;
  }


}

package com.fenletix.onetouch.storage;

/**
 * The app's own secret, the innermost layer of the stored PKI data and of StorageEncryptionAndroid.
 * Changing it makes all data written with the old value unreadable.
 */
class StorageAndroidAppPassword {

    private static final String APP_PASSWORD = "5a22d11ffed102044ac48e117038995b3cdd70e01fcfa48f1e7938b219df0fb4";

    static String get() {
        return APP_PASSWORD;
    }
}

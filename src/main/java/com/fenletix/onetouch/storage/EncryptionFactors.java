package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.android.util.AndroidId;
import com.fenletix.util.android.DeviceUUIDFile;
import com.fenletix.util.android.DeviceUUIDSharedPreferences;
import com.fenletix.util.android.DeviceUUIDSqlite;

/**
 * The app and device values that StorageEncryptionAndroid uses as passwords, one per layer. Data
 * opens only on the device and install that wrote it.
 */
public class EncryptionFactors {

    public String appPassword;
    public String deviceUUIDSharedPreferences;
    public String deviceUUIDFile;
    public String deviceUUIDSqlite;
    public String androidId;

    public EncryptionFactors(Context context) {
        appPassword = StorageAndroidAppPassword.get();
        deviceUUIDSharedPreferences = new DeviceUUIDSharedPreferences(context).get();
        deviceUUIDFile = new DeviceUUIDFile(context).get();
        deviceUUIDSqlite = DeviceUUIDSqlite.get(context);
        androidId = new AndroidId(context).get();
    }
}

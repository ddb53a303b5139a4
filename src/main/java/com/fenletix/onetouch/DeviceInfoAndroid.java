package com.fenletix.onetouch;

import android.content.Context;
import android.os.Build;

import com.fenletix.util.android.DeviceUUIDFile;

public class DeviceInfoAndroid {
    /**
     * The instance id is the device id kept in instance_id.txt, created on first use.
     */
    public static DeviceInfo get(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.instanceId = new DeviceUUIDFile(context).get();
        deviceInfo.deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        deviceInfo.deviceType = "android";
        return deviceInfo;
    }
}

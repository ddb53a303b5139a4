package com.fenletix.onetouch;

/**
 * Identifies this device to the server; copied into the device-register message during enrollment.
 */
public class DeviceInfo {
    public String instanceId;
    public String deviceName;
    public String deviceType;
}

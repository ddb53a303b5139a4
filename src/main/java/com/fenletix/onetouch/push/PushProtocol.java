package com.fenletix.onetouch.push;

/**
 * Push protocol names as sent in PushRegisterMessage.protocol.
 */
public class PushProtocol {
    public static String getGCM() {
        return "gcm";
    }
}

package com.fenletix.onetouch;

/**
 * Error texts shown to the user.
 */
public class Messages {
    public static String errorMessageInvalidResponseCode(int statusCode) {
        return "Invalid response code: " + statusCode;
    }
}

package com.fenletix.onetouch.oath;

/**
 * Its message becomes the enrollment warning shown to the user.
 */
public class EnrollmentThemeException extends Exception {
    public EnrollmentThemeException(String message, Exception e) {
        super(message, e);
    }

    public EnrollmentThemeException(String message) {
        super(message);
    }
}

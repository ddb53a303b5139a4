package com.fenletix.onetouch.enrollment;

/**
 * Checked failure of an enrollment; its message is shown to the user.
 */
public class EnrollmentException extends Exception {
    public EnrollmentException(String message, Exception e) {
        super(message, e);
    }

    public EnrollmentException(String message) {
        super(message);
    }
}

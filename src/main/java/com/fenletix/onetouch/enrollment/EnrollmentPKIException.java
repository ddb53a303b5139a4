package com.fenletix.onetouch.enrollment;

/**
 * Unchecked, so the PKI enrollment steps throw it without declaring it.
 */
public class EnrollmentPKIException extends RuntimeException {
    public EnrollmentPKIException(String message, Exception e) {
        super(message, e);
    }

    public EnrollmentPKIException(String message) {
        super(message);
    }
}

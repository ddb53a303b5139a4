package com.fenletix.onetouch.enrollment;

/**
 * Unchecked, so the push enrollment steps throw it without declaring it.
 */
public class EnrollmentPushException extends RuntimeException {
    public EnrollmentPushException(String message, Exception e) {
        super(message, e);
    }
}

/*
 * Holds the push profile produced by one enrollment in a public field.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.onetouch.profile.ProfilePush;

public class EnrollmentPushResult {
    public ProfilePush profile;
}

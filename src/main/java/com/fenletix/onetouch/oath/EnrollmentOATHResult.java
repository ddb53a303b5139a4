/*
 * Plain holder filled by EnrollmentOATH.start(); theme and warning may each be null.
 */
package com.fenletix.onetouch.oath;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.onetouch.profile.ProfileOATH;

public class EnrollmentOATHResult {
    public ProfileOATH profile;
    public OATHToken key;
    public Theme theme;
    public String warning;
}

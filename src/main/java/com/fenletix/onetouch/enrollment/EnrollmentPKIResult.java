/*
 * Public-field holder for one PKI enrollment: the profile, the PKI data for authentication and for
 * signing, a theme and a warning.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;

public class EnrollmentPKIResult {
    public ProfilePKI profile;
    public PKIData pkiDataForAuthentication;
    public PKIData pkiDataForSigning;
    public Theme theme;
    public String warning;
}

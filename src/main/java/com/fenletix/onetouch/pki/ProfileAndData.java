/*
 * Immutable pairing of a stored PKI profile with the key data used to authenticate it, built by
 * ProfileAndDataUtil.getFromStorage so that callers get both from one lookup.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.onetouch.profile.ProfilePKI;

/**
 * A PKI profile paired with its authentication data.
 */
public class ProfileAndData {

    private final ProfilePKI profile;
    private final PKIData pkiDataForAuth;

    public ProfileAndData(ProfilePKI profile, PKIData pkiDataForAuth) {
        this.profile = profile;
        this.pkiDataForAuth = pkiDataForAuth;
    }

    public ProfilePKI getProfile() {
        return profile;
    }

    public PKIData getPkiDataForAuth() {
        return pkiDataForAuth;
    }
}

/*
 * Collects enrollment results in three public lists, one per kind, and derives views from them:
 * profile lists, authentication data, the issuer-exclusive flag and a shared lock. The derived
 * getters rebuild their lists from the result lists on each call. Changing a returned list
 * therefore does not touch the results, but changing a profile in it does. parseJson and toJson
 * carry the three lists through JsonParser.
 */
package com.fenletix.onetouch.enrollment;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.onetouch.oath.EnrollmentOATHResult;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileLock;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.util.TrueFalse;

import java.util.ArrayList;

/**
 * Everything one enrollment produced. It travels between the enrollment screens as JSON, so the
 * computed getters are kept out of it.
 */
public class EnrollmentResult {
    /**
     * Starting as empty lists lets add and the getters work on a new instance.
     */
    public ArrayList<EnrollmentOATHResult> enrollmentOATHResults = new ArrayList<>();
    public ArrayList<EnrollmentPKIResult> enrollmentPkiResults = new ArrayList<>();
    public ArrayList<EnrollmentPushResult> enrollmentPushResults = new ArrayList<>();

    public void add(EnrollmentOATHResult result) {
        enrollmentOATHResults.add(result);
    }

    public void add(EnrollmentPKIResult result) {
        enrollmentPkiResults.add(result);
    }

    public void add(EnrollmentPushResult result) {
        enrollmentPushResults.add(result);
    }

    /**
     * PKI profiles first, then OATH profiles.
     */
    @JsonIgnore
    public ArrayList<Profile> getProfiles() {
        // Push results are never included; only PKI and OATH profiles are returned.
        ArrayList<Profile> profiles = new ArrayList<>(getProfilesPKI());
        profiles.addAll(getProfilesOATH());
        return profiles;
    }

    @JsonIgnore
    public ArrayList<ProfilePKI> getProfilesPKI() {
        ArrayList<ProfilePKI> profiles = new ArrayList<>();
        for (EnrollmentPKIResult result : enrollmentPkiResults) {
            profiles.add(result.profile);
        }
        return profiles;
    }

    @JsonIgnore
    public ArrayList<ProfileOATH> getProfilesOATH() {
        ArrayList<ProfileOATH> profiles = new ArrayList<>();
        for (EnrollmentOATHResult result : enrollmentOATHResults) {
            profiles.add(result.profile);
        }
        return profiles;
    }

    /**
     * Index-aligned with getProfilesPKI().
     */
    @JsonIgnore
    public ArrayList<PKIData> getPKIDataForAuthentication() {
        ArrayList<PKIData> data = new ArrayList<>();
        for (EnrollmentPKIResult result : enrollmentPkiResults) {
            data.add(result.pkiDataForAuthentication);
        }
        return data;
    }

    @JsonIgnore
    public boolean isIssuerExclusive() {
        // Push profiles are not checked. The loop stops at the first TRUE, and any other value,
        // including null, counts as not exclusive.
        for (Profile profile : getProfiles()) {
            if (profile.issuer_exclusive == TrueFalse.TRUE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lock of the first PKI profile, else of the first OATH profile, else a default lock.
     */
    public ProfileLock toProfileLock() {
        if (!enrollmentPkiResults.isEmpty()) {
            // This is the profile's own lock object, not a copy, so changing it changes that
            // profile.
            return enrollmentPkiResults.get(0).profile.lock;
        }
        if (!enrollmentOATHResults.isEmpty()) {
            return enrollmentOATHResults.get(0).profile.lock;
        }
        return new ProfileLock();
    }

    /**
     * Gives every enrolled profile this lock.
     */
    public void fromProfileLock(ProfileLock lock) {
        for (Profile profile : getProfiles()) {
            // Every profile gets the same lock object, so a later change to it shows in all of
            // them.
            profile.lock = lock;
        }
    }

    public static EnrollmentResult parseJson(final byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, EnrollmentResult.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}

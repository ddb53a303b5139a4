/*
 * Decides whether an enrollment result matches profiles already in storage, and whether any
 * matching PKI profile has expired authentication data. check first looks for matches. Only if
 * some exist does it rebuild the match list and test each PKI match's data against the current
 * time. Matching uses the issuer alone or the issuer plus username, depending on the enrollment.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;

import java.util.ArrayList;
import java.util.List;

public class ExistingProfiles {

    public static enum Result {
        DONT_EXIST, EXISTS, EXISTS_EXPIRED
    }

    /**
     * Example: one OATH match plus one PKI match whose auth data has expired gives EXISTS_EXPIRED.
     * Matches that are all OATH give EXISTS, and no matches give DONT_EXIST.
     */
    public static Result check(Storage storage, EnrollmentResult enrollmentResult) {
        boolean exists = hasExistingProfiles(storage, enrollmentResult);

        if (exists) {
            boolean hasExpired = hasExistingProfilesExpired(storage, enrollmentResult);

            if (hasExpired) {
                return Result.EXISTS_EXPIRED;
            } else {
                return Result.EXISTS;
            }
        } else {
            return Result.DONT_EXIST;
        }
    }

    private static boolean hasExistingProfiles(Storage storage, EnrollmentResult enrollmentResult) {
        List<Profile> profiles = getExistingProfiles(storage, enrollmentResult);
        return profiles.size() > 0;
    }

    private static boolean hasExistingProfilesExpired(Storage storage, EnrollmentResult enrollmentResult) {
        // Rebuilds the match list instead of reusing the one from hasExistingProfiles, so storage
        // is read a second time.
        List<Profile> profiles = getExistingProfiles(storage, enrollmentResult);
        return hasExpired(storage, profiles);
    }

    public static List<Profile> getExistingProfiles(Storage storage, EnrollmentResult enrollmentResult) {
        List<? extends Profile> matchingPKI;
        List<? extends Profile> matchingOATH;

        // Issuer-exclusive enrollments match on issuer alone; otherwise issuer and username must
        // both match.
        if (enrollmentResult.isIssuerExclusive()) {
            matchingPKI = ProfileUtil.getProfilesThatHasSameIssuer(storage.getProfilesPKI(), enrollmentResult.getProfilesPKI());
            matchingOATH = ProfileUtil.getProfilesThatHasSameIssuer(storage.getProfilesOATH(), enrollmentResult.getProfilesOATH());
        } else {
            matchingPKI = ProfileUtil.getProfilesThatHasSameIssuerAndUsername(storage.getProfilesPKI(), enrollmentResult.getProfilesPKI());
            matchingOATH = ProfileUtil.getProfilesThatHasSameIssuerAndUsername(storage.getProfilesOATH(), enrollmentResult.getProfilesOATH());
        }

        // PKI matches come first, then OATH matches, each in the order ProfileUtil returns them.
        List<Profile> allProfiles = new ArrayList<Profile>(matchingPKI);
        allProfiles.addAll(matchingOATH);

        return allProfiles;
    }

    private static boolean hasExpired(Storage storage, List<Profile> allProfiles) {
        // Only the profiles returned by ProfileUtil.toPKI are checked, each against its stored
        // authentication PKIData.
        List<ProfilePKI> profilesPKI = ProfileUtil.toPKI(allProfiles);
        for (ProfilePKI profilePKI : profilesPKI) {
            PKIData pkiDataForAuthentication = storage.getPKIDataForAuthentication(profilePKI);
            // The clock is read once per profile, and the loop returns on the first expired
            // profile.
            boolean expired = pkiDataForAuthentication.hasExpired(System.currentTimeMillis());

            if (expired) {
                return true;
            }
        }
        return false;
    }
}

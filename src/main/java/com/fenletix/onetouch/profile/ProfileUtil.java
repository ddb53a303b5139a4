/*
 * Filters, converts and orders lists of profiles held in Storage. The matching helpers compare
 * each profile against every entry of another list by issuer, by issuer and username, or by the
 * OATH parent_id link. getTopLevelProfiles combines the PKI profiles (all of them, or only
 * unexpired ones) with the OATH profiles that no stored PKI profile is linked to, then returns
 * them sorted.
 */
package com.fenletix.onetouch.profile;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.storage.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileUtil {

    /**
     * Keeps input order and returns only profiles whose issuer matches at least one entry of
     * others, so an empty others yields an empty list.
     */
    public static List<Profile> getProfilesThatHasSameIssuer(List<? extends Profile> profiles,
            List<? extends Profile> others) {
        List<Profile> result = new ArrayList<Profile>();
        for (Profile profile : profiles) {
            if (hasSameIssuer(profile, others)) {
                result.add(profile);
            }
        }
        return result;
    }

    /**
     * Same shape as the issuer-only filter, but a match needs both issuer and username to agree.
     */
    public static List<Profile> getProfilesThatHasSameIssuerAndUsername(List<? extends Profile> profiles,
            List<? extends Profile> others) {
        List<Profile> result = new ArrayList<Profile>();
        for (Profile profile : profiles) {
            if (hasSameIssuerAndUsername(profile, others)) {
                result.add(profile);
            }
        }
        return result;
    }

    private static boolean hasSameIssuerAndUsername(Profile profile, List<? extends Profile> others) {
        for (Profile other : others) {
            if (profile.isIssuerAndUsernameEqual(other)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSameIssuer(Profile profile, List<? extends Profile> others) {
        for (Profile other : others) {
            if (profile.isIssuerEqual(other)) {
                return true;
            }
        }
        return false;
    }

    public static List<Profile> getProfilesUsingIssuer(List<? extends Profile> profiles,
            String issuer) {
        // A throwaway ProfilePKI with only the issuer set works as a probe, so the comparison rule
        // in isIssuerEqual is reused instead of comparing strings here.
        ProfilePKI search = new ProfilePKI();
        search.issuer = issuer;
        List<Profile> result = new ArrayList<Profile>();
        for (Profile candidate : profiles) {
            if (search.isIssuerEqual(candidate)) {
                result.add(candidate);
            }
        }
        return result;
    }

    /**
     * Fetches the authentication PKI data for each stored PKI profile and keeps the profile only
     * if that data has not expired at the given timestamp.
     */
    public static List<ProfilePKI> getValidProfiles(Storage storage, long unixTimestamp) {

        List<ProfilePKI> profiles = storage.getProfilesPKI();

        List<ProfilePKI> result = new ArrayList<ProfilePKI>();
        for (ProfilePKI profile : profiles) {
            if (!storage.getPKIDataForAuthentication(profile).hasExpired(unixTimestamp)) {
                result.add(profile);
            }
        }
        return result;
    }

    /**
     * Profiles that are not ProfilePKI are dropped rather than failing the cast.
     */
    public static List<ProfilePKI> toPKI(List<Profile> profiles) {
        List<ProfilePKI> result = new ArrayList<ProfilePKI>();
        for (Profile p : profiles) {
            if (p instanceof ProfilePKI) {
                result.add((ProfilePKI) p);
            }
        }
        return result;
    }

    public static List<Profile> toProfiles(List<ProfilePKI> pkis) {
        // Copies into a new list, so adding to the result leaves the caller's list unchanged, as
        // getTopLevelProfiles relies on.
        return new ArrayList<Profile>(pkis);
    }

    public static List<Profile> toProfilesFromOATH(List<ProfileOATH> oaths) {
        return new ArrayList<Profile>(oaths);
    }

    /**
     * Falls back to the username when the issuer is null or empty. For example, issuer "" with
     * username "u1" returns "u1".
     */
    public static String getIssuer(Profile profile) {
        if (!StringUtils.isEmptyOrNull(profile.issuer)) {
            return profile.issuer;
        } else {
            return StringUtils.preventNull(profile.username);
        }
    }

    /**
     * Mirror of getIssuer: a null or empty username falls back to the issuer.
     */
    public static String getUserName(Profile profile) {
        if (!StringUtils.isEmptyOrNull(profile.username)) {
            return profile.username;
        } else {
            return StringUtils.preventNull(profile.issuer);
        }
    }

    public static boolean hasLinkedOATHProfile(Profile p, List<ProfileOATH> oaths) {
        ProfileOATH linkedOATH = getLinkedOATHProfile(p, oaths);
        return linkedOATH != null;
    }

    public static ProfileOATH getLinkedOATHProfile(Profile p, List<ProfileOATH> oaths) {
        for (ProfileOATH oath : oaths) {
            if (isLinked(p, oath)) {
                return oath;
            }
        }
        return null;
    }

    public static boolean isLinked(Profile p, ProfileOATH oath) {
        // A null or empty id never links, so a profile without an id is not paired with an OATH
        // profile whose parent_id is also empty.
        return !StringUtils.isEmptyOrNull(p.id) && StringUtils.equals(p.id, oath.parent_id);
    }

    /**
     * The PKI list is copied first, so appending the OATH entries does not modify storage's list
     * before sorting.
     */
    public static List<Profile> getTopLevelProfiles(Storage storage, boolean allProfiles) {

        List<Profile> result = toProfiles(getTopLevelPKIProfiles(storage, allProfiles));
        result.addAll(toProfilesFromOATH(getTopLevelOATHProfiles(storage)));

        return sortAlphabetically(result);
    }

    public static List<ProfilePKI> getTopLevelPKIProfiles(Storage storage, boolean allProfiles) {
        List<ProfilePKI> result;
        if (allProfiles) {
            result = storage.getProfilesPKI();
        } else {
            // With allProfiles false, PKI profiles whose authentication data has expired are left
            // out.
            result = getValidProfiles(storage, System.currentTimeMillis());
        }
        return result;
    }

    /**
     * Hides any OATH profile linked to a stored PKI profile. The check uses all stored PKI
     * profiles, expired ones included, so an OATH profile linked to an expired PKI profile stays
     * hidden.
     */
    public static List<ProfileOATH> getTopLevelOATHProfiles(Storage storage) {
        List<ProfilePKI> pkis = storage.getProfilesPKI();
        List<ProfileOATH> oaths = storage.getProfilesOATH();
        List<ProfileOATH> result = new ArrayList<ProfileOATH>();
        for (ProfileOATH oath : oaths) {

            boolean hasLinkedPKI = false;
            for (ProfilePKI pki : pkis) {
                if (isLinked(pki, oath)) {
                    hasLinkedPKI = true;
                }
            }

            if (!hasLinkedPKI) {
                result.add(oath);
            }
        }
        return result;
    }

    public static List<Profile> sortAlphabetically(List<Profile> profiles) {
        ArrayList<Profile> result = new ArrayList<Profile>(profiles);
        // Sorts by Profile's natural ordering on a copy, leaving the argument unchanged.
        Collections.sort(result);
        return result;
    }
}

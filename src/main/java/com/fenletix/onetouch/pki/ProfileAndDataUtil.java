/*
 * Builds one ProfileAndData per PKI profile that Storage returns, in that order, fetching each
 * profile's authentication data with a separate storage call.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;

import java.util.ArrayList;
import java.util.List;

public class ProfileAndDataUtil {

    /**
     * Every stored PKI profile, expired ones included, with its authentication data.
     */
    public static List<ProfileAndData> getFromStorage(Storage storage) {
        List<ProfileAndData> result = new ArrayList<ProfileAndData>();
        // No expiry check happens here, so callers must filter out expired profiles themselves.
        for (ProfilePKI profile : storage.getProfilesPKI()) {
            result.add(new ProfileAndData(profile, storage.getPKIDataForAuthentication(profile)));
        }
        return result;
    }
}

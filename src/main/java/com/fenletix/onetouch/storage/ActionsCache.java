package com.fenletix.onetouch.storage;

import com.fenletix.onetouch.pki.Actions;
import com.fenletix.onetouch.profile.ProfilePKI;

/**
 * The last actions fetched for each PKI profile.
 */
public interface ActionsCache {

    void putProfileActions(ProfilePKI profile, Actions actions);

    Actions getProfileActions(ProfilePKI profile);

    void deleteProfileActions(ProfilePKI profile);
}

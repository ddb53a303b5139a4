package com.fenletix.onetouch.storage;

import com.fenletix.onetouch.profile.ProfilePKI;

/**
 * Keeps the next server challenge of each PKI profile. getChallenge gives null when none is held;
 * putChallenge with null clears it.
 */
public interface ChallengeStorage {

    String getChallenge(ProfilePKI profile);

    void putChallenge(ProfilePKI profile, String challenge);
}

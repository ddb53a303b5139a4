package com.fenletix.onetouch.pki;

import com.fenletix.onetouch.profile.ProfilePKI;

/**
 * Callbacks of the PKI polling, one profile at a time. They arrive on the polling threads.
 */
public interface PKIClientListener {
    void pkiClientAssignments(ProfilePKI profile, AssignmentList assignmentList);

    void pkiClientStatusOk(ProfilePKI profile);

    void pkiClientStatusFailed(ProfilePKI profile, String failedMessage);

    void pkiClientActions(ProfilePKI profile, Actions actions);

    void pkiClientStatusWillExpire(ProfilePKI profile, long millisecondsUntilExpiry);

    void pkiClientStatusExpired(ProfilePKI profile);

    void pkiClientStatusExpiredNow(ProfilePKI profile);

    void pkiClientProfileNotFound(ProfilePKI profile);
}

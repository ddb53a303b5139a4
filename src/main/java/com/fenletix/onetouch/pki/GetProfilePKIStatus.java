package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.pki.messages.ProfileNotFoundMessage;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

/**
 * Checks that the server answers for the profile: the PKI message is fetched and anything but
 * profile-not-found counts as success.
 */
public class GetProfilePKIStatus {

    private final GetPKIMessage getPKIMessage;

    public GetProfilePKIStatus(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, ChallengeStorage challengeStorage) {
        this.getPKIMessage = new GetPKIMessage(connectionFactory, profile, data, challengeStorage);
    }

    public void start() throws GetPKIMessageException {
        if (getPKIMessage.start() instanceof ProfileNotFoundMessage) {
            throw new GetPKIMessageException(ProfileNotFoundMessage.MESSAGE_TYPE);
        }
    }
}

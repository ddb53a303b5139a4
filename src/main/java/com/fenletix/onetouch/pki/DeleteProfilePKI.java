/*
 * Deletes a PKI profile on the server with one authenticated DELETE to profile.url. The connection
 * comes from a ChallengeResponseHttpConnectionFactory built from the profile, its PKI data and the
 * challenge storage. A null url, a non-OK status or any request error ends in a
 * DeleteProfilePKIException.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.challengeresponse.ChallengeResponseHttpConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class DeleteProfilePKI {

    private static final long TIMEOUT = 2000;
    private final ChallengeResponseHttpConnectionFactory challengeResponseHttpConnectionFactory;
    private final ProfilePKI profile;

    public DeleteProfilePKI(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, ChallengeStorage challengeStorage) {
        challengeResponseHttpConnectionFactory = new ChallengeResponseHttpConnectionFactory(connectionFactory, challengeStorage, profile, data);
        this.profile = profile;
    }

    public void start() throws DeleteProfilePKIException {
        // Checked before any request; this exception is thrown outside the try, so it reaches the
        // caller unwrapped.
        if (profile.url == null) {
            throw new DeleteProfilePKIException("Profile url is null");
        }

        try {
            ConnectionResult result = challengeResponseHttpConnectionFactory.getConnection().delete(profile.url, null);

            if (result.getStatusCode() != StatusCode.OK) {
                throw new DeleteProfilePKIException("Response code was " + result.getStatusCode() + ", expected 200");
            }
        } catch (Exception e) {
            throw new DeleteProfilePKIException(e.getMessage(), e);
        }
    }
}

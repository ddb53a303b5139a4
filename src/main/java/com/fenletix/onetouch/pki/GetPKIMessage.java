/*
 * Fetches a PKI message for a profile with one authenticated GET to profile.url and parses the
 * JSON response into a PKIMessage. The connection comes from a
 * ChallengeResponseHttpConnectionFactory built from the profile, its data and the challenge
 * storage.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.challengeresponse.ChallengeResponseHttpConnectionFactory;
import com.fenletix.onetouch.pki.messages.PKIMessage;
import com.fenletix.onetouch.pki.messages.PKIMessageParser;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class GetPKIMessage {

    private final ChallengeResponseHttpConnectionFactory challengeResponseHttpConnectionFactory;
    private final ProfilePKI profile;

    public GetPKIMessage(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, ChallengeStorage challengeStorage) {
        challengeResponseHttpConnectionFactory = new ChallengeResponseHttpConnectionFactory(connectionFactory, challengeStorage, profile, data);
        this.profile = profile;
    }

    public PKIMessage start() throws GetPKIMessageException {
        PKIMessage pkiMessage;
        try {
            ConnectionResult result = challengeResponseHttpConnectionFactory.getConnection().get(profile.url, "application/json", null);

            if (result.getStatusCode() != StatusCode.OK) {
                // Thrown inside the try, so the catch below wraps it: the caller sees "Unable to
                // get assignments", with this status message in the cause.
                throw new GetPKIMessageException("Response code was " + result.getStatusCode() + ", expected 200");
            }

            // A parse error is also caught below and wrapped in the same way.
            pkiMessage = PKIMessageParser.parseJson(result.getData());
        } catch (Exception e) {
            throw new GetPKIMessageException("Unable to get assignments", e);
        }
        return pkiMessage;
    }
}

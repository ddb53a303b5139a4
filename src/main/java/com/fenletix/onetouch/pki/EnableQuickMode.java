/*
 * Turns quick mode on or off for a PKI profile on the server with one authenticated PUT of a JSON
 * EnableQuickModeMessage to profile.url. The connection comes from a
 * ChallengeResponseHttpConnectionFactory built from the profile, its data and the challenge
 * storage. A non-OK status, or any other error, surfaces as the unchecked
 * EnableQuickModeException, which is why neither the constructor nor start declares it.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.challengeresponse.ChallengeResponseHttpConnectionFactory;
import com.fenletix.onetouch.pki.messages.EnableQuickModeMessage;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;
import com.fenletix.util.TrueFalse;

public class EnableQuickMode {

    private final ChallengeResponseHttpConnectionFactory challengeResponseHttpConnectionFactory;
    private final ProfilePKI profile;
    private final TrueFalse enable;

    public EnableQuickMode(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, TrueFalse enable, ChallengeStorage challengeStorage) {
        challengeResponseHttpConnectionFactory = new ChallengeResponseHttpConnectionFactory(connectionFactory, challengeStorage, profile, data);
        this.profile = profile;
        this.enable = enable;

        // A null flag is rejected at construction, after the connection factory has already been
        // built.
        if (enable == null) {
            throw new EnableQuickModeException("Enable is null");
        }
    }

    public void start() {
        try {
            EnableQuickModeMessage message = new EnableQuickModeMessage();
            message.data.enable_quick_mode = enable;
            String body = message.toJson();

            ConnectionResult result = challengeResponseHttpConnectionFactory.getConnection().put(profile.url, "application/json", null, body.getBytes());

            if (result.getStatusCode() != StatusCode.OK) {
                throw new EnableQuickModeException("EnableQuickMode failed, status code was " + result.getStatusCode() + " expected 200");
            }
        } catch (EnableQuickModeException ex) {
            // Rethrown unchanged so the status-code message is not wrapped a second time.
            throw ex;
        } catch (Exception e) {
            // Every other failure is wrapped with the original kept as the cause.
            throw new EnableQuickModeException("EnableQuickMode failed", e);
        }
    }
}

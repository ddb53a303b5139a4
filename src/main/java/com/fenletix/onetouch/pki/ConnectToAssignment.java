/*
 * Sends one authenticated PUT to profile.url carrying a JSON ConnectToAssignmentMessage with the
 * id and launch mode. The connection comes from a ChallengeResponseHttpConnectionFactory built
 * from the profile, its PKI data and the challenge storage. A non-OK response, or any other error,
 * surfaces as a ConnectToAssignmentException.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.challengeresponse.ChallengeResponseHttpConnectionFactory;
import com.fenletix.onetouch.pki.messages.ConnectToAssignmentMessage;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class ConnectToAssignment {

    private final ChallengeResponseHttpConnectionFactory challengeResponseHttpConnectionFactory;
    private final ProfilePKI profile;
    private final String id;
    private final LaunchMode launchMode;

    /**
     * A null or empty id is rejected here rather than in start. ConnectToAssignmentException is
     * thrown without a throws clause, so it must be unchecked. The connection factory is built
     * before the check.
     */
    public ConnectToAssignment(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, String id, LaunchMode launchMode, ChallengeStorage challengeStorage) {
        challengeResponseHttpConnectionFactory = new ChallengeResponseHttpConnectionFactory(connectionFactory, challengeStorage, profile, data);
        this.profile = profile;
        this.id = id;
        this.launchMode = launchMode;

        if (StringUtils.isEmptyOrNull(id)) {
            throw new ConnectToAssignmentException("Id is empty or null: [" + id + "]");
        }
    }

    public void start() throws ConnectToAssignmentException {
        try {
            ConnectToAssignmentMessage message = new ConnectToAssignmentMessage();
            message.data.id = id;
            message.data.launch_mode = launchMode;
            // getBytes encodes the JSON with the platform default charset.
            String body = message.toJson();

            ConnectionResult result = challengeResponseHttpConnectionFactory.getConnection().put(profile.url, "application/json", null, body.getBytes());

            if (result.getStatusCode() != StatusCode.OK) {
                throw new ConnectToAssignmentException("PKIAssign failed, status code was " + result.getStatusCode() + " expected 200");
            }
        } catch (ConnectToAssignmentException cte) {
            // Rethrown unchanged so the status-code message is not wrapped a second time by the
            // generic catch below.
            throw cte;
        } catch (Exception e) {
            // Every other failure, such as a serialization or connection error, is wrapped with
            // the original kept as the cause.
            throw new ConnectToAssignmentException("PKIAssign failed", e);
        }
    }
}

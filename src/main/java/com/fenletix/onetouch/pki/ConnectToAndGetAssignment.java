/*
 * Chains two server calls for one profile. It first connects to the assignment, then fetches the
 * profile's PKI message and searches it for an assignment with the same id. A fetch failure is
 * wrapped as "Unable to get assignment", and a missing match is reported as "not found".
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.pki.messages.PKIMessage;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

/**
 * Connects the profile to the assignment with the given id, then fetches the profile's pending
 * assignments and returns the one with that id.
 */
public class ConnectToAndGetAssignment {

    private final ConnectToAssignment connectToAssignment;
    private final GetPKIMessage getPKIMessage;
    private final String id;

    /**
     * Both helpers get the same connection factory, profile, data and challenge storage, so they
     * act on the same profile.
     */
    public ConnectToAndGetAssignment(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, String id, LaunchMode launchMode, ChallengeStorage challengeStorage) {
        this.connectToAssignment = new ConnectToAssignment(connectionFactory, profile, data, id, launchMode, challengeStorage);
        this.getPKIMessage = new GetPKIMessage(connectionFactory, profile, data, challengeStorage);
        this.id = id;
    }

    public Assignment start() throws ConnectToAssignmentException {
        // Runs outside the try, so whatever it throws is not rewrapped, and the list is fetched
        // only after it returns.
        connectToAssignment.start();
        try {
            PKIMessage message = getPKIMessage.start();
            // Any other message type, such as profile-not-found, falls through to the not-found
            // exception below.
            if (message instanceof AssignmentList) {
                for (Assignment assignment : ((AssignmentList) message).assignments) {
                    // The stored id must be non-null; assignments whose id is null never match.
                    if (id.equals(assignment.id)) {
                        return assignment;
                    }
                }
            }
        } catch (Exception e) {
            throw new ConnectToAssignmentException("Unable to get assignment " + id, e);
        }
        throw new ConnectToAssignmentException("Assignment " + id + " not found");
    }
}

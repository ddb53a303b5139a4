/*
 * Rejects an assignment: start sends the assignment's JSON in a PUT to its reject URL, over a
 * connection from a ChallengeResponseHttpConnectionFactory built from the given factory, challenge
 * storage, profile and data. The call blocks, and only an OK status counts as success. A non-OK
 * status is rethrown as RejectAssignmentException with the cause's message, and so is any other
 * failure.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.Messages;
import com.fenletix.onetouch.challengeresponse.ChallengeResponseHttpConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class RejectAssignment
{
	private final ChallengeResponseHttpConnectionFactory challengeResponseHttpConnectionFactory;
	private final Assignment assignment;

	public RejectAssignment(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData profileData, ChallengeStorage challengeStorage, Assignment assignment) {
		this.challengeResponseHttpConnectionFactory = new ChallengeResponseHttpConnectionFactory(connectionFactory, challengeStorage, profile, profileData);
		this.assignment = assignment;
	}

	public void start() throws RejectAssignmentException {
		try {
			String postData = assignment.toJson();
			ConnectionResult result = challengeResponseHttpConnectionFactory.getConnection().put(assignment.reject_url, "application/json", null, postData.getBytes());
			assertStatusCodeisOk(result.getStatusCode());
		}
		catch (Exception exception) {
			throw new RejectAssignmentException(exception.getMessage(), exception);
		}
	}

	/**
	 * Throws rather than returns, so start's catch turns a bad status into the same exception type
	 * as a connection error.
	 */
	private void assertStatusCodeisOk(int statusCode) {
		if (statusCode != StatusCode.OK) {
			throw new RejectAssignmentException(Messages.errorMessageInvalidResponseCode(statusCode));
		}
	}
}

/*
 * Fetches a profile's available actions in one blocking call: start sends a GET to the profile's
 * actions URL asking for JSON, requires an OK status and parses the body into Actions. A
 * connection error, a bad status or a parse error all reach the caller as a
 * GetProfileActionsException carrying the cause's message.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.Messages;
import com.fenletix.onetouch.profile.ProfilePKI;

public class GetProfileActions
{
	private final ConnectionFactory connectionFactory;
	private final ProfilePKI profile;

	public GetProfileActions(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data) {
		this.connectionFactory = connectionFactory;
		this.profile = profile;
	}

	public Actions start() {
		try {
			ConnectionResult result = connectionFactory.getConnection().get(profile.actions_url, "application/json", null);
			assertStatusCodeisOk(result.getStatusCode());
			return Actions.parseJson(result.getData());
		}
		catch (Exception exception) {
			throw new GetProfileActionsException(exception.getMessage(), exception);
		}
	}

	private void assertStatusCodeisOk(int statusCode) {
		if (statusCode != StatusCode.OK) {
			throw new GetProfileActionsException(Messages.errorMessageInvalidResponseCode(statusCode));
		}
	}
}

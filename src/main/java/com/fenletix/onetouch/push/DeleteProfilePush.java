/*
 * Deletes a push profile by sending an HTTP DELETE to the profile's url through a connection from
 * the factory. Success is a 200 status; a null url, any other status, or any exception from the
 * connection surfaces as DeleteProfilePushException.
 */
package com.fenletix.onetouch.push;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.profile.ProfilePush;

public class DeleteProfilePush {

    private final ConnectionFactory connectionFactory;
    private final ProfilePush profile;

    public DeleteProfilePush(ConnectionFactory connectionFactory, ProfilePush profile) {
        this.connectionFactory = connectionFactory;
        this.profile = profile;
    }

    public void start() throws DeleteProfilePushException {

        // Checked outside the try, so this exception reaches the caller directly rather than being
        // rewrapped.
        if (profile.url == null) {
            throw new DeleteProfilePushException("Profile url is null");
        }

        try {
            ConnectionResult result = connectionFactory.getConnection().delete(profile.url);

            // Any status other than OK, including other 2xx codes, counts as failure.
            if (result.getStatusCode() != StatusCode.OK) {
                throw new DeleteProfilePushException("Response code was " + result.getStatusCode()
                        + ", expected 200");
            }

        } catch (Exception e) {
            // Also catches the status exception thrown just above, rewrapping it with the same
            // message.
            throw new DeleteProfilePushException(e.getMessage(), e);
        }
    }
}

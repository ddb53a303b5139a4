package com.fenletix.onetouch.push;

import com.fenletix.commons.http.ConnectionException;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.enrollment.messages.PushRegisterMessage;
import com.fenletix.onetouch.profile.ProfilePush;

/**
 * Tells the server a new push token on a new thread: PUT to the profile url with a push-register
 * message carrying the new token. The listener is called on that worker thread.
 */
public class UpdateProfilePushASync implements Runnable {

    public interface Listener {
        void updateProfilePushSuccess(ProfilePush profile, String newToken);

        void updateProfilePushFailed(ProfilePush profile, String message);
    }

    private final ConnectionFactory connectionFactory;
    private final ProfilePush profile;
    private final String newToken;
    private final Listener listener;

    /**
     * The server finds the registration by the profile url, so the old token is not sent.
     */
    public UpdateProfilePushASync(ConnectionFactory connectionFactory, ProfilePush profile,
            String oldToken, String newToken, Listener listener) {
        this.connectionFactory = connectionFactory;
        this.profile = profile;
        this.newToken = newToken;
        this.listener = listener;
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            PushRegisterMessage req = new PushRegisterMessage();
            req.type = PushRegisterMessage.MESSAGE_TYPE;
            req.protocol = PushProtocol.getGCM();
            req.id = profile.sender_id;
            req.token = newToken;

            ConnectionResult result = connectionFactory.getConnection().put(profile.url,
                    "application/json", null, req.toJson().getBytes());
            if (result.getStatusCode() != StatusCode.OK) {
                throw new ConnectionException("Response code was " + result.getStatusCode()
                        + ", expected 200");
            }
            listener.updateProfilePushSuccess(profile, newToken);
        } catch (Exception e) {
            listener.updateProfilePushFailed(profile, e.getMessage());
        }
    }
}

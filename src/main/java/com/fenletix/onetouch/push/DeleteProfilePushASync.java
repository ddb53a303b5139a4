/*
 * Runs DeleteProfilePush on a new background thread and reports the outcome to a Listener on that
 * thread. start() spawns one thread per call. stop() clears the listener under the object's lock,
 * and the two report methods take the same lock, so once stop() returns no callback is delivered;
 * the delete request itself still runs to completion.
 */
package com.fenletix.onetouch.push;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePush;

public class DeleteProfilePushASync implements Runnable {

    public interface Listener {
        void deleteProfilePushSuccess();

        void deleteProfilePushFailed(String description);
    }

    private final ConnectionFactory connectionFactory;
    private final ProfilePush profile;
    /**
     * Not final because stop() sets it to null to silence later callbacks.
     */
    private Listener listener;

    public DeleteProfilePushASync(ConnectionFactory connectionFactory, ProfilePush profile,
            Listener listener) {
        this.connectionFactory = connectionFactory;
        this.profile = profile;
        this.listener = listener;
    }

    public void start() {
        new Thread(this).start();
    }

    /**
     * Synchronized with success() and failed(), so clearing the listener cannot overlap a callback
     * already in progress.
     */
    public synchronized void stop() {
        this.listener = null;
    }

    @Override
    public void run() {
        try {
            new DeleteProfilePush(connectionFactory, profile).start();

            success();

        } catch (Exception e) {
            // Passes only the exception's message; for a non-200 response this is the "Response
            // code was ..." text.
            failed(e.getMessage());
        }
    }

    private synchronized void success() {
        if (listener != null) {
            listener.deleteProfilePushSuccess();
        }
    }

    private synchronized void failed(String msg) {
        if (listener != null) {
            listener.deleteProfilePushFailed(msg);
        }
    }
}

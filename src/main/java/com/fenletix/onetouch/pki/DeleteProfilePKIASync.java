/*
 * Runs DeleteProfilePKI on a new thread and reports either success or the error message to a
 * Listener. stop sets the listener to null. stop and both callbacks are synchronized, so each
 * callback sees either the listener or null.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class DeleteProfilePKIASync implements Runnable {

    private final ConnectionFactory connectionFactory;
    private final ProfilePKI profile;
    private final PKIData data;
    private final ChallengeStorage challengeStorage;
    private Listener listener;

    public DeleteProfilePKIASync(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, ChallengeStorage challengeStorage, Listener listener) {
        this.connectionFactory = connectionFactory;
        this.profile = profile;
        this.data = data;
        this.challengeStorage = challengeStorage;
        this.listener = listener;
    }

    public void start() {
        new Thread(this).start();
    }

    public synchronized void stop() {
        listener = null;
    }

    @Override
    public void run() {
        try {
            new DeleteProfilePKI(connectionFactory, profile, data, challengeStorage).start();
            // Reached only when the delete returned normally.
            success();
        } catch (Exception e) {
            // Any Exception ends here, such as a DeleteProfilePKIException for a null url or a
            // non-OK status, and only its message is passed on.
            failed(e.getMessage());
        }
    }

    /**
     * Runs on the worker thread; DeleteProfilesLocalAndFromServerASync counts failed as well as
     * success to detect that all deletions are done.
     */
    public synchronized void success() {
        if (listener != null) {
            listener.deleteProfilePKISuccess();
        }
    }

    public synchronized void failed(String error) {
        if (listener != null) {
            listener.deleteProfilePKIFailed(error);
        }
    }

    public static interface Listener {
        void deleteProfilePKISuccess();
        void deleteProfilePKIFailed(String error);
    }
}

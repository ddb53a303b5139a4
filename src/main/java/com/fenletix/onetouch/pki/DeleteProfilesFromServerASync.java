/*
 * Runs DeleteProfilesFromServer on a background thread for a list of profiles and their
 * authentication PKI data, then notifies the Listener. The Listener has only a success callback,
 * so a caller learns that the work ended, not whether it worked. stop sets the listener to null so
 * that callback is dropped.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

import java.util.ArrayList;

public class DeleteProfilesFromServerASync implements Runnable {

    private final ConnectionFactory connectionFactory;
    private final ArrayList<ProfilePKI> profiles;
    private final ArrayList<PKIData> dataForAuthentication;
    private final ChallengeStorage challengeStorage;
    private Listener listener;

    public DeleteProfilesFromServerASync(ConnectionFactory connectionFactory, ArrayList<ProfilePKI> profiles, ArrayList<PKIData> dataForAuthentication, ChallengeStorage challengeStorage, Listener listener) {
        this.connectionFactory = connectionFactory;
        this.profiles = profiles;
        this.dataForAuthentication = dataForAuthentication;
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
            new DeleteProfilesFromServer(connectionFactory, profiles, dataForAuthentication, challengeStorage).start();
        } catch (Exception ignore) {}
        success();
    }

    /**
     * Synchronized with stop, so the listener is either called in full or already cleared.
     */
    public synchronized void success() {
        if (listener != null) {
            listener.deleteProfilesFromServerSuccess();
        }
    }

    public static interface Listener {
        void deleteProfilesFromServerSuccess();
    }
}

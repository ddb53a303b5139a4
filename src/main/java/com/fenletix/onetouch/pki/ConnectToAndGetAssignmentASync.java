/*
 * Runs ConnectToAndGetAssignment on its own thread and hands the resulting Assignment, or the
 * ConnectToAssignmentException, to a Listener. start creates the thread. stop sets the listener to
 * null so results arriving afterwards are discarded. stop and both callbacks are synchronized on
 * this object.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class ConnectToAndGetAssignmentASync implements Runnable {

    private final ConnectionFactory connectionFactory;
    private final ProfilePKI profile;
    private final PKIData data;
    private final String id;
    private final LaunchMode launchMode;
    private final ChallengeStorage challengeStorage;
    private Listener listener;

    public ConnectToAndGetAssignmentASync(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, String id, LaunchMode launchMode, ChallengeStorage challengeStorage, Listener listener) {
        this.connectionFactory = connectionFactory;
        this.profile = profile;
        this.data = data;
        this.id = id;
        this.launchMode = launchMode;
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
            Assignment assignment = new ConnectToAndGetAssignment(connectionFactory, profile, data, id, launchMode, challengeStorage).start();
            success(assignment);
        } catch (ConnectToAssignmentException e) {
            failed(e);
        }
    }

    /**
     * Called from the worker thread, so the listener runs on that thread and not on the one that
     * called start.
     */
    public synchronized void success(Assignment assignment) {
        if (listener != null) {
            listener.pkiAssignSuccess(assignment);
        }
    }

    public synchronized void failed(ConnectToAssignmentException exception) {
        if (listener != null) {
            listener.pkiAssignFailed(exception);
        }
    }

    public static interface Listener {
        void pkiAssignSuccess(Assignment assignment);
        void pkiAssignFailed(ConnectToAssignmentException exception);
    }
}

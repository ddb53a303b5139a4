/*
 * Runs a ConfirmAssignment on a background thread and reports the outcome to a Listener. start
 * spawns a new thread that calls run. run performs the confirmation, waits through TimeDelay using
 * shortestTime, and then calls success. If anything throws, run instead calls failed with the
 * exception message. stop, success and failed are all synchronized on this instance, so a callback
 * can never interleave with stop clearing the listener.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.util.TimeDelay;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class ConfirmAssignmentASync implements Runnable {

    private final ConnectionFactory connectionFactory;
    private final ProfilePKI profile;
    private final PKIData pkiDataAuth;
    private final PKIData pkiDataSign;
    private final ChallengeStorage challengeStorage;
    private final Assignment assignment;
    private final String formData;
    private Listener listener;
    /**
     * Passed to TimeDelay.delay after the confirmation; the eight-argument constructor sets it to
     * 0L.
     */
    private final long shortestTime;

    public ConfirmAssignmentASync(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData pkiDataAuth, PKIData pkiDataSign, ChallengeStorage challengeStorage, Assignment assignment, String formData, Listener listener) {
        this(connectionFactory, profile, pkiDataAuth, pkiDataSign, challengeStorage, assignment, formData, listener, 0L);
    }

    public ConfirmAssignmentASync(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData pkiDataAuth, PKIData pkiDataSign, ChallengeStorage challengeStorage, Assignment assignment, String formData, Listener listener, long shortestTime) {
        this.connectionFactory = connectionFactory;
        this.profile = profile;
        this.pkiDataAuth = pkiDataAuth;
        this.pkiDataSign = pkiDataSign;
        this.challengeStorage = challengeStorage;
        this.assignment = assignment;
        this.formData = formData;
        this.listener = listener;
        this.shortestTime = shortestTime;
    }

    public void start() {
        new Thread(this).start();
    }

    public synchronized void stop() {
        // Clearing the listener does not interrupt the worker thread; the confirmation still
        // completes and only its callback is dropped.
        listener = null;
    }

    @Override
    public void run() {
        try {
            TimeDelay timeDelay = new TimeDelay();
            new ConfirmAssignment(connectionFactory, profile, pkiDataAuth, pkiDataSign, challengeStorage, assignment, formData).start();
            // Reached only when the confirmation returned normally, so a failure skips the delay
            // and is reported at once.
            timeDelay.delay(shortestTime);
            success();
        } catch (Exception e) {
            // Any Exception, including one from the delay, ends here; getMessage may be null, and
            // that null is passed on as the message.
            failed(e.getMessage());
        }
    }

    public synchronized void success() {
        if (listener != null) {
            listener.confirmAssignmentSuccess();
        }
    }

    public synchronized void failed(String message) {
        if (listener != null) {
            listener.confirmAssignmentFailed(message);
        }
    }

    public static interface Listener {
        void confirmAssignmentSuccess();
        void confirmAssignmentFailed(String message);
    }
}

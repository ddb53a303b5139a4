package com.fenletix.onetouch.pki;

import android.os.Handler;
import android.os.HandlerThread;

import com.fenletix.commons.crypto.Certificate;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.util.StackTrace;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.pki.messages.EnableQuickModeMessage;
import com.fenletix.onetouch.pki.messages.PKIMessage;
import com.fenletix.onetouch.pki.messages.ProfileNotFoundMessage;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

/**
 * Polls the server for one profile on its own looper thread, once at start and then every poll
 * interval (timed by the looper's clock), until stopped.
 *
 * Each round: an expired certificate is reported as expired (as expired now when it ran out while
 * polling) and the server is not asked. Otherwise the profile's PKI message is fetched: an
 * unknown profile is reported as not found, a failure as failed with the messages of the error,
 * and any other answer gives the status ok, or will expire when less than
 * WILL_EXPIRE_THRESHOLD is left, then the assignments when the list is not empty (an
 * enable-quick-mode message is taken by sending the server the same setting back), then the
 * actions when the profile has an actions_url. A failure to fetch the actions keeps the previous ones and is not reported.
 */
class PKIClientWorker implements Runnable {

    static final long WILL_EXPIRE_THRESHOLD = 30L * 24 * 60 * 60 * 1000;

    private final ConnectionFactory connectionFactory;
    private final ProfilePKI profile;
    private final PKIData data;
    private final ChallengeStorage challengeStorage;
    private final PKIClientListener listener;
    private final long pollIntervalMilliSeconds;
    private boolean running = false;
    private boolean validBefore = false;
    private HandlerThread thread;
    private Handler handler;

    PKIClientWorker(ConnectionFactory connectionFactory, ProfileAndData profileAndData, ChallengeStorage challengeStorage, PKIClientListener listener, long pollIntervalMilliSeconds) {
        this.connectionFactory = connectionFactory;
        this.profile = profileAndData.getProfile();
        this.data = profileAndData.getPkiDataForAuth();
        this.challengeStorage = challengeStorage;
        this.listener = listener;
        this.pollIntervalMilliSeconds = pollIntervalMilliSeconds;
    }

    synchronized void start() {
        running = true;
        thread = new HandlerThread("PKIClientWorker");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(this);
    }

    /**
     * Ends the wait at once; a request in progress finishes, and no further round starts.
     */
    synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.quit();
        }
    }

    @Override
    public void run() {
        poll();
        synchronized (this) {
            if (running) {
                handler.postDelayed(this, pollIntervalMilliSeconds);
            }
        }
    }

    private void poll() {
        try {
            long now = System.currentTimeMillis();
            if (data.hasExpired(now)) {
                if (validBefore) {
                    validBefore = false;
                    listener.pkiClientStatusExpiredNow(profile);
                } else {
                    listener.pkiClientStatusExpired(profile);
                }
                return;
            }
            validBefore = true;

            PKIMessage message = new GetPKIMessage(connectionFactory, profile, data, challengeStorage).start();
            if (message instanceof ProfileNotFoundMessage) {
                listener.pkiClientProfileNotFound(profile);
            } else {
                long millisecondsUntilExpiry = new Certificate(data.certificate).getNotAfterMillis() - now;
                if (millisecondsUntilExpiry < WILL_EXPIRE_THRESHOLD) {
                    listener.pkiClientStatusWillExpire(profile, millisecondsUntilExpiry);
                } else {
                    listener.pkiClientStatusOk(profile);
                }
                if (message instanceof AssignmentList && ((AssignmentList) message).assignments.size() > 0) {
                    listener.pkiClientAssignments(profile, (AssignmentList) message);
                }
                if (message instanceof EnableQuickModeMessage) {
                    new EnableQuickMode(connectionFactory, profile, data, ((EnableQuickModeMessage) message).data.enable_quick_mode, challengeStorage).start();
                }
                pollActions();
            }
        } catch (Exception e) {
            listener.pkiClientStatusFailed(profile, StackTrace.getMessagesFromException(e).trim());
        }
    }

    private void pollActions() {
        if (!StringUtils.isEmptyOrNull(profile.actions_url)) {
            try {
                listener.pkiClientActions(profile, new GetProfileActions(connectionFactory, profile, data).start());
            } catch (Exception ignore) {
            }
        }
    }
}

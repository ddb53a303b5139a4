/*
 * Fans out to one PKIClientWorker per profile and funnels every worker's callbacks through this
 * object to a single outer listener. start builds all workers before starting any, so the list is
 * complete before callbacks begin. The forwarding methods and stop share this object's lock and
 * check the listener field. Clearing that field is how stop takes effect, and it also makes stop
 * act only once. The first assignment list received ends polling for every profile.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

import java.util.ArrayList;
import java.util.List;

public class PKIClient implements PKIClientListener
{
	/**
	 * Filled by start, one worker per entry of profiles, in the same order.
	 */
	private final List<PKIClientWorker> workers = new ArrayList<>();
	private final ConnectionFactory connectionFactory;
	private final List<ProfileAndData> profiles;
	private final ChallengeStorage challengeStorage;
	private PKIClientListener listener;
	private final long pollIntervalMilliSeconds;

	public PKIClient(ConnectionFactory connectionFactory, List<ProfileAndData> profiles, ChallengeStorage challengeStorage, PKIClientListener listener, long pollIntervalMilliSeconds) {
		this.connectionFactory = connectionFactory;
		this.profiles = profiles;
		this.challengeStorage = challengeStorage;
		this.listener = listener;
		this.pollIntervalMilliSeconds = pollIntervalMilliSeconds;
	}

	public void start() {
		for (ProfileAndData profile : profiles) {
			workers.add(new PKIClientWorker(connectionFactory, profile, challengeStorage, this, pollIntervalMilliSeconds));
		}
		for (PKIClientWorker worker : workers) {
			worker.start();
		}
	}

	public synchronized void stop() {
		stopNotSynchronized();
	}

	/**
	 * Called by pkiClientAssignments while it already holds the lock. When the listener is already
	 * null nothing happens, so repeated stops stop each worker only once.
	 */
	private void stopNotSynchronized() {
		if (listener != null) {
			listener = null;
			for (PKIClientWorker worker : workers) {
				worker.stop();
			}
		}
	}

	public synchronized void pkiClientAssignments(ProfilePKI profile, AssignmentList assignmentList) {
		// Keep a reference, since stopping clears the listener field
		PKIClientListener listener = this.listener;
		if (listener != null) {
			// Stopping before forwarding means later assignment or status callbacks from any
			// worker find a null listener and are dropped, so the outer listener sees at most one
			// assignment list.
			stopNotSynchronized();
			listener.pkiClientAssignments(profile, assignmentList);
		}
	}

	public synchronized void pkiClientStatusOk(ProfilePKI profile) {
		if (listener != null) {
			listener.pkiClientStatusOk(profile);
		}
	}

	public synchronized void pkiClientStatusFailed(ProfilePKI profile, String failedMessage) {
		if (listener != null) {
			listener.pkiClientStatusFailed(profile, failedMessage);
		}
	}

	public synchronized void pkiClientActions(ProfilePKI profile, Actions actions) {
		if (listener != null) {
			listener.pkiClientActions(profile, actions);
		}
	}

	/**
	 * Synchronized like the other forwarding methods, so no callback reaches the listener after
	 * stop has returned.
	 */
	public synchronized void pkiClientStatusWillExpire(ProfilePKI profile, long millisecondsUntilExpiry) {
		if (listener != null) {
			listener.pkiClientStatusWillExpire(profile, millisecondsUntilExpiry);
		}
	}

	public synchronized void pkiClientStatusExpired(ProfilePKI profile) {
		if (listener != null) {
			listener.pkiClientStatusExpired(profile);
		}
	}

	public synchronized void pkiClientStatusExpiredNow(ProfilePKI profile) {
		if (listener != null) {
			listener.pkiClientStatusExpiredNow(profile);
		}
	}

	public synchronized void pkiClientProfileNotFound(ProfilePKI profile) {
		if (listener != null) {
			listener.pkiClientProfileNotFound(profile);
		}
	}
}

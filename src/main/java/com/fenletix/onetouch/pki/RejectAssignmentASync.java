/*
 * Runs RejectAssignment on a new thread and reports success or the failure message to a Listener.
 * Success is reported only after timeDelay.delay(shortestTime) returns, and the shorter
 * constructor passes 0 for shortestTime. Callbacks and stop share this object's lock, so no
 * callback follows a completed stop, though the request itself still goes out.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.util.TimeDelay;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class RejectAssignmentASync implements Runnable
{
	private final ConnectionFactory connectionFactory;
	private final ProfilePKI profile;
	private final PKIData profileData;
	private final ChallengeStorage challengeStorage;
	private final Assignment assignment;
	private Listener listener;
	private final long shortestTime;

	public RejectAssignmentASync(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData profileData, ChallengeStorage challengeStorage, Assignment assignment, Listener listener) {
		this(connectionFactory, profile, profileData, challengeStorage, assignment, listener, 0L);
	}

	public RejectAssignmentASync(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData profileData, ChallengeStorage challengeStorage, Assignment assignment, Listener listener, long shortestTime) {
		this.connectionFactory = connectionFactory;
		this.profile = profile;
		this.profileData = profileData;
		this.challengeStorage = challengeStorage;
		this.assignment = assignment;
		this.listener = listener;
		this.shortestTime = shortestTime;
	}

	/**
	 * Each call starts another thread and so sends another reject request.
	 */
	public void start() {
		new Thread(this).start();
	}

	public synchronized void stop() {
		listener = null;
	}

	public void run() {
		try {
			// Created before the request is sent, ahead of the delay call that follows it.
			TimeDelay timeDelay = new TimeDelay();
			new RejectAssignment(connectionFactory, profile, profileData, challengeStorage, assignment).start();
			// Reached only when the request succeeded; a failure jumps to the catch and is
			// reported without this delay.
			timeDelay.delay(shortestTime);
			success();
		}
		catch (Exception exception) {
			failed(exception.getMessage());
		}
	}

	public synchronized void success() {
		if (listener != null) {
			listener.rejectAssignmentSuccess();
		}
	}

	public synchronized void failed(String failedMessage) {
		if (listener != null) {
			listener.rejectAssignmentFailed(failedMessage);
		}
	}

	public interface Listener
	{
		void rejectAssignmentSuccess();

		void rejectAssignmentFailed(String failedMessage);
	}
}

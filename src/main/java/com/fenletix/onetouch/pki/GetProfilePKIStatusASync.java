/*
 * Runs GetProfilePKIStatus on a new thread, handing it the connection factory, profile, data and
 * challenge storage, and tells a Listener whether it finished or threw. Success carries no result;
 * failure passes the exception's message. Callbacks run on the worker thread while holding this
 * object's lock, the same lock stop takes to clear the listener, so no callback follows a
 * completed stop.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class GetProfilePKIStatusASync implements Runnable
{
	private final ConnectionFactory connectionFactory;
	private final ProfilePKI profile;
	private final PKIData data;
	private final ChallengeStorage challengeStorage;
	private Listener listener;

	public GetProfilePKIStatusASync(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, ChallengeStorage challengeStorage, Listener listener) {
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

	public void run() {
		try {
			new GetProfilePKIStatus(connectionFactory, profile, data, challengeStorage).start();
			success();
		}
		catch (Exception exception) {
			// Any Exception thrown by the status check ends here as a failure callback.
			failed(exception.getMessage());
		}
	}

	public synchronized void success() {
		if (listener != null) {
			listener.getProfilePKIStatusSuccess();
		}
	}

	public synchronized void failed(String failedMessage) {
		if (listener != null) {
			listener.getProfilePKIStatusFailed(failedMessage);
		}
	}

	public interface Listener
	{
		void getProfilePKIStatusSuccess();

		void getProfilePKIStatusFailed(String failedMessage);
	}
}

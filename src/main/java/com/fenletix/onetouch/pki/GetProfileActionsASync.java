/*
 * Runs GetProfileActions on a new thread and reports the parsed Actions or the failure message to
 * a Listener. The listener field is read and cleared only under this object's lock, so once stop
 * returns no further callback is delivered. stop does not halt the thread, and its request still
 * completes.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;

public class GetProfileActionsASync implements Runnable
{
	private final ConnectionFactory connectionFactory;
	private final ProfilePKI profile;
	private final PKIData data;
	private Listener listener;

	public GetProfileActionsASync(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, Listener listener) {
		this.connectionFactory = connectionFactory;
		this.profile = profile;
		this.data = data;
		this.listener = listener;
	}

	/**
	 * Each call starts another thread, so calling it twice fetches twice.
	 */
	public void start() {
		new Thread(this).start();
	}

	public synchronized void stop() {
		listener = null;
	}

	@Override
	public void run() {
		try {
			Actions actions = new GetProfileActions(connectionFactory, profile, data).start();
			success(actions);
		}
		catch (Exception exception) {
			failed(exception.getMessage());
		}
	}

	public synchronized void success(Actions actions) {
		if (listener != null) {
			listener.getProfileActionsSuccess(actions);
		}
	}

	public synchronized void failed(String failedMessage) {
		if (listener != null) {
			listener.getProfileActionsFailed(failedMessage);
		}
	}

	public interface Listener
	{
		void getProfileActionsSuccess(Actions actions);

		void getProfileActionsFailed(String failedMessage);
	}

}

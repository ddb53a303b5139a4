/*
 * Handles a tap on a notification's confirm or reject button without opening any screen.
 * onStartCommand clears the notifications and hands the work to a new thread. That thread polls a
 * PKIClient for up to about five seconds, keeps the first assignment found and its profile, then
 * confirms or rejects it according to the button-id extra. Both actions require a quick-mode
 * password stored for the profile. A missing assignment, missing quick mode or failed action is
 * reported as a new notification, and the service stops itself once the thread finishes.
 */
package com.fenletix.onetouch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.Time;
import com.fenletix.onetouch.pki.Actions;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.AssignmentFormString;
import com.fenletix.onetouch.pki.AssignmentList;
import com.fenletix.onetouch.pki.ConfirmAssignment;
import com.fenletix.onetouch.pki.PKIClient;
import com.fenletix.onetouch.pki.PKIClientListener;
import com.fenletix.onetouch.pki.ProfileAndDataUtil;
import com.fenletix.onetouch.pki.RejectAssignment;
import com.fenletix.onetouch.pki.RejectAssignmentException;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class NotificationActionService extends Service {
	/**
	 * These strings become the message text of the error notification posted by errorDialog.
	 */
	public static final String NO_ASSIGNMENT_FOUND = "No assignment found";
	public static final String NO_QUICK_MODE = "No quick mode";
	public static final String ERROR_CONFIRM = "Unable to confirm assignment";
	public static final String ERROR_REJECT = "Unable to reject assignment";
	/**
	 * These fields are written by the PKIClient listener and read by the worker thread after
	 * waitForPollingToEnd returns.
	 */
	private PKIClient pkiClient;
	private ProfilePKI pollProfile;
	private Assignment pollAssignment;
	private boolean pollingDone = false;

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Tapping an action button does not dismiss the notification by itself, so it is cleared
		// here.
		Notification.hideNotification(this);
		// Polling and waiting can take seconds, so they run on a new thread instead of the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				startCommandInThread(intent);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void startCommandInThread(Intent intent) {
		// Expects the extra set by Notification.addActionButton.
		String actionButtonId = intent.getExtras().getString(Notification.ACTION_BUTTON_ID);
		pollForAssignments();
		// Checks run in order: assignment, then quick mode, then button id. An id that matches
		// neither constant does nothing.
		if (! isAssignmentFound()) {
			errorDialog(NO_ASSIGNMENT_FOUND);
		} else if (! hasQuickMode()) {
			errorDialog(NO_QUICK_MODE);
		} else if (StringUtils.equals(OneTouchFirebaseMessagingHandler.ID_CONFIRM, actionButtonId)) {
			confirmAssignment();
		} else if (StringUtils.equals(OneTouchFirebaseMessagingHandler.ID_REJECT, actionButtonId)) {
			rejectAssignment();
		}
		// stopSelf is called from the worker thread after every branch, including the error
		// branches.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void pollForAssignments() {
		startPollingForAssignments();
		waitForPollingToEnd();
		stopPollingForAssignments();
	}

	private void startPollingForAssignments() {
		// Resetting the fields keeps a later start command from acting on an earlier poll's
		// results.
		pollingDone = false;
		pollAssignment = null;
		pollProfile = null;
		StorageAndroid storage = new StorageAndroid(this);
		pkiClient = new PKIClient(ConnectionFactoryInstance.get(), ProfileAndDataUtil.getFromStorage(storage), new ChallengeStorageAndroid(this), new PKIClientListener() {
			@Override
			public void pkiClientAssignments(ProfilePKI profilePki, AssignmentList assignmentList) {
				// Only the first assignment is kept. An empty list leaves pollAssignment null but
				// still ends the wait.
				if (assignmentList.assignments.size() > 0) {
					pollProfile = profilePki;
					pollAssignment = assignmentList.assignments.get(0);
				}
				pollingDone = true;
			}

			@Override
			public void pkiClientActions(final ProfilePKI profilePki, Actions actions) {
			}

			// The status callbacks leave pollingDone false, so in those cases the wait runs the
			// full five seconds and then reports that no assignment was found.
			@Override
			public void pkiClientStatusFailed(ProfilePKI profilePki, String reason) {
			}

			@Override
			public void pkiClientStatusExpiredNow(ProfilePKI profilePki) {
			}

			@Override
			public void pkiClientStatusExpired(ProfilePKI profilePki) {
			}

			@Override
			public void pkiClientStatusWillExpire(ProfilePKI profilePki, long millis) {
			}

			@Override
			public void pkiClientStatusOk(ProfilePKI profilePki) {
			}

			@Override
			public void pkiClientProfileNotFound(ProfilePKI profilePki) {

			}
		}, 500);
		pkiClient.start();
	}

	private void stopPollingForAssignments() {
		if (pkiClient != null) {
			pkiClient.stop();
			pkiClient = null;
		}
	}

	private void waitForPollingToEnd() {
		// Wait max 5 sec unless pollingDone
		long endTime = System.currentTimeMillis() + (5 * 1000);
		// The flag is checked every 500 ms, so a result is noticed up to half a second late, and
		// at most about ten checks run.
		while (System.currentTimeMillis() < endTime) {
			if (pollingDone) {
				return;
			}
			Time.sleep(500);
		}
	}

	private boolean isAssignmentFound() {
		return pollAssignment != null;
	}

	private boolean hasQuickMode() {
		Storage storage = new StorageAndroid(this);
		// pollProfile is set together with pollAssignment, so after the previous check it is
		// non-null here.
		return pollProfile != null && storage.hasQuickModePassword(pollProfile);
	}

	private void rejectAssignment() {
		// Execute this action synchronously in a separate thread (started by onStartCommand)
		try {
			Storage storage = new StorageAndroid(this);
			new RejectAssignment(ConnectionFactoryInstance.get(), pollProfile, storage.getPKIDataForAuthentication(pollProfile), new ChallengeStorageAndroid(this), pollAssignment).start();
		} catch (RejectAssignmentException e) {
			errorDialog(ERROR_REJECT);
		}
	}

	private void confirmAssignment() {
		// Execute this action synchronously in a separate thread (started by onStartCommand)
		try {
			// The assignment is confirmed with its first confirm button as the chosen button.
			String buttonId = pollAssignment.nomap_findFirstConfirmButton();
			String assignmentFormString = new AssignmentFormString(pollAssignment, buttonId, System.currentTimeMillis(), pollProfile.id).toString();
			Storage storage = new StorageAndroid(this);
			// Signing data is opened with the stored quick-mode password. Any exception, from this
			// step or from the confirm itself, becomes ERROR_CONFIRM.
			new ConfirmAssignment(ConnectionFactoryInstance.get(), pollProfile, storage.getPKIDataForAuthentication(pollProfile), storage.getPKIDataForSigning(pollProfile, storage.getQuickModePassword(pollProfile)), new ChallengeStorageAndroid(this), pollAssignment, assignmentFormString).start();
		} catch (Exception e) {
			errorDialog(ERROR_CONFIRM);
		}
	}

	private void errorDialog(String message) {
		// Through setUrl, tapping the error notification opens this app's custom scheme with the
		// path start.
		String url = getString(R.string.custom_scheme_name) + "://start";
		new Notification(this)
			.setTitle(getString(R.string.error))
			.setMessage(message)
			.setUrl(url)
			.show();
	}
}

/*
 * Confirms an assignment against the server and then performs any follow-up action. Assignment,
 * profile, form data and password arrive as intent extras; onCreate loads the authentication and
 * signing PKI data from storage and starts ConfirmAssignmentASync at once. The task reports back
 * through the Listener callbacks, which switch to the UI thread before finishing or showing the
 * failure dialog.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.ConfirmAssignmentASync;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class AssignmentConfirmActivity extends BaseProgressActivity implements ConfirmAssignmentASync.Listener {
	private static final String ASSIGNMENT = "assignment";
	private static final String PROFILE = "profile";
	private static final String FORMDATA = "formdata";
	private static final String PASSWORD = "password";

	private PKIData pkiDataAuth;
	private PKIData pkiDataSign;
	private ProfilePKI profile;
	private Assignment assignment;
	private String formData;
	private String password;
	
	public static void navigateTo(Activity parent, Assignment assignment, ProfilePKI profile, String formData, String password) {
		try {
			Intent intent = new Intent(parent, AssignmentConfirmActivity.class);		
			intent.putExtra(ASSIGNMENT, assignment.toJson());
			intent.putExtra(PROFILE, profile.toJson());
			intent.putExtra(FORMDATA, formData);
			intent.putExtra(PASSWORD, password);
			parent.startActivity(intent);
		} catch (Exception e) {
			Dialog.showError(parent, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		
		try {
			Storage storage = new StorageAndroid(this);		

			setProgressText(getString(R.string.connecting));
			
			if (getIntent() != null) {
				this.profile = ProfilePKI.parseJson(StringUtils.getBytes(getIntent().getStringExtra(PROFILE)));
				this.assignment = Assignment.parseJson(StringUtils.getBytes(getIntent().getStringExtra(ASSIGNMENT)));
				this.formData = getIntent().getStringExtra(FORMDATA);
				this.password = getIntent().getStringExtra(PASSWORD);
				this.pkiDataAuth = storage.getPKIDataForAuthentication(this.profile);
				// Signing data is looked up with the supplied password, while authentication data
				// needs only the profile.
				this.pkiDataSign = storage.getPKIDataForSigning(this.profile, this.password);
			}
			
			confirm();
		} catch (Exception e) {
			// Failure to load the extras or the keys shows the message and closes the activity.
			Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}
	
	private void confirm() {
		// This activity is passed as the listener that receives the success and failure callbacks.
		ConfirmAssignmentASync confirmAssignmentASync = new ConfirmAssignmentASync(
				ConnectionFactoryInstance.get(),
				this.profile,
				this.pkiDataAuth,
				this.pkiDataSign,
				new ChallengeStorageAndroid(this),
				this.assignment,
				this.formData,
				this,
				1000L);
		confirmAssignmentASync.start();
	}

	@Override
	public void confirmAssignmentSuccess() {
		// Runs on the callback's thread before finishing, and only the finish call is moved onto
		// the UI thread.
		performAction();
		
		AssignmentConfirmActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
	
	private void performAction() {
		// Returns quietly when there is no completion action or its action is not supported.
		if (this.assignment.completed == null || !this.assignment.completed.isSupportedAction()) {
			return;
		}
		
		new PerformAction(this)
			.withPassword(this.password)
			.perform(this.profile, this.assignment.completed);
	}

	@Override
	public void confirmAssignmentFailed(final String info) {
		AssignmentConfirmActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showFailedDialog(info);
			}
		});
	}
	
	public void showFailedDialog(final String info) {
		Dialog.show(
				this,
				R.style.MyAlertDialogStyle,
				getString(R.string.error),
				getString(R.string.error_occured),
				getString(R.string.ok), new Dialog.Listener() {
					@Override
					public void buttonPressed() {
						finish();
					}
				},
				getString(R.string.more_info), new Dialog.Listener() {
					@Override
					public void buttonPressed() {
						// Opens the log view and then finishes, so returning from it does not come
						// back to this screen.
						showMoreInfo(info);
						finish();
					}
				});
	}
	
	private void showMoreInfo(String info) {
		MoreInfoActivity.navigateTo(this, getString(R.string.app_name) + "- log", info);
	}
}

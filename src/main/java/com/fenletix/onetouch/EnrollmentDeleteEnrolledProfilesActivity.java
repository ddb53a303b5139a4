/*
 * Removes from the server the PKI profiles held in an enrollment result, then moves on to the
 * store screen. The result arrives as JSON in the intent and is parsed in onCreate before the
 * server task starts. Nothing is deleted from local storage here. The success callback is posted
 * to the UI thread, which opens the next screen and finishes this one.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.pki.DeleteProfilesFromServerASync;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;

public class EnrollmentDeleteEnrolledProfilesActivity extends BaseProgressActivity implements DeleteProfilesFromServerASync.Listener
{
	private static final String ENROLLMENT_RESULT = "enrollment_result";

	private EnrollmentResult enrollmentResult;

	public static void navigateTo(Activity activity, EnrollmentResult enrollmentResult)
	{
		try
		{
			Intent intent = new Intent(activity, EnrollmentDeleteEnrolledProfilesActivity.class);
			intent.putExtra(ENROLLMENT_RESULT, enrollmentResult.toJson());
			activity.startActivity(intent);
		}
		catch(Exception e)
		{
			Dialog.showErrorAndFinnish(activity, R.style.MyAlertDialogStyle, "EnrollmentDeleteEnrolledProfilesActivity-1: " + e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setProgressText(getString(R.string.connecting));

		try
		{
			// A missing extra or unparsable JSON jumps to the catch and shows an error dialog; no
			// server call is made.
			enrollmentResult = EnrollmentResult.parseJson(StringUtils.getBytes(getIntent().getStringExtra(ENROLLMENT_RESULT)));
			deleteProfiles();
		}
		catch(Exception e)
		{
			Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, "EnrollmentDeleteEnrolledProfilesActivity-2: " + e.getMessage());
		}
	}

	private void deleteProfiles()
	{
		// The profiles and the PKI data that authenticates the deletion both come from the parsed
		// enrollment result, not from device storage.
		new DeleteProfilesFromServerASync(ConnectionFactoryInstance.get(), enrollmentResult.getProfilesPKI(), enrollmentResult.getPKIDataForAuthentication(), new ChallengeStorageAndroid(EnrollmentDeleteEnrolledProfilesActivity.this), this).start();
	}

	@Override
	public void deleteProfilesFromServerSuccess()
	{
		// The server task's callback may arrive off the UI thread, so navigation is posted there.
		EnrollmentDeleteEnrolledProfilesActivity.this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				deleteProfilesFromServerSuccessOnUIThreaad();
			}
		});
	}

	private void deleteProfilesFromServerSuccessOnUIThreaad()
	{
		EnrollmentStoreActivity.navigateTo(this, new EnrollmentResult(), "1234567890", false);
		finish();
	}
}

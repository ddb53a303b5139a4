/*
 * Deletes the stored profiles that ExistingProfiles matches against a fresh enrollment result,
 * then continues the enrollment flow. The result comes in the intent as JSON, and
 * DeleteProfilesLocalAndFromServerASync removes the matched profiles locally and on the server.
 * When local deletion succeeds, the task stops listening and the user is routed on the UI thread
 * by the result's lock_required value. The server callback is ignored.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.pki.DeleteProfilesLocalAndFromServerASync;
import com.fenletix.onetouch.pki.ExistingProfiles;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalseOptional;

import java.util.List;

public class EnrollmentDeleteExistingProfilesActivity extends BaseProgressActivity implements DeleteProfilesLocalAndFromServerASync.Listener
{
	private static final String ENROLLMENT_RESULT = "enrollmentresult";

	private DeleteProfilesLocalAndFromServerASync deleteProfilesLocalAndFromServer;
	private EnrollmentResult enrollmentResult;

	public static void navigateTo(Activity activity, EnrollmentResult enrollmentResult)
	{
		try
		{
			Intent intent = new Intent(activity, EnrollmentDeleteExistingProfilesActivity.class);
			intent.putExtra(ENROLLMENT_RESULT, enrollmentResult.toJson());
			activity.startActivity(intent);
		}
		catch(Exception e)
		{
			Dialog.showErrorAndFinnish(activity, R.style.MyAlertDialogStyle, "EnrollmentDeleteExistingProfilesActivity-1: " + e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setProgressText(getString(R.string.connecting));

		try
		{
			// Parsing and the profile lookup both run inside the try, so a bad extra or a storage
			// error ends in an error dialog before any deletion starts.
			enrollmentResult = EnrollmentResult.parseJson(StringUtils.getBytes(getIntent().getStringExtra(ENROLLMENT_RESULT)));
			deleteProfiles(getProfilesToDelete());
		}
		catch(Exception e)
		{
			Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, "EnrollmentDeleteExistingProfilesActivity-1: " + e.getMessage());
		}
	}

	private List<Profile> getProfilesToDelete()
	{
		// Uses its own StorageAndroid instance; the delete task is given a separate one.
		return ExistingProfiles.getExistingProfiles(new StorageAndroid(this), enrollmentResult);
	}

	private void deleteProfiles(List<Profile> profilesToDelete)
	{
		deleteProfilesLocalAndFromServer = new DeleteProfilesLocalAndFromServerASync(ConnectionFactoryInstance.get(), new StorageAndroid(EnrollmentDeleteExistingProfilesActivity.this), profilesToDelete, new ChallengeStorageAndroid(EnrollmentDeleteExistingProfilesActivity.this), this);
		deleteProfilesLocalAndFromServer.start();
	}

	@Override
	public void deletedLocalSuccess()
	{
		// Stopped before navigating, so the pending server result is not reported back to this
		// activity.
		if(deleteProfilesLocalAndFromServer != null)
			deleteProfilesLocalAndFromServer.stopListening();

		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				successOnUIThread();
			}
		});
	}

	private void successOnUIThread()
	{
		// Same routing as the DONT_EXIST case in EnrollmentActivity: TRUE opens
		// EnrollmentPasswordActivity, FALSE stores straight away with the fixed value and false,
		// and any other value opens EnrollmentUsePasswordActivity. Each branch finishes this
		// screen.
		if(enrollmentResult.toProfileLock().lock_required == TrueFalseOptional.TRUE)
		{
			EnrollmentPasswordActivity.navigateTo(this, enrollmentResult);
			finish();
		}
		else if(enrollmentResult.toProfileLock().lock_required == TrueFalseOptional.FALSE)
		{
			EnrollmentStoreActivity.navigateTo(this, enrollmentResult, "1234567890", false);
			finish();
		}
		else
		{
			EnrollmentUsePasswordActivity.navigateTo(this, enrollmentResult);
			finish();
		}
	}

	@Override
	public void deletedFromServerSuccess()
	{
	}
}

/*
 * Runs an enrollment from a URL in two stages behind a progress screen. First, any expired PKI
 * profiles found in storage are deleted locally and from the server. Once local deletion reports
 * success, the enrollment task starts with a fresh log. On success, the received themes are saved,
 * the result is checked against existing profiles, and the user is sent to the matching next
 * screen. On any failure, an error dialog offers the collected log.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.log.StringLogger;
import com.fenletix.onetouch.enrollment.EnrollmentASync;
import com.fenletix.onetouch.enrollment.EnrollmentPKIResult;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.oath.EnrollmentOATHResult;
import com.fenletix.onetouch.pki.DeleteProfilesLocalAndFromServerASync;
import com.fenletix.onetouch.pki.ExistingProfiles;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.onetouch.storage.StorageUtil;
import com.fenletix.pushnotification.FirebasePushNotificationHandler;
import com.fenletix.util.TrueFalseOptional;
import com.fenletix.util.android.VerifyImageAndroid;

import java.util.List;

public class EnrollmentActivity extends BaseProgressActivity implements EnrollmentASync.Listener, DeleteProfilesLocalAndFromServerASync.Listener
{
	/**
	 * Milliseconds passed to withTimeDelay when the enrollment task is built.
	 */
	private static final long SHORTEST_ENROLLMENT_TIME = 2000;

	private static final String EXTRA_URL = "enrollmentUrl";

	private Storage storage;
	private String enrollmentUrl;
	private DeleteProfilesLocalAndFromServerASync deleteProfilesLocalAndFromServer;
	private StringLogger logger;

	public static void navigateTo(Activity activity, String enrollmentUrl)
	{
		Intent intent = new Intent(activity, EnrollmentActivity.class);
		intent.putExtra(EXTRA_URL, enrollmentUrl);
		activity.startActivity(intent);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created before the try block, so the expired-profile lookup and the later theme storage
        // use the same instance.
        this.storage = new StorageAndroid(this);

        setProgressText(getString(R.string.connecting));

        try
        {
			enrollmentUrl = getIntent().getStringExtra(EXTRA_URL);
			// Enrollment is not started here; it begins only when the delete task calls
			// deletedLocalSuccess.
			deleteExpiredProfilesBeforeEnrolling();
        }
		catch(Exception e)
        {
			// Startup errors use the message followed by the exception's text as the more-info
			// content.
			showErrorDialog(e.getMessage() + "\n\n" + e);
        }
    }

    private void deleteExpiredProfilesBeforeEnrolling()
    {
        List<ProfilePKI> expiredProfiles = StorageUtil.getExpiredProfiles(storage);

		deleteProfilesLocalAndFromServer = new DeleteProfilesLocalAndFromServerASync(ConnectionFactoryInstance.get(), storage, ProfileUtil.toProfiles(expiredProfiles), new ChallengeStorageAndroid(this), this);
		deleteProfilesLocalAndFromServer.start();
    }

	@Override
	public void deletedLocalSuccess()
	{
		// The delete task is told to stop listening before enrollment begins; its server-side
		// result is not awaited.
		if(deleteProfilesLocalAndFromServer != null)
			deleteProfilesLocalAndFromServer.stopListening();

		startEnrollment();
	}

	@Override
	public void deletedFromServerSuccess()
	{
	}

    private void startEnrollment()
    {
		// enrollmentError reads this logger, and the logger is set before the only task that calls
		// enrollmentError is built.
		logger = new StringLogger();
		new EnrollmentASync(ConnectionFactoryInstance.get(), new FirebasePushNotificationHandler(), DeviceInfoAndroid.get(this), new VerifyImageAndroid(), enrollmentUrl, this, logger).withTimeDelay(SHORTEST_ENROLLMENT_TIME).start();
    }

    @Override
    public void enrollmentSuccess(final EnrollmentResult enrollmentResult)
    {
    	runOnUiThread(new Runnable()
    	{
    		@Override
    		public void run()
    		{
    	    	enrollmentSuccessOnUIThread(enrollmentResult);
    		}
    	});
    }

    private void enrollmentSuccessOnUIThread(EnrollmentResult enrollmentResult)
    {
		enrollmentResult.fromProfileLock(enrollmentResult.toProfileLock());

		// Each theme is stored for its profile and then nulled, so the result handed to the next
		// screen no longer carries it.
		for(EnrollmentOATHResult enrollmentOATHResult : enrollmentResult.enrollmentOATHResults)
		{
			if(enrollmentOATHResult.theme != null)
			{
				storage.putTheme(enrollmentOATHResult.profile, enrollmentOATHResult.theme);
				enrollmentOATHResult.theme = null;
			}
		}

		for(EnrollmentPKIResult enrollmentPKIResult : enrollmentResult.enrollmentPkiResults)
		{
			if(enrollmentPKIResult.theme != null)
			{
				storage.putTheme(enrollmentPKIResult.profile, enrollmentPKIResult.theme);
				enrollmentPKIResult.theme = null;
			}
		}

		// EXISTS opens the profile-exists screen and EXISTS_EXPIRED the screen that deletes the
		// old profiles first. DONT_EXIST is split by lock_required: TRUE opens
		// EnrollmentPasswordActivity, FALSE goes straight to EnrollmentStoreActivity with the
		// fixed value and false, and any other value opens EnrollmentUsePasswordActivity.
		switch(ExistingProfiles.check(storage, enrollmentResult))
		{
			case EXISTS:
				EnrollmentProfileExistsActivity.navigateTo(this, enrollmentResult);
				break;
			case EXISTS_EXPIRED:
				EnrollmentDeleteExistingProfilesActivity.navigateTo(this, enrollmentResult);
				break;
			case DONT_EXIST:
				if(enrollmentResult.toProfileLock().lock_required == TrueFalseOptional.TRUE)
				{
					EnrollmentPasswordActivity.navigateTo(this, enrollmentResult);
				}
				else if(enrollmentResult.toProfileLock().lock_required == TrueFalseOptional.FALSE)
				{
					EnrollmentStoreActivity.navigateTo(this, enrollmentResult, "1234567890", false);
				}
				else
				{
					EnrollmentUsePasswordActivity.navigateTo(this, enrollmentResult);
				}
				break;
			default:
				break;
		}
		// This screen closes in every case, including the default branch where no next screen is
		// opened.
		finish();
    }

    @Override
    public void enrollmentError()
    {
    	// Here the more-info content is the enrollment log rather than an exception message.
    	showErrorDialog(logger.toString());
    }
    
    public void showErrorDialog(final String message)
    {
    	// May be called from the task's thread, so the dialog is built on the UI thread.
    	runOnUiThread(new Runnable() 
        {
			@Override
			public void run() 
			{
				Dialog.show(EnrollmentActivity.this, R.style.MyAlertDialogStyle, getString(R.string.error), getString(R.string.error_occured),
						getString(R.string.ok), new Dialog.Listener()
						{
							@Override
							public void buttonPressed()
							{
								finish();
							}
						}, getString(R.string.more_info), new Dialog.Listener()
						{
							@Override
							public void buttonPressed()
							{
								// Both buttons end this activity; More info opens the log screen
								// before finishing.
								showMoreInfo(message);
								finish();
							}
						});
			}
        });
    }

    private void showMoreInfo(String message)
	{
		MoreInfoActivity.navigateTo(this, getString(R.string.app_name) + "- log", message);
	}
}

/*
 * Deletes one profile both from local storage and from the server, then shows a confirmation
 * screen. navigateTo wraps the profile in a one-element list and passes it as JSON in the intent.
 * onCreate parses it back and starts DeleteProfilesLocalAndFromServerASync with this activity as
 * listener. Only the local-deletion callback moves the flow on: it posts to the UI thread, opens
 * the done screen and finishes. The server callback does nothing.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.pki.DeleteProfilesLocalAndFromServerASync;
import com.fenletix.onetouch.pki.ProfilePKIList;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.StorageAndroid;

import java.util.ArrayList;
import java.util.List;

public class DeleteProfileIncorrectAttemptsActivity extends BaseProgressActivity implements DeleteProfilesLocalAndFromServerASync.Listener
{
	/**
	 * Intent extra key used by both navigateTo and onCreate; the two must match for the profile
	 * list to round-trip.
	 */
	private final static String PROFILES = "profiles";
	private List<Profile> profilesToDelete;

	private DeleteProfilesLocalAndFromServerASync deleteProfilesLocalAndFromServer;

	public static void navigateTo(final Activity activity, Profile profile)
	{
		try
		{
			ArrayList<Profile> profilesTemp = new ArrayList<>();
			profilesTemp.add(profile);

			Intent intent = new Intent(activity, DeleteProfileIncorrectAttemptsActivity.class);
			intent.putExtra(PROFILES, new ProfilePKIList(profilesTemp).toJson());
			activity.startActivity(intent);
		}
		catch(Exception e)
		{
			// Any failure building or serializing the intent is reported in a dialog on the
			// calling activity rather than thrown to the caller.
			Dialog.showErrorAndFinnish(activity, R.style.MyAlertDialogStyle, "DeleteProfileIncorrectAttemptsActivity-1: " + e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setProgressText(getString(R.string.connecting));

		try
		{
			String profilesJson = getIntent().getStringExtra(PROFILES);
			// A missing extra or bad JSON throws here and lands in the catch, so deleteProfiles is
			// never called and no task is created.
			profilesToDelete = ProfilePKIList.parseJson(StringUtils.getBytes(profilesJson)).array;
			deleteProfiles();
		}
		catch(Exception e)
		{
			Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, "DeleteProfileIncorrectAttemptsActivity-2: " + e.getMessage());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The field is still null if onCreate failed before deleteProfiles; otherwise the running
		// task is told to stop listening so its callbacks no longer reach this destroyed activity.
		if(deleteProfilesLocalAndFromServer != null)
			deleteProfilesLocalAndFromServer.stopListening();
	}

	private void deleteProfiles()
	{
		deleteProfilesLocalAndFromServer = new DeleteProfilesLocalAndFromServerASync(ConnectionFactoryInstance.get(), new StorageAndroid(DeleteProfileIncorrectAttemptsActivity.this), profilesToDelete, new ChallengeStorageAndroid(DeleteProfileIncorrectAttemptsActivity.this), this);
		deleteProfilesLocalAndFromServer.start();
	}

	@Override
	public void deletedLocalSuccess()
	{
		// The callback may come from the background task's thread, so navigation and finish are
		// posted to the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				success();
			}
		});
	}

	@Override
	public void deletedFromServerSuccess()
	{
	}

	private void success()
	{
		DeleteProfileIncorrectAttemptsDoneActivity.navigateTo(this);
		finish();
	}
}

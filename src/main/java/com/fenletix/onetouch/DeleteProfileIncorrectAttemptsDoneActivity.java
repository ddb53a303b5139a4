/*
 * Success screen shown after a profile was removed for too many incorrect attempts; its message
 * comes from AppString, and closing it always leads to HomeActivity.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DeleteProfileIncorrectAttemptsDoneActivity extends BaseSuccessActivity
{
	public static void navigateTo(Activity activity)
	{
		try
		{
			Intent intent = new Intent(activity, DeleteProfileIncorrectAttemptsDoneActivity.class);
			activity.startActivity(intent);
		}
		catch(Exception e)
		{
			System.out.println("ProfileDeletedDoneActivity E: " + e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.app_name));
		setMessage(AppString.profileDeletedIncorrectAttempts(this));
	}

	@Override
	public void finish()
	{
		// Any call to finish, from the screen's own button or elsewhere, is followed by starting
		// HomeActivity.
		super.finish();
		HomeActivity.navigateTo(this);
	}
}

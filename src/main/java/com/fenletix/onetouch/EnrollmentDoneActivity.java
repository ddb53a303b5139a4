/*
 * Opens the shared success screen with the profile-installed text, null for the third argument,
 * and the given warning message.
 */
package com.fenletix.onetouch;

import android.app.Activity;

public class EnrollmentDoneActivity
{
	public static void navigateTo(Activity activity, String warningMessage)
	{
		BaseSuccessActivity.navigateTo(activity, activity.getString(R.string.profile_installed), null, warningMessage);
	}
}

package com.fenletix.onetouch;

import android.app.Activity;

/**
 * Not an activity itself. It shows the shared success screen for a deleted profile.
 */
class ProfileDeleteDoneActivity {

  public static void navigateTo(Activity activity) {
    BaseSuccessActivity.navigateTo(activity, activity.getString(R.string.profile_deleted),
        activity.getString(R.string.delete_profile));
  }

}

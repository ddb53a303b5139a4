package com.fenletix.onetouch;

import android.app.Activity;

/**
 * Not an activity itself. It shows the shared success screen for fingerprint enabled.
 */
class ProfileFingerprintEnabledActivity {

  public static void navigateTo(Activity activity) {
    BaseSuccessActivity.navigateTo(activity, activity.getString(R.string.fingerprint_enabled),
        activity.getString(R.string.enable_fingerprint));
  }

}

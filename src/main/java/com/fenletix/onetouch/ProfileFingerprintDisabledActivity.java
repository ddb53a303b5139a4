package com.fenletix.onetouch;

import android.app.Activity;

/**
 * Not an activity itself. It shows the shared success screen for fingerprint disabled.
 */
class ProfileFingerprintDisabledActivity {

  public static void navigateTo(Activity activity) {
    BaseSuccessActivity.navigateTo(activity, activity.getString(R.string.fingerprint_disabled),
        activity.getString(R.string.disable_fingerprint));
  }

}

/*
 * Shows the shared success screen after a password change, with two texts that AppString chooses
 * from the profile's lock settings.
 */
package com.fenletix.onetouch;

import android.app.Activity;

import com.fenletix.onetouch.profile.Profile;

class ProfilePasswordChangedActivity {

  public static void navigateTo(Activity activity, Profile profile) {
    BaseSuccessActivity.navigateTo(activity, AppString.passwordChanged(activity, profile.lock),
        AppString.changePassword(activity, profile.lock));
  }

}

/*
 * Shows the shared success screen after a password is added, with two texts that AppString chooses
 * from the profile's lock settings.
 */
package com.fenletix.onetouch;

import android.app.Activity;

import com.fenletix.onetouch.profile.Profile;

class ProfilePasswordAddedActivity {

  public static void navigateTo(Activity activity, Profile profile) {
    BaseSuccessActivity.navigateTo(activity, AppString.passwordAdded(activity, profile.lock),
        AppString.addPassword(activity, profile.lock));
  }

}

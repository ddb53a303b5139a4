/*
 * Shows the shared success screen after a password is removed, with two texts that AppString
 * chooses from the profile's lock settings.
 */
package com.fenletix.onetouch;

import android.app.Activity;

import com.fenletix.onetouch.profile.Profile;

class ProfilePasswordRemovedActivity {

  public static void navigateTo(Activity activity, Profile profile) {
    BaseSuccessActivity.navigateTo(activity, AppString.passwordRemoved(activity, profile.lock),
        AppString.removePassword(activity, profile.lock));
  }

}

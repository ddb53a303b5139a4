/*
 * Shows the shared success screen with the fixed quick-mode-enabled message and the
 * enable-quick-mode text.
 */
package com.fenletix.onetouch;

import android.app.Activity;

class ProfileQuickModeEnabledActivity {

  public static void navigateTo(Activity activity) {
    BaseSuccessActivity.navigateTo(activity, activity.getString(R.string.quick_mode_enabled),
        activity.getString(R.string.enable_quick_mode));
  }

}

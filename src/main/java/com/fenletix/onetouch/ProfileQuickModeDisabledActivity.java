/*
 * Shows the shared success screen with the fixed quick-mode-disabled message and the
 * disable-quick-mode text.
 */
package com.fenletix.onetouch;

import android.app.Activity;

class ProfileQuickModeDisabledActivity {

  public static void navigateTo(Activity activity) {
    BaseSuccessActivity.navigateTo(activity, activity.getString(R.string.quick_mode_disabled),
        activity.getString(R.string.disable_quick_mode));
  }

}

/*
 * Completes enabling fingerprint unlock for a profile. navigateTo packs the profile as JSON and a
 * password into the intent, and onCreate rebuilds both from those extras. When the base
 * fingerprint flow reports success, the password is saved against the profile and the
 * fingerprint-enabled screen replaces this one. A fingerprint error only shows a dialog and leaves
 * the screen open for another try.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class ProfileEnableFingerprintActivity extends BaseFingerprintActivity {

  private static final String EXTRA_PROFILE = "profile";
  /**
   * The password travels under the key "formData", so anything reading this intent must use this
   * constant and not a "password" key.
   */
  private static final String EXTRA_PASSWORD = "formData";

  private Storage storage;
  private Profile profile;
  private String password;

  public static void navigateTo(Activity activity, Profile profile, String password) {
    try {
      Intent activityIntent = new Intent(activity, ProfileEnableFingerprintActivity.class);
      activityIntent.putExtra(EXTRA_PROFILE, profile.toJson());
      activityIntent.putExtra(EXTRA_PASSWORD, password);
      activity.startActivity(activityIntent);
    } catch (Exception e) {
      Dialog.showError(activity, R.style.MyAlertDialogStyle, e.getMessage());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(getString(R.string.enable_fingerprint));

    try {
      storage = new StorageAndroid(this);

      profile = Profile.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
      password = getIntent().getStringExtra(EXTRA_PASSWORD);
    } catch (Exception e) {
      // A failure here leaves any field not yet assigned as null; for example, a bad profile JSON
      // leaves both profile and password unset.
      Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
    }
  }

  @Override
  public void fingerprintSuccess() {
    // The password saved is the one passed to navigateTo, which the PIN screen supplies from its
    // passwordCompleted callback.
    storage.putFingerprintPassword(profile, password);

    ProfileFingerprintEnabledActivity.navigateTo(this);

    finish();
  }

  @Override
  public void fingerprintError(String error) {
    // The error text from the callback is not shown; a fixed localized message is used and the
    // activity stays open.
    Dialog.showError(this, R.style.MyAlertDialogStyle, getString(R.string.fingerprint_authentication_error_message));
  }

}

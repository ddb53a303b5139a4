/*
 * Asks for the profile's password before fingerprint unlock is enabled. The base password activity
 * runs in enter mode. passwordVerify checks each entry against storage, records the attempt on the
 * profile and saves it. passwordCompleted hands the accepted password to
 * ProfileEnableFingerprintActivity and closes this screen. Wrong entries can send the user to the
 * profile deletion screen once the profile says its data should be erased.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.ToastHandler;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class ProfileEnableFingerprintPINActivity extends BasePasswordActivity {

  private static final String EXTRA_PROFILE = "profile";

  private Storage storage;
  private Profile profile;

  public static void navigateTo(Activity activity, Profile profile) {
    try {
      Intent activityIntent = new Intent(activity, ProfileEnableFingerprintPINActivity.class);
      activityIntent.putExtra(EXTRA_PROFILE, profile.toJson());
      // The profile's lock settings go into the intent for the base activity; any failure,
      // including a null profile, is swallowed and no screen starts.
      addProfileLock(activityIntent, profile.lock);
      activity.startActivity(activityIntent);
    } catch (Exception ignored) {
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    storage = new StorageAndroid(this);
    setPasswordMode(PasswordMode.ENTER_PASSWORD);

    try {
      profile = Profile.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));

      setTitle(getString(R.string.enable_fingerprint));
    } catch (Exception ignored) {
    }
  }

  @Override
  public boolean passwordVerify(String password) {
    // The profile is saved in both branches, so the attempt count persists beyond this activity.
    if (storage.isPasswordCorrect(profile, password)) {
      profile.registerCorrectAttempt();
      storage.putProfile(profile);

      return true;
    } else {
      profile.registerIncorrectAttempt();
      storage.putProfile(profile);

      // Erasure takes precedence over the attempts-left toast; when neither applies, the wrong
      // entry is rejected with no message.
      if (profile.shouldEraseData()) {
        DeleteProfileIncorrectAttemptsActivity.navigateTo(this, profile);
      } else if (profile.shouldShowIncorrectAttempt()) {
        ToastHandler.show(this, AppString.getAttemptsLeftString(this, profile));
      }

      return false;
    }
  }

  @Override
  public void passwordCompleted(String password) {
    try {
      ProfileEnableFingerprintActivity.navigateTo(this, profile, password);

      finish();
    } catch (Exception ignored) {
    }
  }

}

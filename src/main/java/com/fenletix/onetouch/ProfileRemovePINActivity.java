/*
 * Removes password protection from a profile after its current password is entered. Entries are
 * checked and counted as in the other PIN screens. Once the base activity accepts an entry,
 * passwordCompleted passes it, with a fixed literal, to changePassword for this profile and for a
 * linked OATH profile whose lock is not marked FALSE. It then shows the password-removed screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.ToastHandler;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalseOptional;

public class ProfileRemovePINActivity extends BasePasswordActivity {

  private static final String EXTRA_PROFILE = "profile";

  private Storage storage;
  private Profile profile;

  public static void navigateTo(Activity activity, Profile profile) {
    try {
      Intent activityIntent = new Intent(activity, ProfileRemovePINActivity.class);
      activityIntent.putExtra(EXTRA_PROFILE, profile.toJson());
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

      // The title depends on the lock settings, so it is set only after parsing succeeds; on
      // failure the default title remains.
      setTitle(AppString.removePassword(this, profile.lock));
    } catch (Exception ignored) {
    }
  }

  @Override
  public boolean passwordVerify(String password) {
    // The profile is stored after both outcomes so the recorded attempt survives this screen.
    if (storage.isPasswordCorrect(profile, password)) {
      profile.registerCorrectAttempt();

      storage.putProfile(profile);

      return true;
    } else {
      profile.registerIncorrectAttempt();
      storage.putProfile(profile);

      // When erasure is due, it replaces the attempts-left toast.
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
    // If either change throws, the success screen is not shown and the activity stays open, though
    // the first change may already have been applied.
    try {
      // The same literal is passed for the linked OATH profile below, so both are changed in the
      // same way.
      storage.changePassword(profile, password, "1234567890");

      Profile profileOATH = ProfileUtil.getLinkedOATHProfile(profile, storage.getProfilesOATH());
      if (profileOATH != null) {
        // Any lock_required value other than FALSE gets the change; only a linked profile
        // explicitly marked FALSE is left as it is.
        if (profileOATH.lock.lock_required != TrueFalseOptional.FALSE) {
          storage.changePassword(profileOATH, password, "1234567890");
        }
      }

      ProfilePasswordRemovedActivity.navigateTo(this, profile);

      finish();
    } catch (Exception ignored) {
    }

  }

}

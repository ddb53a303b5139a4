/*
 * Asks for the profile's password before an assignment is confirmed. Once BasePasswordActivity
 * reports completion, it forwards the assignment, profile, form data and typed password to
 * AssignmentConfirmActivity. Every verification attempt is counted on the profile and saved
 * through storage. When the profile says data should be erased, the user is sent to
 * DeleteProfileIncorrectAttemptsActivity.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.android.util.ToastHandler;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class AssignmentPasswordActivity
extends BasePasswordActivity {
  private static final String EXTRA_ASSIGNMENT = "assignment";
  private static final String EXTRA_PROFILE = "profile";
  private static final String EXTRA_FORM_DATA = "formData";
  private Assignment assignment;
  private ProfilePKI profile;
  private String formData;
  private Storage storage;

  public static void navigateTo(Activity fromActivity, Assignment assignment, ProfilePKI profile, String formData) {
    try {
      Intent intent = new Intent(fromActivity, AssignmentPasswordActivity.class);
      intent.putExtra(EXTRA_ASSIGNMENT, assignment.toJson());
      intent.putExtra(EXTRA_PROFILE, profile.toJson());
      intent.putExtra(EXTRA_FORM_DATA, formData);
      // Unlike the fingerprint screen, which sets the lock after creation, this passes the profile
      // lock to the base class through the intent.
      addProfileLock(intent, profile.lock);
      fromActivity.startActivity(intent);
    } catch (Exception e) {
      Dialog.showError(fromActivity, R.style.MyAlertDialogStyle, e.getMessage());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      storage = new StorageAndroid(this);
      // The mode is set before the extras are parsed, so it is in place even if parsing throws and
      // the error path runs.
      setPasswordMode(PasswordMode.ENTER_PASSWORD);
      assignment = Assignment.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_ASSIGNMENT)));
      profile = ProfilePKI.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
      formData = getIntent().getStringExtra(EXTRA_FORM_DATA);
    } catch (Exception e) {
      Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
    }
  }

  @Override
  public boolean passwordVerify(String password) {
    if (storage.isPasswordCorrect(profile, password)) {
      profile.registerCorrectAttempt();
      // The profile is saved after every attempt, right or wrong, so the attempt counters outlive
      // this activity.
      storage.putProfile(profile);
      return true;
    } else {
      profile.registerIncorrectAttempt();
      storage.putProfile(profile);
      // The erase check comes first, so when it holds no attempts-left toast is shown. False is
      // returned in every failing case.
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
    AssignmentConfirmActivity.navigateTo(this, assignment, profile, formData, password);
    // Finishing here keeps the password screen off the back stack once the confirm step has been
    // started.
    finish();
  }
}

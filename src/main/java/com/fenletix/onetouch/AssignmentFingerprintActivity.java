/*
 * Shows a fingerprint prompt for an assignment and, on a successful scan, hands the assignment,
 * profile and form data to AssignmentConfirmActivity together with the password stored for
 * fingerprint use. The assignment and profile travel as JSON intent extras and are rebuilt in
 * onCreate. If the user picks the password route instead, the same three values go to
 * AssignmentPasswordActivity. Both forward paths finish this activity, so it does not stay on the
 * back stack.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class AssignmentFingerprintActivity
extends BaseFingerprintActivity {
  private static final String EXTRA_ASSIGNMENT = "assignment";
  private static final String EXTRA_PROFILE = "profile";
  private static final String EXTRA_FORM_DATA = "formData";
  private Assignment assignment;
  private ProfilePKI profile;
  private String formData;
  private Storage storage;

  /**
   * Serialises before starting. If toJson or startActivity throws, the calling activity shows an
   * error dialog and nothing is started.
   */
  public static void navigateTo(Activity fromActivity, Assignment assignment, ProfilePKI profile, String formData) {
    try {
      Intent intent = new Intent(fromActivity, AssignmentFingerprintActivity.class);
      intent.putExtra(EXTRA_ASSIGNMENT, assignment.toJson());
      intent.putExtra(EXTRA_PROFILE, profile.toJson());
      intent.putExtra(EXTRA_FORM_DATA, formData);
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
      // The JSON strings are turned back into bytes before parsing. Any parse failure falls
      // through to showErrorAndFinnish.
      assignment = Assignment.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_ASSIGNMENT)));
      profile = ProfilePKI.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
      formData = getIntent().getStringExtra(EXTRA_FORM_DATA);
      // This runs after super.onCreate has built the bottom bar, so the button label can follow
      // the profile's lock.
      enableUsePinButton(profile.lock);
    } catch (Exception e) {
      Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
    }
  }

  @Override
  public void fingerprintSuccess() {
    try {
      // The scan itself yields no password. The one kept in storage for this profile is what the
      // confirm step receives.
      String fingerprintPassword = storage.getFingerprintPassword(profile);
      AssignmentConfirmActivity.navigateTo(this, assignment, profile, formData, fingerprintPassword);
      finish();
    } catch (Exception e) {
      Dialog.showError(this, R.style.MyAlertDialogStyle, e.getMessage());
    }
  }

  @Override
  public void fingerprintError(String errString) {
    // The platform's errString is ignored, so the user always sees the same localized message.
    Dialog.showError(this, R.style.MyAlertDialogStyle, getString(R.string.fingerprint_authentication_error_message));
  }

  @Override
  public void fingerprintUsePINPressed() {
    // This is the same hand-off as the success path, minus the password, which the password screen
    // asks for itself.
    AssignmentPasswordActivity.navigateTo(this, assignment, profile, formData);
    finish();
  }

}

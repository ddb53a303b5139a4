/*
 * Rejects an assignment as soon as the screen opens, showing a connecting text while
 * RejectAssignmentASync runs with the profile, its stored authentication PKI data and a challenge
 * store. On success, the assignment's completed action, if present and supported, runs through
 * PerformAction and the activity finishes. On failure, an error dialog offers either OK or a log
 * view, and both finish the activity. Unlike the other assignment screens, no form data is passed.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.pki.RejectAssignmentASync;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class AssignmentRejectActivity
extends BaseProgressActivity
implements RejectAssignmentASync.Listener {
  private static final String PROFILE = "profile";
  private static final String ASSIGNMENT = "assignment";
  private ProfilePKI profile;
  private Assignment assignment;
  private PKIData pkiDataAuth;

  /**
   * Only the assignment and profile JSON are sent. A serialisation error shows as a dialog on the
   * caller.
   */
  public static void navigateTo(Activity fromActivity, Assignment assignment, ProfilePKI profile) {
    try {
      Intent intent = new Intent(fromActivity, AssignmentRejectActivity.class);
      intent.putExtra(ASSIGNMENT, assignment.toJson());
      intent.putExtra(PROFILE, profile.toJson());
      fromActivity.startActivity(intent);
    } catch (Exception e) {
      Dialog.showError(fromActivity, R.style.MyAlertDialogStyle, e.getMessage());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Storage storage = new StorageAndroid(this);
    setProgressText(getString(R.string.connecting));
    try {
      if (getIntent() != null) {
        profile = ProfilePKI.parseJson(StringUtils.getBytes(getIntent().getStringExtra(PROFILE)));
        assignment = Assignment.parseJson(StringUtils.getBytes(getIntent().getStringExtra(ASSIGNMENT)));
        // Authentication data is looked up per profile, so it can only be read after the profile
        // has been parsed.
        pkiDataAuth = storage.getPKIDataForAuthentication(profile);
      }
      // Any exception while parsing, loading PKI data or starting the rejection ends in
      // showErrorAndFinnish.
      reject();
    } catch (Exception e) {
      Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
    }
  }

  private void reject() {
    // The activity is passed as its own listener, so the outcome arrives in the two callbacks
    // below.
    new RejectAssignmentASync(ConnectionFactoryInstance.get(), profile, pkiDataAuth, new ChallengeStorageAndroid(this), assignment, this, 1000L).start();
  }

  @Override
  public void rejectAssignmentSuccess() {
    performAction();
  }

  @Override
  public void rejectAssignmentFailed(final String errorMessage) {
    // Dialogs must be built on the UI thread, so the failure is re-posted there. The success path
    // likewise finishes through finishOnUiThread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showFailedDialog(errorMessage);
      }
    });
  }

  private void performAction() {
    // A null completed field or an unsupported action skips the follow-up, but the activity still
    // finishes.
    if (assignment.completed != null && assignment.completed.isSupportedAction()) {
      new PerformAction(this).perform(profile, assignment.completed);
    }
    finishOnUiThread();
  }

  public void showFailedDialog(final String errorMessage) {
    Dialog.show(
        this,
        R.style.MyAlertDialogStyle,
        getString(R.string.error),
        getString(R.string.error_occured),
        getString(R.string.ok),
        new Dialog.Listener() {
          @Override
          public void buttonPressed() {
            AssignmentRejectActivity.this.finish();
          }
        },
        getString(R.string.more_info),
        new Dialog.Listener() {
          @Override
          public void buttonPressed() {
            // The log screen is started first and then this activity finishes, so leaving the log
            // does not return here.
            showMoreInfo(errorMessage);
            AssignmentRejectActivity.this.finish();
          }
        }
      );
  }

  private void showMoreInfo(String moreInfo) {
    // The title is the app name followed by "- log", and the error message is the body.
    MoreInfoActivity.navigateTo(this, getString(R.string.app_name) + "- log", moreInfo);
  }
}

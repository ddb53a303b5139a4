/*
 * Runs quick mode activation for a PKI profile behind a progress screen. navigateTo passes the
 * profile JSON and the password, and onCreate restores them. The first onResume starts a
 * background thread that loads the profile's authentication PKI data and runs
 * EnableQuickModeAndStorePassword with it and the password. On success, the UI thread opens the
 * quick-mode-enabled screen and finishes this one; any exception goes to an error dialog instead.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.pki.EnableQuickModeAndStorePassword;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalse;

public class ProfileEnableQuickModeActivity extends BaseProgressActivity {

  private static final String EXTRA_PROFILE = "profile";
  private static final String EXTRA_PASSWORD = "password";

  private Storage storage;
  private ProfilePKI profile;
  private String password;
  /**
   * Keeps the background work from starting again each time the activity resumes; it is never set
   * back to false on this instance.
   */
  private boolean started = false;

  public static void navigateTo(Activity activity, ProfilePKI profile, String password) {
    try {
      Intent activityIntent = new Intent(activity, ProfileEnableQuickModeActivity.class);
      activityIntent.putExtra(EXTRA_PROFILE, profile.toJson());
      activityIntent.putExtra(EXTRA_PASSWORD, password);
      activity.startActivity(activityIntent);
    } catch (Exception ignored) {
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    storage = new StorageAndroid(this);

    try {
      // If the JSON describes a non-PKI profile the cast throws, the exception is ignored, profile
      // stays null and the password is not read.
      profile = (ProfilePKI) Profile.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
      password = getIntent().getStringExtra(EXTRA_PASSWORD);

      setTitle(getString(R.string.enable_quick_mode));
    } catch (Exception ignored) {
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (!started) {
      started = true;

      new Thread(new Runnable() {
        @Override
        public void run() {
          enableQuickMode();
        }
      }).start();
    }
  }

  private void enableQuickMode() {
    try {
      // This runs on the worker thread started in onResume, so these storage calls and the
      // activation stay off the UI thread.
      PKIData pkiData = storage.getPKIDataForAuthentication(profile);

      // start() runs on this same worker thread, and done() is reached only if it returns without
      // throwing.
      new EnableQuickModeAndStorePassword(storage, ConnectionFactoryInstance.get(), profile, pkiData, TrueFalse.TRUE,
          password, new ChallengeStorageAndroid(this)).start();

      done();
    } catch (Exception exception) {
      error(exception);
    }
  }

  private void done() {
    // done is called from the worker thread, so navigation and finish are posted to the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ProfileQuickModeEnabledActivity.navigateTo(ProfileEnableQuickModeActivity.this);

        finish();
      }
    });
  }

  private void error(Exception exception) {
    // Concatenation uses the exception's toString(), so the dialog shows its class name and
    // message; this is called from the worker thread.
    new ErrorDialog(this, "" + exception).showErrorDialog();
  }

}

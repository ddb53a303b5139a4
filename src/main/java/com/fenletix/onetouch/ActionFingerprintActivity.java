/*
 * Asks for a fingerprint before running an action for a profile. The profile and the action travel
 * between screens as JSON strings in the intent, and onCreate parses both back. On success, the
 * password stored for fingerprint use is fetched and passed to PerformAction. Choosing the PIN
 * button hands the same profile and action to ActionPasswordActivity and closes this screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.pki.Action;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class ActionFingerprintActivity extends BaseFingerprintActivity {
    /**
     * These intent extra keys have the same literal values as those in ActionPasswordActivity, but
     * each class declares its own constants.
     */
    private static final String EXTRA_PROFILE = "profile";
    private static final String EXTRA_ACTION = "action";

    private ProfilePKI profile;
    private Action action;
    private Storage storage;

    /**
     * If serialising the profile or action throws, the error is shown on the calling activity and
     * no screen is started.
     */
    public static void navigateTo(Activity activity, ProfilePKI profile, Action action) {
        try {
            Intent intent = new Intent(activity, ActionFingerprintActivity.class);

            intent.putExtra(EXTRA_PROFILE, profile.toJson());
            intent.putExtra(EXTRA_ACTION, action.toJson());

            activity.startActivity(intent);
        } catch (Exception e) {
            Dialog.showError(activity, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            storage = new StorageAndroid(this);
            // Each extra is read as a string and turned into bytes for parsing; any parse failure
            // shows the error and closes this screen.
            profile = ProfilePKI.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
            action = Action.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_ACTION)));

            // Whether the PIN fallback button is usable depends on the profile's lock.
            enableUsePinButton(profile.lock);

        } catch (Exception e) {
            Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    public void fingerprintSuccess() {
        try {
            // The stored password stands in for one the user would otherwise type.
            String password = storage.getFingerprintPassword(profile);

            new PerformAction(this).
                    withPassword(password).
                    perform(profile, action);
            // Reached only if perform did not throw; on an exception the screen stays open and
            // shows the error.
            finish();
        } catch (Exception e) {
            Dialog.showError(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    public void fingerprintError(String message) {
        System.out.println("FingerprintError: " + message);

        // In debug mode the error is only printed and no dialog is shown.
        if(!isDebugMode()) {
            Dialog.showError(this, R.style.MyAlertDialogStyle, getString(R.string.fingerprint_authentication_error_message));
        }
    }

    @Override
    public void fingerprintUsePINPressed() {
        ActionPasswordActivity.navigateTo(this, profile, action);
        // Closing this screen means going back from the password screen does not return to the
        // fingerprint prompt.
        finish();
    }

}

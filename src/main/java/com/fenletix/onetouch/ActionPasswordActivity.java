/*
 * Asks the user to type the profile's password or PIN before running an action, receiving the
 * profile and the action as JSON extras. Every attempt is checked against storage and counted on
 * the profile, and the profile is saved straight away so the count persists after leaving the
 * screen. passwordVerify decides whether an entry is accepted. passwordCompleted then runs the
 * action with the typed password and closes the screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.android.util.ToastHandler;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.pki.Action;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class ActionPasswordActivity extends BasePasswordActivity {
    private static final String EXTRA_PROFILE = "profile";
    private static final String EXTRA_ACTION = "action";

    public static void navigateTo(Activity activity, ProfilePKI profile, Action action) {
        try {
            Intent intent = new Intent(activity, ActionPasswordActivity.class);

            intent.putExtra(EXTRA_PROFILE, profile.toJson());
            intent.putExtra(EXTRA_ACTION, action.toJson());

            // The profile's lock is attached through the inherited helper, in addition to the JSON
            // copy of the profile.
            addProfileLock(intent, profile.lock);

            activity.startActivity(intent);
        } catch (Exception e) {
            Dialog.showError(activity, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    private ProfilePKI profile;
    private Action action;
    private Storage storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            storage = new StorageAndroid(this);
            setPasswordMode(PasswordMode.ENTER_PASSWORD);

            // A parse failure for either extra shows the error and closes the screen.
            profile = ProfilePKI.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
            action = Action.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_ACTION)));

        } catch (Exception e) {
            Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    public boolean passwordVerify(String password) {
        // On a match the attempt counter is updated and saved before returning true, so the stored
        // profile reflects the success.
        if (storage.isPasswordCorrect(profile, password)) {
            profile.registerCorrectAttempt();
            storage.putProfile(profile);

            return true;
        } else {
            // The failed attempt is saved before any follow-up, so it is recorded even if the
            // deletion screen opens next.
            profile.registerIncorrectAttempt();
            storage.putProfile(profile);

            // The erase check comes first. When it holds, the deletion screen opens and no
            // attempts-left toast is shown; otherwise the toast appears only when the profile asks
            // for it.
            if (profile.shouldEraseData()) {
                DeleteProfileIncorrectAttemptsActivity.navigateTo(this, profile);
            } else if (profile.shouldShowIncorrectAttempt()) {
                ToastHandler.show(this, AppString.getAttemptsLeftString(this, profile));
            }

            // Returns false on every mismatch, including the one that triggers erasure.
            return false;
        }
    }

    @Override
    public void passwordCompleted(String password) {
        // This is the password that passwordVerify has just accepted.
        new PerformAction(this).
                withPassword(password).
                perform(profile, action);
        finish();
    }
}

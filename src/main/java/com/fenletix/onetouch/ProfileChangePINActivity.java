/*
 * Runs the base password screen in CHANGE_PASSWORD mode for one profile passed in as JSON, and
 * answers its two callbacks. passwordVerify checks the old password, counts attempts in storage
 * and may send the user to data deletion; passwordChanged changes the password of the profile and
 * of a linked, locked OATH profile, then opens the confirmation screen.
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

public class ProfileChangePINActivity extends BasePasswordActivity {

    private final static String EXTRA_PROFILE = "profile";

    private Storage storage;
    private Profile profile;

    /**
     * Any exception while serializing or starting is swallowed, so nothing opens.
     */
    public static void navigateTo(Activity context, Profile profile) {
        try {
            Intent intent = new Intent(context, ProfileChangePINActivity.class);
            intent.putExtra(EXTRA_PROFILE, profile.toJson());
            addProfileLock(intent, profile.lock);
            context.startActivity(intent);
        } catch (Exception ignore) {
            // Do nothing
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.storage = new StorageAndroid(this);

        setPasswordMode(PasswordMode.CHANGE_PASSWORD);

        try {
            // If parsing fails, profile stays null and the title is left unset.
            profile = Profile.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
            setTitle(AppString.changePassword(this, profile.lock));
        } catch (Exception ignore) {
            // Do nothing
        }
    }

    @Override
    public boolean passwordVerify(String password) {
        // Every attempt, right or wrong, is written back to storage at once, so the attempt count
        // survives leaving the screen.
        if (storage.isPasswordCorrect(profile, password)) {
            profile.registerCorrectAttempt();
            storage.putProfile(profile);
            return true;
        } else {
            profile.registerIncorrectAttempt();
            storage.putProfile(profile);

            // Erasing data takes precedence over the attempts-left toast; either way false is
            // returned.
            if (profile.shouldEraseData()) {
                DeleteProfileIncorrectAttemptsActivity.navigateTo(ProfileChangePINActivity.this, profile);
            } else if (profile.shouldShowIncorrectAttempt()) {
                ToastHandler.show(this, AppString.getAttemptsLeftString(this, profile));
            }

            return false;
        }
    }

    @Override
    public void passwordChanged(String oldPassword, String newPassword) {
        try {
            storage.changePassword(profile, oldPassword, newPassword);

            Profile linkedOATHProfile = ProfileUtil.getLinkedOATHProfile(profile, storage.getProfilesOATH());
            // Any lock_required other than FALSE, such as TRUE or the optional value, also changes
            // the OATH password, using the same old and new passwords.
            if (linkedOATHProfile != null && linkedOATHProfile.lock.lock_required != TrueFalseOptional.FALSE) {
                // The linked OATH profile is locked;
                // therefore also change OATH profile password
                storage.changePassword(linkedOATHProfile, oldPassword, newPassword);
            }

            // Reached only if both changes succeed; an exception leaves the user on this screen
            // with no message.
            ProfilePasswordChangedActivity.navigateTo(ProfileChangePINActivity.this, profile);

            finish();
        } catch (Exception ignore) {
            // Do nothing
        }
    }

}

/*
 * Sets a new password on a profile that has none. navigateTo passes the profile as JSON with its
 * lock, and onCreate parses it and titles the screen from the lock in new-password mode. When
 * entry completes, storage changes the password from a fixed literal to the new pin. It does the
 * same for a linked OATH profile unless that profile's lock_required is FALSE, then opens the
 * confirmation screen. Errors at each step are swallowed, so a failure leaves the user where they
 * were.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalseOptional;

public class ProfileAddPINActivity extends BasePasswordActivity
{
    private static final String EXTRA_PROFILE = "profile";
    private Storage storage;
    private Profile profile;

    public static void navigateTo(final Activity context, final Profile profile)
    {
        try
        {
            final Intent intent = new Intent(context, ProfileAddPINActivity.class);
            intent.putExtra(EXTRA_PROFILE, profile.toJson());
            addProfileLock(intent, profile.lock);
            context.startActivity(intent);
        }
        catch (final Exception e)
        {
            // do nothing as an error has happened.
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Storage and mode are set outside the try, so they exist even if parsing fails.
        this.storage = new StorageAndroid(this);
        setPasswordMode(BasePasswordActivity.PasswordMode.NEW_PASSWORD);

        try
        {
            this.profile = Profile.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
            setTitle(AppString.addPassword(this, this.profile.lock));
        }
        catch (final Exception e)
        {
            // do nothing as an error has happened.
        }
    }

    @Override
    public void passwordCompleted(final String pin)
    {
        try
        {
            // The old password is the same literal that ProfileActivity passes when enabling quick
            // mode without a password.
            this.storage.changePassword(this.profile, "1234567890", pin);

            final Profile linkedOATHProfile = ProfileUtil.getLinkedOATHProfile(this.profile, this.storage.getProfilesOATH());

            // The linked profile is null when none is found among the stored OATH profiles, and
            // then only this profile is changed.
            if (linkedOATHProfile != null && linkedOATHProfile.lock.lock_required != TrueFalseOptional.FALSE)
            {
                // The linked profile gets the same pin, so both end up with one password.
                this.storage.changePassword(linkedOATHProfile, "1234567890", pin);
            }

            ProfilePasswordAddedActivity.navigateTo(this, this.profile);
            // finish runs only after both changes succeed; an exception skips it and the
            // confirmation screen.
            finish();
        }
        catch (final Exception e)
        {
            // do nothing as an error has happened.
        }
    }
}

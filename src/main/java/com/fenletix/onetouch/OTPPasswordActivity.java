/*
 * Asks for a password before showing a one-time code for an OATH profile, optionally paired with a
 * PKI profile. navigateTo sends both profiles as JSON extras along with the OATH profile's lock,
 * and onCreate parses them back and switches to enter-password mode. Each attempt is checked
 * against storage using the OATH profile. The attempt counters are kept on the PKI profile when
 * one is present, otherwise on the OATH profile, and saved after each attempt. On success, control
 * passes to OTPActivity with the entered pin.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.android.util.ToastHandler;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class OTPPasswordActivity extends BasePasswordActivity
{
    private static final String EXTRA_PROFILE = "profile";
    private static final String EXTRA_PROFILE_PKI = "profile_pki";
    private Storage storage;
    private ProfileOATH profile;
    private ProfilePKI profilePki;

    /**
     * profile must be non-null, while profilePki may be null and is then left out of the intent.
     * Any failure, such as toJson throwing, is shown as an error dialog on the calling activity
     * instead of propagating.
     */
    public static void navigateTo(final Activity context, final ProfileOATH profile, final ProfilePKI profilePki)
    {
        try
        {
            final Intent intent = new Intent(context, OTPPasswordActivity.class);
            intent.putExtra(EXTRA_PROFILE, profile.toJson());
            if (profilePki != null)
            {
                intent.putExtra(EXTRA_PROFILE_PKI, profilePki.toJson());
            }
            // The lock settings passed along always come from the OATH profile, even when a PKI
            // profile is also given.
            addProfileLock(intent, profile.lock);
            context.startActivity(intent);
        }
        catch (final Exception e)
        {
            Dialog.showError(context, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            this.storage = new StorageAndroid(this);

            setPasswordMode(PasswordMode.ENTER_PASSWORD);

            this.profile = ProfileOATH.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
            // Without this extra, profilePki stays null, so profileThatKeepsLockInformation falls
            // back to the OATH profile.
            if (getIntent().hasExtra(EXTRA_PROFILE_PKI))
            {
                this.profilePki = ProfilePKI.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE_PKI)));
            }
        }
        catch (final Exception e)
        {
            // A parse failure shows the message and closes the screen instead of leaving it open
            // with no profile.
            Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    public boolean passwordVerify(final String pin)
    {
        // The password is checked against the OATH profile, but counters are recorded on whichever
        // profile profileThatKeepsLockInformation picks.
        if (this.storage.isPasswordCorrect(this.profile, pin))
        {
            registerCorrectAttempt();
            return true;
        }

        registerIncorrectAttempt();

        // The erase check comes before the attempts-left toast, so only one of them happens. The
        // method still returns false after opening the delete screen.
        if (profileThatKeepsLockInformation().shouldEraseData())
        {
            DeleteProfileIncorrectAttemptsActivity.navigateTo(this, profileThatKeepsLockInformation());
        }
        else if (profileThatKeepsLockInformation().shouldShowIncorrectAttempt())
        {
            ToastHandler.show(this, AppString.getAttemptsLeftString(this, profileThatKeepsLockInformation()));
        }
        return false;
    }

    private void registerIncorrectAttempt()
    {
        profileThatKeepsLockInformation().registerIncorrectAttempt();
        // The updated counter is written back at once, so the next check reads the new count.
        this.storage.putProfile(profileThatKeepsLockInformation());
    }

    private void registerCorrectAttempt()
    {
        profileThatKeepsLockInformation().registerCorrectAttempt();
        this.storage.putProfile(profileThatKeepsLockInformation());
    }

    /**
     * Prefers the PKI profile whenever one was passed in.
     */
    private Profile profileThatKeepsLockInformation()
    {
        if (this.profilePki != null)
        {
            return this.profilePki;
        }
        else
        {
            return this.profile;
        }
    }

    @Override
    public void passwordCompleted(final String pin)
    {
        // The pin is passed on to the code screen. Calling finish afterwards keeps this password
        // screen off the back stack.
        OTPActivity.navigateTo(this, this.profile, this.profilePki, pin);
        finish();
    }
}

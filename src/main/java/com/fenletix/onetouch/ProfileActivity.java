/*
 * Shows one profile's settings as rows: issuer and user, password on or off, change password,
 * fingerprint, quick mode and certificate, plus a delete menu item. The profile arrives as JSON
 * and is reloaded from storage on every resume. The whole layout is then rebuilt, so rows reflect
 * changes made by the screens they open. Row visibility depends on the lock settings, on whether
 * storage reports a password, and for quick mode and certificate, on whether the profile is a PKI
 * profile. Disabling fingerprint is the only handler that changes storage here; the other toggles
 * and taps open dedicated activities.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.pki.ProfileDisplayName;
import com.fenletix.onetouch.profile.AllowFingerprintScanner;
import com.fenletix.onetouch.profile.AllowQuickMode;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalseOptional;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivity
{
    /**
     * The menu id checked in onOptionsItemSelected.
     */
    public static final int ID_DELETE = 1;
    private static final String PROFILE = "profile";
    private Storage storage;
    private Profile profile;

    /**
     * On failure the error is only printed and no screen opens.
     */
    public static void navigateTo(final Activity context, final Profile profile)
    {
        try
        {
            final Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra(PROFILE, profile.toJson());
            context.startActivity(intent);
        }
        catch (final Exception e)
        {
            System.out.println("Error: " + e);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            this.storage = new StorageAndroid(this);

            // If parsing throws, the error is only printed and profile keeps its previous value.
            if (getIntent() != null)
            {
                this.profile = Profile.parseJson(StringUtils.getBytes(getIntent().getStringExtra(PROFILE)));
            }
        }
        catch (final Exception e)
        {
            System.out.println("Error 2: " + e);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading here rather than only in onCreate lets the screen show current state after
        // returning from the PIN, fingerprint or quick-mode screens. The reloaded profile replaces
        // the one from the intent.
        this.profile = this.storage.reloadProfilePKI(this.profile);
        setupScreen();
    }

    private void setupScreen()
    {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setElevation(0);
        }
        setTitle(" ");
        // The layout is set again on every resume. The setup calls below must follow it because
        // each row binds to a view id in this layout.
        setContentView(R.layout.profile_activity);

        setupIssuerUsername();
        setupEnablePassword();
        setupChangePassword();
        setupFingerprint();
        setupQuickMode();
        setupCertificate();
    }

    private void setupIssuerUsername()
    {
        final TitleTextButtonSwitcherRow row = new TitleTextButtonSwitcherRow(this, R.id.issuer_username);
        row.setTitle(ProfileUtil.getUserName(this.profile))
                .setText(ProfileUtil.getIssuer(this.profile));
    }

    private boolean isPasswordProtected()
    {
        return this.storage.isPasswordProtected(this.profile);
    }

    private boolean shouldEnablePasswordRowBeDisplayed()
    {
        // Only an OPTIONAL lock lets the user toggle the password; TRUE or FALSE hide the row.
        return this.profile.lock.lock_required == TrueFalseOptional.OPTIONAL;
    }

    private String passwordEnabledText()
    {
        return
                isPasswordProtected() ?
                        AppString.passwordIsEnabled(this, this.profile.lock) :
                        AppString.passwordIsDisabled(this, this.profile.lock);
    }

    private void setupEnablePassword()
    {
        final TitleTextButtonSwitcherRow row = new TitleTextButtonSwitcherRow(this, R.id.enablePassword)
                .setTitle(AppString.password(this, this.profile.lock))
                .setText(passwordEnabledText())
                .setChecked(isPasswordProtected());

        // The switch only opens the add or remove screen and does not save anything itself. The
        // next onResume redraws the switch from storage.
        row.setOnCheckedListener(new TitleTextButtonSwitcherRow.OnCheckedListener()
        {
            @Override
            public void onChecked(final TitleTextButtonSwitcherRow settingsTextTitle, final boolean checked)
            {
                if (checked)
                {
                    enablePinButtonPressed();
                }
                else
                {
                    disablePinButtonPressed();
                }
            }
        });

        if (!shouldEnablePasswordRowBeDisplayed())
        {
            row.hide();
        }
    }

    private void setupChangePassword()
    {
        final TitleTextButtonSwitcherRow row = new TitleTextButtonSwitcherRow(this, R.id.changePassword)
                .setTitle(AppString.changePassword(this, this.profile.lock))
                .setText(AppString.changePasswordDescription(this, this.profile.lock))
                .displayArrow();

        row.setOnClickListener(new TitleTextButtonSwitcherRow.OnClickListener()
        {
            @Override
            public void onClicked(final TitleTextButtonSwitcherRow settingsTextTitle)
            {
                changePinButtonPressed();
            }
        });

        // Changing the password is offered only when storage reports one is set.
        if (!isPasswordProtected())
        {
            row.hide();
        }
    }

    private void setupFingerprint()
    {
        final TitleTextButtonSwitcherRow row = new TitleTextButtonSwitcherRow(this, R.id.fingerprint)
                .setTitle(getString(R.string.fingerprint))
                .setText(fingerprintText())
                .setChecked(this.storage.hasFingerprintPassword(this.profile));

        row.setOnCheckedListener(new TitleTextButtonSwitcherRow.OnCheckedListener()
        {
            @Override
            public void onChecked(final TitleTextButtonSwitcherRow settingsTextTitle, final boolean checked)
            {
                if (checked)
                {
                    enableFingerprintButtonPressed();
                }
                else
                {
                    disableFingerprintButtonPressed();
                }
            }
        });

        if (!shouldFingerprintRowBeDisplayed())
        {
            row.hide();
        }
    }

    private boolean shouldFingerprintRowBeDisplayed()
    {
        // All three conditions must hold: device support and enrollment, a lock whose
        // allow_fingerprint_scanner is not FALSE, and an existing password. For example, a profile
        // without a password never shows the row.
        return BaseFingerprintActivity.checkHardwareAndEnrollment(this) &&
                this.profile.lock.allow_fingerprint_scanner != AllowFingerprintScanner.FALSE &&
                isPasswordProtected();
    }

    private String fingerprintText()
    {
        return
                this.storage.hasFingerprintPassword(this.profile) ?
                        getString(R.string.fingerprint_enabled) :
                        getString(R.string.fingerprint_disabled);
    }

    private void setupQuickMode()
    {
        final TitleTextButtonSwitcherRow row = new TitleTextButtonSwitcherRow(this, R.id.quick_mode)
                .setTitle(getString(R.string.quick_mode))
                .setText(quickModeText())
                .setChecked(this.storage.hasQuickModePassword(this.profile));

        row.setOnCheckedListener(new TitleTextButtonSwitcherRow.OnCheckedListener()
        {
            @Override
            public void onChecked(final TitleTextButtonSwitcherRow settingsTextTitle, final boolean checked)
            {
                if (checked)
                {
                    enableQuickModeButtonPressed();
                }
                else
                {
                    disableQuickModeButtonPressed();
                }
            }
        });

        if (!shouldQuickModeRowBeDisplayed())
        {
            row.hide();
        }
    }

    private boolean shouldQuickModeRowBeDisplayed()
    {
        // Only PKI profiles whose allow_quick_mode is OPTIONAL or OPTIONAL_TRUE show the row. The
        // ProfilePKI casts in the quick-mode handlers rely on this instanceof check hiding it for
        // other profiles.
        return this.profile instanceof ProfilePKI && (
                this.profile.lock.allow_quick_mode == AllowQuickMode.OPTIONAL ||
                        this.profile.lock.allow_quick_mode == AllowQuickMode.OPTIONAL_TRUE);
    }

    private String quickModeText()
    {
        return
                this.storage.hasQuickModePassword(this.profile) ?
                        getString(R.string.quick_mode_enabled) :
                        getString(R.string.quick_mode_disabled);
    }

    private void setupCertificate()
    {
        final TitleTextButtonSwitcherRow row = new TitleTextButtonSwitcherRow(this, R.id.certificate)
                .setTitle(getString(R.string.certificate))
                .setText(getString(R.string.certificate_info))
                .displayArrow()
                .setOnClickListener(new TitleTextButtonSwitcherRow.OnClickListener()
                {
                    @Override
                    public void onClicked(final TitleTextButtonSwitcherRow settingsTextTitle)
                    {
                        certificateButtonPressed();
                    }
                });

        // The cast in certificateButtonPressed relies on this row being hidden for profiles that
        // are not PKI.
        if (!(this.profile instanceof ProfilePKI))
        {
            row.hide();
        }
    }

    private void showDeleteProfileConfirmDialog()
    {
        // The "%1" placeholder in the resource text is replaced by the profile's display name.
        final String message = getString(R.string.delete_profile_confirm_message).replace("%1", ProfileDisplayName.get(this.profile));
        Dialog.show(this, R.style.MyAlertDialogStyle, getString(R.string.delete_profile), message,
                getString(R.string.yes), new Dialog.Listener()
                {
                    @Override
                    public void buttonPressed()
                    {
                        // The actual deletion is handed to ProfileDeleteActivity, and this screen
                        // closes at once.
                        deleteProfile(ProfileActivity.this.profile);
                        finish();
                    }
                }, getString(R.string.no), null);
    }

    private void deleteProfile(final Profile profile)
    {
        // ProfileDeleteActivity takes a list, so the single profile is wrapped in a one-element
        // list.
        final ArrayList<Profile> profiles = new ArrayList<>();
        profiles.add(profile);
        ProfileDeleteActivity.navigateTo(this, profiles);
    }

    private void enablePinButtonPressed()
    {
        ProfileAddPINActivity.navigateTo(this, this.profile);
    }

    private void changePinButtonPressed()
    {
        ProfileChangePINActivity.navigateTo(this, this.profile);
    }

    private void disablePinButtonPressed()
    {
        ProfileRemovePINActivity.navigateTo(this, this.profile);
    }

    private void certificateButtonPressed()
    {
        CertificateActivity.navigateTo(this, (ProfilePKI) this.profile);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // The menu is cleared first so repeated calls do not add a second delete item.
        menu.clear();
        menu.add(Menu.NONE, ID_DELETE, Menu.NONE, getString(R.string.delete_profile))
                .setIcon(R.drawable.ic_delete_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == ID_DELETE)
        {
            showDeleteProfileConfirmDialog();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    private void enableFingerprintButtonPressed()
    {
        ProfileEnableFingerprintPINActivity.navigateTo(this, this.profile);
    }

    private void disableFingerprintButtonPressed()
    {
        // The fingerprint password is deleted before the confirmation screen opens.
        this.storage.deleteFingerprintPassword(this.profile);
        ProfileFingerprintDisabledActivity.navigateTo(this);
    }

    private void enableQuickModeButtonPressed()
    {
        // With a password set, a PIN screen collects it first. Without one, the quick-mode screen
        // gets the same fixed literal that ProfileAddPINActivity uses as the old password.
        if (this.storage.isPasswordProtected(this.profile))
        {
            ProfileEnableQuickModePINActivity.navigateTo(this, this.profile);
        }
        else
        {
            ProfileEnableQuickModeActivity.navigateTo(this, (ProfilePKI) this.profile, "1234567890");
        }
    }

    private void disableQuickModeButtonPressed()
    {
        ProfileDisableQuickModeActivity.navigateTo(this, (ProfilePKI) this.profile);
    }
}

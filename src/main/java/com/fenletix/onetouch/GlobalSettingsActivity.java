/*
 * Settings screen with a single switch that decides whether expired profiles are shown. onCreate
 * creates GlobalSettings, removes the action bar shadow, blanks the title and inflates the layout.
 * The rows are built after that because they are given view ids from that layout. The switch
 * starts from the saved value. Each change is written back to GlobalSettings at once, and the row
 * text is updated to match.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.fenletix.onetouch.storage.GlobalSettings;

public class GlobalSettingsActivity extends BaseActivity {
    private TitleTextButtonSwitcherRow showExpiredProfiles;
    private GlobalSettings globalSettings;

    public static void navigateTo(final Activity activity) {
        Intent intent = new Intent(activity, GlobalSettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globalSettings = new GlobalSettings(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Zero elevation removes the action bar shadow; the null check covers themes that have
            // no action bar.
            actionBar.setElevation(0);
        }

        // The title is a single space, so the action bar shows no text; the settingsHeader row
        // carries the "Settings" heading instead.
        setTitle(" ");

        setContentView(R.layout.global_settings_activity);
        setupSettingsHeader();
        setupShowExpiredProfiles();
    }

    private void setupSettingsHeader() {
        TitleTextButtonSwitcherRow settingsHeader = new TitleTextButtonSwitcherRow(this, R.id.settingsHeader);
        settingsHeader.setText(getString(R.string.settings));
        settingsHeader.setTitle(" ");
    }

    private void setupShowExpiredProfiles() {
        showExpiredProfiles = new TitleTextButtonSwitcherRow(this, R.id.showExpiredProfiles);
        showExpiredProfiles.setTitle(getString(R.string.show_expired_profiles));
        // The listener is attached only after this call, so setting the saved state here never
        // writes it back.
        showExpiredProfiles.setChecked(globalSettings.getShowExpiredProfiles());

        showExpiredProfiles.setOnCheckedListener(new TitleTextButtonSwitcherRow.OnCheckedListener() {
            @Override
            public void onChecked(final TitleTextButtonSwitcherRow titleTextButtonSwitcherRow, final boolean checked) {
                globalSettings.setShowExpiredProfiles(checked);

                // Keeps the label in step with the new state right after it is saved.
                updateShowExpiredProfilesText();
            }
        });

        // Called once here so the label matches the saved state before any toggle happens.
        updateShowExpiredProfilesText();
    }

    private void updateShowExpiredProfilesText() {
        // A checked switch shows the "expired profiles shown" text, and an unchecked one shows the
        // "hidden" text.
        if (showExpiredProfiles.isChecked()) {
            showExpiredProfiles.setText(getString(R.string.expired_profiles_shown));
        } else {
            showExpiredProfiles.setText(getString(R.string.expired_profiles_hidden));
        }
    }
}

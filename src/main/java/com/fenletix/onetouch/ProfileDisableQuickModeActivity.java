/*
 * Turns quick mode off for one PKI profile. onCreate reads the profile, the first onResume starts
 * the work on a background thread, which loads the profile's PKI data and runs
 * EnableQuickModeAndStorePassword with FALSE and no password, then opens the confirmation screen;
 * any exception shows an error dialog.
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

public class ProfileDisableQuickModeActivity extends BaseProgressActivity {

    private final static String EXTRA_PROFILE = "profile";

    private Storage storage;

    private ProfilePKI profile;

    /**
     * onResume runs every time the screen comes back to the front; this flag makes the work start
     * only once per activity instance.
     */
    private boolean started = false;

    public static void navigateTo(Activity context, ProfilePKI profile) {
        try {
            Intent intent = new Intent(context, ProfileDisableQuickModeActivity.class);
            intent.putExtra(EXTRA_PROFILE, profile.toJson());
            context.startActivity(intent);
        } catch (Exception ignore) {
            // Do nothing
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.storage = new StorageAndroid(this);

        try {
            profile = (ProfilePKI) Profile.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
            setTitle(getString(R.string.disable_quick_mode));
        } catch (Exception ignore) {
            // Do nothing
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!started) {
            started = true;
            // Run off the UI thread because it reads storage and uses the connection factory.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    disableQuickMode();
                }
            }).start();
        }
    }

    private void disableQuickMode() {
        try {
            PKIData pkiData = storage.getPKIDataForAuthentication(profile);

            // Disable quick mode

            new EnableQuickModeAndStorePassword(storage, ConnectionFactoryInstance.get(), profile, pkiData, TrueFalse.FALSE, null, new ChallengeStorageAndroid(ProfileDisableQuickModeActivity.this)).start();

            // Reached only when start returns without throwing; any exception goes to error
            // instead.
            done();

        } catch (Exception e) {
            error(e);
        }
    }

    private void done() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProfileQuickModeDisabledActivity.navigateTo(ProfileDisableQuickModeActivity.this);
                finish();
            }
        });
    }

    private void error(Exception e) {
        // Concatenating with an empty string gives the exception's toString, its class name and
        // message, as the dialog text.
        new ErrorDialog(this, "" + e).showErrorDialog();
    }

}

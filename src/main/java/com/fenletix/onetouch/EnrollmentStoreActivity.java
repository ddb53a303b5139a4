/*
 * Writes a finished enrollment to storage on a background thread while a progress screen is shown,
 * then opens EnrollmentDoneActivity. onCreate reads the enrollment result, the password and the
 * fingerprint flag from the intent. onResume starts one worker thread, guarded by done, which runs
 * storeEnrollmentResult and then posts navigation back to the UI thread. Storing goes through the
 * PKI, push and OATH results in that order. Each profile is saved with its data and, optionally, a
 * fingerprint password; PKI profiles can also get quick mode. OATH warnings are joined into
 * warningMessage, which is passed to the done screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.TimeDelay;
import com.fenletix.onetouch.enrollment.EnrollmentPKIResult;
import com.fenletix.onetouch.enrollment.EnrollmentPushResult;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.oath.EnrollmentOATHResult;
import com.fenletix.onetouch.pki.EnableQuickModeAndStorePassword;
import com.fenletix.onetouch.profile.AllowQuickMode;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalse;
import com.fenletix.util.TrueFalseOptional;

public class EnrollmentStoreActivity extends BaseProgressActivity {
    private static final String EXTRA_ENROLLMENT_RESULT = "enrollment_result";
    private static final String EXTRA_PASSWORD = "password";
    private static final String EXTRA_FINGERPRINT = "fingerprint";
    /**
     * Passed to TimeDelay.delay at the end of storing, so the progress screen stays up for at
     * least this long.
     */
    private static final long MIN_DELAY = 1000;
    /**
     * This starting value survives only if parsing the result throws before the password extra is
     * read. A missing extra replaces it with null, because getStringExtra returns null for an
     * absent key.
     */
    private String password = "1234567890";
    private boolean fingerprint = false;
    /**
     * Stays null until an OATH result carries a warning; it is read on the UI thread after the
     * worker has finished.
     */
    private String warningMessage = null;

    private EnrollmentResult enrollmentResult;
    private Storage storage;
    /**
     * Set on the first onResume so that later resumes do not store a second time. It is a plain
     * instance field, so a recreated activity starts again at false.
     */
    private boolean done = false;

    public static void navigateTo(final Activity activity, final EnrollmentResult enrollmentResult, final String password, final boolean fingerprint) {
        try {
            Intent intent = new Intent(activity, EnrollmentStoreActivity.class);
            intent.putExtra(EXTRA_ENROLLMENT_RESULT, enrollmentResult.toJson());
            intent.putExtra(EXTRA_PASSWORD, password);
            intent.putExtra(EXTRA_FINGERPRINT, fingerprint);
            activity.startActivity(intent);
        } catch (Exception e) {
            // A failure here is only printed; the caller gets no dialog and stays open.
            System.out.println("Could not start activity EnrollmentStoreActivity-1, " + e);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        storage = new StorageAndroid(EnrollmentStoreActivity.this);
        setProgressText(getString(R.string.connecting));

        try {
            enrollmentResult = EnrollmentResult.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_ENROLLMENT_RESULT)));
            password = getIntent().getStringExtra(EXTRA_PASSWORD);
            fingerprint = getIntent().getBooleanExtra(EXTRA_FINGERPRINT, false);
        } catch (Exception e) {
            System.out.println("Could not start activity EnrollmentUsePINActivity-2, " + e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!done) {
            done = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    storeEnrollmentResult();
                    // Runs only after storeEnrollmentResult returns, so the done screen sees the
                    // final warningMessage.
                    navigateToEnrollmentDoneActivity();
                }
            }).start();
        }
    }

    private void storeEnrollmentResult() {
        TimeDelay timeDelay = new TimeDelay();

        for (EnrollmentPKIResult result : enrollmentResult.enrollmentPkiResults) {

            storage.putProfile(result.profile);
            storage.putPKIDataForAuthentication(result.profile, result.pkiDataForAuthentication);
            // Signing data is stored under the password chosen by getPasswordForProfile, while
            // authentication data is stored without one.
            storage.putPKIDataForSigning(result.profile, result.pkiDataForSigning, getPasswordForProfile(password, result.profile));

            if (fingerprint) {
                // For PKI profiles the fingerprint password is saved whenever the flag is set,
                // with no check on lock_required as the OATH loop has.
                storage.putFingerprintPassword(result.profile, password);
            }
            enableQuickMode(result);
        }

        for (EnrollmentPushResult result : enrollmentResult.enrollmentPushResults) {
            storage.putProfilePush(result.profile);
        }

        for (EnrollmentOATHResult result : enrollmentResult.enrollmentOATHResults) {
            storage.putProfile(result.profile);
            storage.putOATHToken(result.profile, result.key, getPasswordForProfile(password, result.profile));

            if (fingerprint) {
                // Only profiles whose lock_required is not FALSE get a fingerprint password; the
                // others are stored under the fixed literal anyway.
                if (result.profile.lock.lock_required != TrueFalseOptional.FALSE) {
                    storage.putFingerprintPassword(result.profile, password);
                }
            }

            // Empty or null warnings are skipped. For example, warnings "A" and then "B" produce
            // "A\nB".
            if (!StringUtils.isEmptyOrNull(result.warning)) {
                if (StringUtils.isEmptyOrNull(warningMessage)) {
                    warningMessage = result.warning;
                } else {
                    warningMessage = warningMessage + "\n" + result.warning;
                }
            }

        }

        timeDelay.delay(MIN_DELAY);
    }

    private String getPasswordForProfile(String password, Profile profile) {
        // A profile whose lock_required is FALSE gets the fixed literal "1234567890". TRUE or any
        // other value gets the password the user entered.
        return (profile.lock.lock_required == TrueFalseOptional.FALSE) ? "1234567890" : password;
    }

    private void enableQuickMode(final EnrollmentPKIResult result) {
        // Only OPTIONAL_TRUE and TRUE start quick mode; any other value leaves the profile as it
        // was stored.
        if (result.profile.lock.allow_quick_mode == AllowQuickMode.OPTIONAL_TRUE || result.profile.lock.allow_quick_mode == AllowQuickMode.TRUE) {
            try {
                new EnableQuickModeAndStorePassword(
                        storage,
                        ConnectionFactoryInstance.get(),
                        result.profile,
                        result.pkiDataForAuthentication,
                        TrueFalse.TRUE,
                        password,
                        new ChallengeStorageAndroid(this)
                ).start();
            } catch (Exception e) {
                System.out.println("Error: " + e);
                // If construction or start throws, the profile is downgraded to OPTIONAL and
                // stored again. This overwrites the copy saved earlier in the loop.
                result.profile.lock.allow_quick_mode = AllowQuickMode.OPTIONAL;
                storage.putProfile(result.profile);
            }
        }
    }

    private void navigateToEnrollmentDoneActivity() {
        // The worker thread cannot start activities or finish this one directly, so both steps are
        // posted to the UI thread.
        EnrollmentStoreActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EnrollmentDoneActivity.navigateTo(EnrollmentStoreActivity.this, warningMessage);
                EnrollmentStoreActivity.this.finish();
            }
        });
    }
}

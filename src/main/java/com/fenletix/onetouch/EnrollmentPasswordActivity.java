/*
 * Collects a new password during enrollment and picks the next step. navigateTo sends the
 * enrollment result as JSON and also attaches its profile lock through addProfileLock. onCreate
 * switches the base class to NEW_PASSWORD mode and parses the result. passwordCompleted, called by
 * the base class with the entered password, then goes either to the fingerprint offer or straight
 * to storage.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.profile.AllowFingerprintScanner;

public class EnrollmentPasswordActivity extends BasePasswordActivity {
    private static final String EXTRA_RESULT = "enrollmentresult";
    private EnrollmentResult enrollmentResult;

    public static void navigateTo(final Activity activity, final EnrollmentResult enrollmentResult) {
        try {
            Intent intent = new Intent(activity, EnrollmentPasswordActivity.class);
            intent.putExtra(EXTRA_RESULT, enrollmentResult.toJson());
            addProfileLock(intent, enrollmentResult.toProfileLock());
            activity.startActivity(intent);
        } catch (Exception e) {
            Dialog.showError(activity, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPasswordMode(PasswordMode.NEW_PASSWORD);

        try {
            enrollmentResult = EnrollmentResult.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_RESULT)));
        } catch (Exception e) {
            // On a parse failure the activity shows the error and finishes, leaving
            // enrollmentResult null.
            Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    public void passwordCompleted(String password) {
        // The fingerprint offer needs two things: hardware with enrolled fingerprints, and a lock
        // set to TRUE_PROMPT. Any other lock value, or a device without fingerprints, goes
        // straight to storage with the fingerprint flag false.
        boolean fingerPrint = (BaseFingerprintActivity.checkHardwareAndEnrollment(this) && enrollmentResult.toProfileLock().allow_fingerprint_scanner == AllowFingerprintScanner.TRUE_PROMPT);
        if (fingerPrint) {
            EnrollmentUseFingerprintActivity.navigateTo(this, enrollmentResult, password);
        } else {
            EnrollmentStoreActivity.navigateTo(this, enrollmentResult, password, false);
        }

        // Runs on both branches, so this screen never stays behind the next one.
        finish();
    }
}

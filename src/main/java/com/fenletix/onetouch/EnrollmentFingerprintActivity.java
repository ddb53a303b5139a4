/*
 * Runs the fingerprint step of enrollment. navigateTo turns the enrollment result into JSON and
 * puts it, with the password, into intent extras, and onCreate reads both back. Each of the three
 * fingerprint callbacks from the base class sends the same data on to EnrollmentStoreActivity and
 * closes this screen. Only a successful scan passes true as the fingerprint flag. An error and a
 * press on "use PIN" both pass false, so storing goes ahead in every case.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.EnrollmentResult;

public class EnrollmentFingerprintActivity extends BaseFingerprintActivity {
    private static final String EXTRA_PASSWORD = "password";
    private static final String EXTRA_ENROLLMENT_RESULT = "enrollment_result";
    private EnrollmentResult result;
    private String password;

    public static void navigateTo(final Activity activity, final EnrollmentResult result, final String password) {
        try {
            Intent intent = new Intent(activity, EnrollmentFingerprintActivity.class);
            intent.putExtra(EXTRA_ENROLLMENT_RESULT, result.toJson());
            intent.putExtra(EXTRA_PASSWORD, password);
            activity.startActivity(intent);
        } catch (Exception e) {
            // A toJson failure ends up here and is shown as an error on the calling activity,
            // which stays open.
            Dialog.showError(activity, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing or unparseable extra goes to the catch, which shows the error and finishes
            // this activity; result is then left null.
            result = EnrollmentResult.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_ENROLLMENT_RESULT)));
            password = getIntent().getStringExtra(EXTRA_PASSWORD);
        } catch (Exception e) {
            Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    public void fingerprintSuccess() {
        EnrollmentStoreActivity.navigateTo(this, result, password, true);
        // Finishing after starting the next screen takes this one off the back stack, so Back
        // never returns to the scan.
        finish();
    }

    @Override
    public void fingerprintError(final String text) {
        EnrollmentStoreActivity.navigateTo(this, result, password, false);
        finish();
    }

    @Override
    public void fingerprintUsePINPressed() {
        EnrollmentStoreActivity.navigateTo(this, result, password, false);
        finish();
    }
}

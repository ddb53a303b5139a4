/*
 * Offers to protect the new profile with a fingerprint after a password has been chosen.
 * navigateTo passes the enrollment result as JSON plus the password, and onCreate restores both
 * and sets the question. Yes opens EnrollmentFingerprintActivity for a scan. No goes straight to
 * EnrollmentStoreActivity with fingerprint false. Both routes carry the same result and password.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.EnrollmentResult;

public class EnrollmentUseFingerprintActivity extends BaseYesNoActivity {
    private static final String EXTRA_PASSWORD = "password";
    private static final String EXTRA_ENROLLMENT_RESULT = "enrollment_result";
    /**
     * This starting value holds only if the read in onCreate is not reached; a missing extra sets
     * it to null.
     */
    private String password = "1234567890";
    private EnrollmentResult enrollmentResult;

    public static void navigateTo(final Activity activity, final EnrollmentResult enrollmentResult, final String password) {
        try {
            Intent intent = new Intent(activity, EnrollmentUseFingerprintActivity.class);
            intent.putExtra(EXTRA_ENROLLMENT_RESULT, enrollmentResult.toJson());
            intent.putExtra(EXTRA_PASSWORD, password);
            activity.startActivity(intent);
        } catch (Exception e) {
            System.out.println("Could not start activity EnrollmentUsePINActivity-1, " + e);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            enrollmentResult = EnrollmentResult.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_ENROLLMENT_RESULT)));
            password = getIntent().getStringExtra(EXTRA_PASSWORD);
            // Because the message is set inside the try, a parse failure leaves it unset. The
            // error is only printed and the screen stays open.
            setMessage(getString(R.string.add_fingerprint_message));
        } catch (Exception e) {
            System.out.println("Could not start activity EnrollmentUsePINActivity-2, " + e);
        }
    }

    @Override
    public void yesPressed() {
        EnrollmentFingerprintActivity.navigateTo(this, enrollmentResult, password);
        this.finish();
    }

    @Override
    public void noPressed() {
        EnrollmentStoreActivity.navigateTo(this, enrollmentResult, password, false);
        this.finish();
    }
}

/*
 * Asks whether the new profile should be protected by a password, with the question text built by
 * AppString.usePasswordText from the result's profile lock. Yes leads to
 * EnrollmentPasswordActivity to choose one. No sends the result straight to
 * EnrollmentStoreActivity with the fixed literal and fingerprint false, which skips the
 * fingerprint offer.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.EnrollmentResult;

public class EnrollmentUsePasswordActivity extends BaseYesNoActivity {
    private static final String EXTRA_PROFILE = "profile";
    private EnrollmentResult enrollmentResult;

    public static void navigateTo(final Activity activity, final EnrollmentResult enrollmentResult) {
        try {
            Intent intent = new Intent(activity, EnrollmentUsePasswordActivity.class);
            intent.putExtra(EXTRA_PROFILE, enrollmentResult.toJson());
            activity.startActivity(intent);
        } catch (Exception e) {
            System.out.println("Could not start activity EnrollmentUsePasswordActivity-1, " + e);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            enrollmentResult = EnrollmentResult.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
            String message = AppString.usePasswordText(this, enrollmentResult.toProfileLock());
            setMessage(message);
        } catch (Exception e) {
            // A parse failure is only printed; the screen stays with enrollmentResult null and no
            // message set.
            System.out.println("Could not start activity EnrollmentUsePasswordActivity-2, " + e);
        }
    }

    @Override
    public void yesPressed() {
        EnrollmentPasswordActivity.navigateTo(this, enrollmentResult);
        this.finish();
    }

    @Override
    public void noPressed() {
        // This is the same literal that EnrollmentStoreActivity.getPasswordForProfile uses for
        // profiles whose lock_required is FALSE.
        EnrollmentStoreActivity.navigateTo(this, enrollmentResult, "1234567890", false);
        this.finish();
    }
}

/*
 * Asks whether the profile being enrolled should replace one that already exists. The enrollment
 * result travels as JSON in the "profile" extra. onCreate parses it and builds the question from
 * the first profile in its list. The base class's yes and no buttons send that same result either
 * to the screen that deletes existing profiles or to the one that deletes the newly enrolled ones.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.profile.Profile;

import java.util.ArrayList;

public class EnrollmentProfileExistsActivity extends BaseYesNoActivity {
    private static final String EXTRA_PROFILE = "profile";
    private EnrollmentResult enrollmentResult;

    public static void navigateTo(final Activity activity, final EnrollmentResult enrollmentResult) {
        try {
            Intent intent = new Intent(activity, EnrollmentProfileExistsActivity.class);
            intent.putExtra(EXTRA_PROFILE, enrollmentResult.toJson());
            activity.startActivity(intent);
        } catch (Exception e) {
            // Unlike the other navigateTo helpers, a failure here also finishes the calling
            // activity.
            Dialog.showErrorAndFinnish(activity, R.style.MyAlertDialogStyle, "Could not start activity EnrollmentProfileExistsActivity: " + e);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            enrollmentResult = EnrollmentResult.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
            ArrayList<Profile> profiles = enrollmentResult.getProfiles();

            // With an empty profile list, setMessage is never called.
            if (profiles.size() > 0) {
                setMessage(AppString.profileExists(this, profiles.get(0)));
            }
        } catch (Exception  e) {
            // A parse failure shows the error and finishes this screen, so neither button can run
            // with a null result.
            Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, "Could not start activity EnrollmentProfileExistsActivity-2: " + e);
        }
    }

    @Override
    protected void yesPressed() {
        EnrollmentDeleteExistingProfilesActivity.navigateTo(this, enrollmentResult);
        this.finish();
    }

    @Override
    protected void noPressed() {
        EnrollmentDeleteEnrolledProfilesActivity.navigateTo(this, enrollmentResult);
        this.finish();
    }
}

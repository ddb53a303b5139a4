/*
 * Handles a scanned QR code during enrollment by choosing one of two flows. Data that parses as a
 * CommandUrl marked as an assignment command goes to ConnectToAssignmentNavigationHandler with
 * LaunchMode.QR. Everything else goes to EnrollmentActivity as raw text, including data that
 * CommandUrl cannot parse.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;

import com.fenletix.onetouch.enrollment.CommandUrl;
import com.fenletix.onetouch.pki.LaunchMode;

public class EnrollmentScanQRActivity extends BaseScanQRActivity {

    /**
     * When finish is true, the caller is closed as part of the same call.
     */
    public static void navigateTo(final Activity activity, final boolean finish) {
        Intent intent = new Intent(activity, EnrollmentScanQRActivity.class);
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    @Override
    public void dataScanned(final String data) {
        try {
            CommandUrl commandUrl = new CommandUrl(data);
            if (commandUrl.isAssignmentCommand()) {
                startAssign(commandUrl);
                // The return keeps an assignment command from also starting enrollment.
                return;
            }
        } catch (Exception e) {
        }

        startEnrollment(data);
    }

    private void startEnrollment(final String data) {
        EnrollmentActivity.navigateTo(this, data);
        this.finish();
    }

    private void startAssign(final CommandUrl commandUrl) {
        ConnectToAssignmentNavigationHandler navigationHandler = new ConnectToAssignmentNavigationHandler(this);
        navigationHandler.handle(commandUrl, null, LaunchMode.QR);
        this.finish();
    }
}

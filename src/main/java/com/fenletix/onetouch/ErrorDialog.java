/*
 * Shows a generic error dialog for an activity from any thread and keeps the detailed message for
 * a "more info" screen. showErrorDialog posts to the UI thread. OK just finishes the activity.
 * "More info" opens MoreInfoActivity, titled with the app name plus "- log" and showing the stored
 * message, and then finishes the activity too.
 */
package com.fenletix.onetouch;

import android.app.Activity;

import com.fenletix.android.util.Dialog;

class ErrorDialog {
    private final Activity activity;
    private final String message;

    ErrorDialog(final Activity activity, final String message) {
        this.activity = activity;
        this.message = message;
    }

    void showErrorDialog() {
        // Posting to the UI thread lets callers use this from worker threads, since dialogs must
        // be built on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog body is always the fixed error_occured string; message appears only
                // on the more-info screen.
                Dialog.show(activity,
                        R.style.MyAlertDialogStyle,
                        activity.getString(R.string.error),
                        activity.getString(R.string.error_occured),
                        activity.getString(R.string.ok), new Dialog.Listener() {
                            @Override
                            public void buttonPressed() {
                                activity.finish();
                            }
                        },
                        activity.getString(R.string.more_info),
                        new Dialog.Listener() {
                            @Override
                            public void buttonPressed() {
                                MoreInfoActivity.navigateTo(activity, activity.getString(R.string.app_name) +
                                        "- log", message);
                                activity.finish();
                            }
                        });
            }
        });
    }
}

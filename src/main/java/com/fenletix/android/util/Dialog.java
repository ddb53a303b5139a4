package com.fenletix.android.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Modal alert dialogs themed with the given style resource. Must be called on the UI thread. The
 * dialogs cannot be cancelled, so one of the buttons always closes them; a null listener only
 * closes the dialog.
 */
public class Dialog {

    public interface Listener {
        void buttonPressed();
    }

    public static void show(Activity activity, int style, String title, String message, String button) {
        show(activity, style, title, message, button, null);
    }

    public static void show(Activity activity, int style, String title, String message, String button, Listener listener) {
        builder(activity, style, title, message, button, listener).show();
    }

    public static void show(Activity activity, int style, String title, String message,
                            String button1, Listener listener1, String button2, Listener listener2) {
        builder(activity, style, title, message, button1, listener1)
                .setNegativeButton(button2, (dialog, which) -> {
                    if (listener2 != null) {
                        listener2.buttonPressed();
                    }
                })
                .show();
    }

    public static void showError(Activity activity, int style, String message) {
        show(activity, style, "Error", message, activity.getString(android.R.string.ok));
    }

    /**
     * Finishes the activity when OK is pressed.
     */
    public static void showErrorAndFinnish(Activity activity, int style, String message) {
        show(activity, style, "Error", message, activity.getString(android.R.string.ok), activity::finish);
    }

    private static AlertDialog.Builder builder(Activity activity, int style, String title, String message, String button, Listener listener) {
        return new AlertDialog.Builder(activity, style)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, (dialog, which) -> {
                    if (listener != null) {
                        listener.buttonPressed();
                    }
                });
    }
}

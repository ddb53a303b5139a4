package com.fenletix.android.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastHandler {

    /**
     * Safe to call from any thread; the toast is shown on the UI thread.
     */
    public static void show(final Activity activity, final String text) {
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
    }
}

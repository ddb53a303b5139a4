package com.fenletix.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionNumber {

    /**
     * The app's versionName, e.g. "1.2.3".
     */
    public static String get(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}

package com.fenletix.android.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's Settings.Secure.ANDROID_ID. It is used as an encryption factor for stored data.
 */
public class AndroidId {

    private final Context context;

    public AndroidId(Context context) {
        this.context = context;
    }

    public String get() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

package com.fenletix.android.util;

import android.content.Intent;
import android.provider.Browser;

/**
 * Browser.EXTRA_APPLICATION_ID: the application id a browser sets on the intents it launches, and
 * the one it reuses a window for when an intent carries it.
 */
public class ExtraApplicationId {

    public static void addToIntent(Intent intent, String appId) {
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, appId);
    }

    /**
     * Null when the intent carries no application id.
     */
    public static String getFromIntent(Intent intent) {
        return intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
    }
}

package com.fenletix.onetouch.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide user settings, kept in SharedPreferences.
 */
public class GlobalSettings {

    private static final String NAME = "globalsettings";
    private static final String KEY_SHOW_EXPIRED_PROFILES = "show_expired_profiles";

    private final SharedPreferences preferences;

    public GlobalSettings(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Expired profiles are hidden until the user chooses to show them.
     */
    public boolean getShowExpiredProfiles() {
        return preferences.getBoolean(KEY_SHOW_EXPIRED_PROFILES, false);
    }

    public void setShowExpiredProfiles(boolean show) {
        preferences.edit().putBoolean(KEY_SHOW_EXPIRED_PROFILES, show).apply();
    }
}

package com.fenletix.onetouch;

import android.provider.Settings;

import com.fenletix.stubs.device.AndroidKeyStoreProvider;

import java.security.Security;

/**
 * The app as Robolectric hosts it (robolectric.properties names it): the device's key store and
 * Android id, which Robolectric lacks, are in place before the app starts.
 */
public class TestOneTouchApplication extends OneTouchApplication
{
    @Override
    public void onCreate()
    {
        if (Security.getProvider(AndroidKeyStoreProvider.NAME) == null)
        {
            AndroidKeyStoreProvider.install();
        }
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        super.onCreate();
    }
}

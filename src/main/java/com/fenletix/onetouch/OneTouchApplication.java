/*
 * Sets up the app process by initializing Firebase once and installing the fixed HTTP headers used
 * by ConnectionFactoryInstance. The headers carry the locale resource string, plus root-status
 * headers when the device is reported rooted, and are rebuilt whenever the configuration changes.
 */
package com.fenletix.onetouch;

import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.fenletix.commons.util.ArrayUtil;
import com.fenletix.util.TrueFalse;

public class OneTouchApplication extends MultiDexApplication
{
    private static boolean fireBaseInitialized = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        initFireBase();
        updateFixedHTTPHeaders();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // A configuration change can switch the locale resource, so the headers are rebuilt.
        updateFixedHTTPHeaders();
    }

    private void initFireBase()
    {
        try
        {
            if (!fireBaseInitialized)
            {
                FirebaseApp.initializeApp(this);
                // The static flag is set only after a successful call, so a failed initialization
                // is tried again on the next call. The failure itself is only printed.
                fireBaseInitialized = true;
            }
        }
        catch (final Exception e)
        {
            System.out.println("initFirebase failed: " + e);
        }
    }

    private void updateFixedHTTPHeaders()
    {
        // Holds a name-value pair, with "Accept-Language" as the name and the locale string as its
        // value.
        final String[] headers = new String[]{"Accept-Language", getString(R.string.locale)};

        final RootStatus rootedStatus = CurrentRootStatus.get(this);

        // Root headers are appended after the language pair only when rooted is TRUE; otherwise
        // just the language pair is set.
        ConnectionFactoryInstance.setFixedHeaders(rootedStatus.rooted == TrueFalse.TRUE ?
                ArrayUtil.concat(headers, RootStatusUtil.rootStatusToHeaders(rootedStatus)) : headers);
    }
}

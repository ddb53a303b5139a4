/*
 * Builds and launches ACTION_VIEW intents for URLs, and reads data or string extras from incoming
 * intents. The web page launchers normalise the URL and record it, with the chosen browser
 * package, in static fields guarded by one lock. They then pass the intent to a private
 * startActivity that does nothing while test mode is on. A test can therefore turn test mode on,
 * call a launcher, and read back getLastVisitedUrl and getLastApplicationId without any activity
 * starting. Switching the mode on or off clears both records.
 */
package com.fenletix.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

public class IntentHandler {

    /**
     * One lock covers both recorded fields, so a clear resets them together and readers never see
     * half an update.
     */
    private static final Object sync = new Object();
    private static boolean testMode = false;
    private static String lastVisitedUrl = "";
    private static String lastApplicationId = "";

    /**
     * Returns null when the intent is null, when it has no data, and when the data URI string is
     * empty, so callers need only one check.
     */
    public static String getDataFromIntent(Intent intent) {
        if (intent != null) {
            if (intent.getData()!=null) {
                String data = intent.getData().toString();
                if (data.length()>0) return data;
            }
        }
        return null;
    }

    /**
     * Unlike the web page launchers, this neither adds a scheme nor records the URL.
     */
    public static void startUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, intent);
    }

    public static void startWebPage_AppId(Context context, String specifiedUrl, String specifiedAppId) {

        String url = addHttpIfNeeded(specifiedUrl);

        String appId;
        // A null or empty id falls back to a fixed browser package rather than letting the system
        // choose.
        if (specifiedAppId==null || "".equals(specifiedAppId)) {
            // Default to chrome
            appId = "com.android.chrome";
        } else {
            // Use specified browser
            appId = specifiedAppId;
        }

        // Recording happens before the launch, so in test mode the values are still captured even
        // though no activity starts.
        setLastVisitedUrl(url);
        setLastApplicationId(appId);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        ExtraApplicationId.addToIntent(intent, appId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, false);
        startActivity(context, intent);
    }

    public static void startWebPage(Context context, String specifiedUrl) {

        String url = addHttpIfNeeded(specifiedUrl);

        setLastVisitedUrl(url);
        // Resets the id to empty so an earlier browser choice isn't reported for this visit.
        setLastApplicationId("");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, intent);
    }

    private static String addHttpIfNeeded(String url) {
        if (url.toLowerCase().startsWith("http://")) {
            return url;
        } else if (url.toLowerCase().startsWith("https://")) {
            return url;
        } else {
            return "http://" + url;
        }
    }

    public static String getStringExtraFromIntent(Intent intent, String key) {
        if (intent != null) {
            if (intent.hasExtra(key)) {
                return intent.getStringExtra(key);
            }
        }
        return null;
    }

    public static void testModeOn() {
        testMode = true;
        clearLastVisitedUrl();
    }

    public static void testModeOff() {
        clearLastVisitedUrl();
        testMode = false;
    }

    /**
     * Every launch goes through here so test mode can suppress all of them in one place.
     */
    private static void startActivity(Context context, Intent intent) {
        if (!testMode) {
            context.startActivity(intent);
        }
    }

    private static void setLastVisitedUrl(String url) {
        synchronized (sync) {
            IntentHandler.lastVisitedUrl = url;
        }
    }

    private static void setLastApplicationId(String applicationId) {
        synchronized (sync) {
            IntentHandler.lastApplicationId = applicationId;
        }
    }

    private static void clearLastVisitedUrl() {
        synchronized (sync) {
            IntentHandler.lastVisitedUrl = "";
            IntentHandler.lastApplicationId = "";
        }
    }

    public static String getLastVisitedUrl() {
        synchronized (sync) {
            return IntentHandler.lastVisitedUrl;
        }
    }

    public static String getLastApplicationId() {
        synchronized (sync) {
            return IntentHandler.lastApplicationId;
        }
    }
}

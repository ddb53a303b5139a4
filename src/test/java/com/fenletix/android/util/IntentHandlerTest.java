/*
 * Checks which intents IntentHandler starts and what it remembers afterwards, taking each started
 * intent from the shadow activity or application. The handler keeps a static last visited URL and
 * last application id, which the asserts read right after the call that set them. Intents started
 * from the application context must carry FLAG_ACTIVITY_NEW_TASK, which Android needs to start an
 * activity from a non-activity context.
 */
package com.fenletix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import com.fenletix.onetouch.LicensesActivity;
import com.fenletix.onetouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * What the app hands IntentHandler: a licence link to open, an action URL with the browser to use,
 * a push message's URL from the application context, and the intent that started home.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentHandlerTest
{
    @Test
    public void licenceLinkOpensItsPage()
    {
        Activity activity = Robolectric.buildActivity(LicensesActivity.class).setup().get();
        // Clicking the link view runs the handler the way the screen does; the expected URL comes
        // from the same string resource.
        activity.findViewById(R.id.text_view_url_zxing).performClick();

        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(R.string.url_zxing), opened.getDataString());
        assertEquals(activity.getString(R.string.url_zxing), IntentHandler.getLastVisitedUrl());
        // The licence link names no browser, so the remembered application id reads as empty.
        assertEquals("", IntentHandler.getLastApplicationId());
    }

    @Test
    public void actionUrlOpensInTheGivenOrDefaultBrowser()
    {
        Application app = RuntimeEnvironment.getApplication();
        IntentHandler.startWebPage_AppId(app, "www.example.com/act?x=1", null);
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.example.com/act?x=1", opened.getDataString());
        assertEquals("com.android.chrome", ExtraApplicationId.getFromIntent(opened));
        // The default of true makes this fail if the extra is missing, not only if it is true.
        assertFalse(opened.getBooleanExtra(Browser.EXTRA_CREATE_NEW_TAB, true));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An upper-case scheme is kept unchanged, so the handler must see it as already having a
        // scheme and add no prefix.
        IntentHandler.startWebPage_AppId(app, "HTTPS://example.com/a", "org.example.browser");
        opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("HTTPS://example.com/a", opened.getDataString());
        assertEquals("org.example.browser", ExtraApplicationId.getFromIntent(opened));
        // The browser named in the call is also what the handler remembers as the last application
        // id.
        assertEquals("org.example.browser", IntentHandler.getLastApplicationId());
    }

    @Test
    public void pushUrlStartsFromApplicationContext()
    {
        Application app = RuntimeEnvironment.getApplication();
        // A custom-scheme URL passes through untouched.
        IntentHandler.startUrl(app, "phxidpush://example.com/assignment?id=7");
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("phxidpush://example.com/assignment?id=7", opened.getDataString());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        IntentHandler.startWebPage(app, "www.example.com/about");
        opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("http://www.example.com/about", opened.getDataString());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void dataOfTheStartingIntent()
    {
        assertEquals("phxidpush://example.com/x", IntentHandler.getDataFromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("phxidpush://example.com/x"))));
        // Both an intent without data and one with an empty Uri give null, so callers get null
        // rather than an empty string.
        assertNull(IntentHandler.getDataFromIntent(new Intent()));
        assertNull(IntentHandler.getDataFromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(""))));
    }
}

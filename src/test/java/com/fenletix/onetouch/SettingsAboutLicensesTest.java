/*
 * Drives the home screen's navigation drawer to Settings, About and Licenses under Robolectric and
 * checks what each screen shows and starts. drawer opens the drawer from the toolbar, lets its
 * slide finish through settle, picks an item and returns the next started screen; browsed consumes
 * the next started intent and requires it to be a view intent. The settings test enrolls a profile
 * whose certificate lasts one second, so the show-expired switch has a profile to hide and show.
 */
package com.fenletix.onetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.stubs.server.StubServer;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

/**
 * The home screen's drawer items Settings, About and Licenses, as a user opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutLicensesTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the drawer with the toolbar's menu button and picks an item; returns the screen it opens. */
    static Activity drawer(Activity home, int itemId) throws Exception
    {
        // android.R.id.home is the toolbar's navigation button, which opens the drawer; the item
        // is picked only once the slide has settled.
        Shadows.shadowOf(home).clickMenuItem(android.R.id.home);
        settle(home);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        settle(home);
        return Screens.next(5000);
    }

    /** Lets the drawer's slide run to its end: frames drawn while the clock moves on. */
    private static void settle(Activity activity)
    {
        View decor = activity.getWindow().getDecorView();
        // Draws into an off-screen bitmap the size of the decor view so each frame is really drawn
        // while the clock moves.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms move the looper clock 960 ms in all, with a draw after each step.
        for (int i = 0; i < 60; i++)
        {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    /** The next page the app asks a browser to show. */
    private String browsed()
    {
        // Consumes the intent, so each call returns the next started one; the test fails unless
        // its action is ACTION_VIEW.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void showExpiredProfilesSwitchIsKeptAndHonouredByHome() throws Exception
    {
        // The server is needed only for enrollment and is stopped in finally even when enrolling
        // fails.
        StubServer server = new StubServer(0);
        try
        {
            StubServer.EnrollmentRequest request = new StubServer.EnrollmentRequest();
            request.issuer = "Expiring Issuer";
            // A one-second certificate makes the profile expire soon after enrollment.
            request.cert_validity_seconds = 1;
            Enroll.profile(server, request, null);
        }
        finally
        {
            server.stop();
        }
        // Polls up to 5000 ms until no stored profile is valid at the current time.
        assertTrue(Screens.waitFor(() -> ProfileUtil.getValidProfiles(new StorageAndroid(app), System.currentTimeMillis()).isEmpty(), 5000));

        Activity home = Screens.home();
        // By default the expired profile's issuer is not listed on home.
        assertFalse(Screens.texts(home).contains("Expiring Issuer"));
        // Settings opens from the drawer and first reports expired profiles as hidden.
        Activity settings = drawer(home, HomeActivity.ID_SETTINGS);
        assertEquals(GlobalSettingsActivity.class, settings.getClass());
        assertTrue(Screens.texts(settings).contains(app.getString(R.string.expired_profiles_hidden)));

        // Clicks the switch inside the show-expired row; its summary must change from hidden to
        // shown.
        settings.findViewById(R.id.showExpiredProfiles).findViewById(R.id.switcher).performClick();
        assertTrue(Screens.waitFor(() -> Screens.texts(settings).contains(app.getString(R.string.expired_profiles_shown)), 5000));

        // A fresh settings screen still reports them shown, so the choice is stored, and a fresh
        // home now lists the expired profile.
        List<String> again = Screens.texts(Screens.open(new Intent(app, GlobalSettingsActivity.class)));
        assertTrue(again.toString(), again.contains(app.getString(R.string.expired_profiles_shown)));
        List<String> shown = Screens.texts(Screens.home());
        assertTrue(shown.toString(), shown.contains("Expiring Issuer"));
    }

    @Test
    public void aboutShowsNameVersionAndWebsiteAndSevenTapsOpenTheDeveloperScreen() throws Exception
    {
        Activity about = drawer(Screens.home(), HomeActivity.ID_ABOUT);
        assertEquals(AboutActivity.class, about.getClass());
        // Title and about text both use the name Security, substituted into the about text for its
        // %1 placeholder.
        assertEquals("About Security", about.getTitle().toString());
        List<String> texts = Screens.texts(about);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.about_text).replace("%1", "Security")));
        assertTrue(texts.toString(), texts.contains("https://www.example.com"));
        assertTrue(texts.toString(), texts.contains("v4.9.7"));

        // Tapping the website line starts a view intent for that address.
        about.findViewById(R.id.text_view_about_url).performClick();
        assertEquals("https://www.example.com", browsed());

        TextView version = about.findViewById(R.id.text_view_version);
        // Six taps on the version line start nothing; only the seventh opens the developer screen.
        for (int i = 0; i < 6; i++)
        {
            version.performClick();
        }
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        version.performClick();
        assertEquals(DeveloperActivity.class, Screens.next(5000).getClass());
    }

    @Test
    public void eachLicenseOpensItsPage() throws Exception
    {
        Activity licenses = drawer(Screens.home(), HomeActivity.ID_LICENSES);
        assertEquals(LicensesActivity.class, licenses.getClass());
        // Each license line starts a view intent for the URL kept in its own string resource;
        // browsed consumes each in turn.
        licenses.findViewById(R.id.text_view_url_zxing).performClick();
        assertEquals(app.getString(R.string.url_zxing), browsed());
        licenses.findViewById(R.id.text_view_url_barcodescanner).performClick();
        assertEquals(app.getString(R.string.url_barcodescanner), browsed());
    }
}

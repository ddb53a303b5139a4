/*
 * Drives rows of the developer screen under Robolectric and checks what each changes: the app's
 * storage, the push token, or the screen or dialog it opens. Tests that need an installed profile
 * call developerWithProfile, which creates a StubServer, enrolls through the app's own screens and
 * keeps the server in a field so tearDown can stop it. The remaining tests open the screen without
 * a server. Rows answer asynchronously, so every result is awaited with Screens.next,
 * Screens.waitFor or the dialog helper, each bounded at 5 s.
 */
package com.fenletix.onetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenletix.commons.crypto.Certificate;
import com.fenletix.onetouch.profile.AllowQuickMode;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfilePush;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.stubs.server.StubServer;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The hidden developer screen (seven taps on the version in About), each of its rows as a
 * developer uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreenTest
{
    /**
     * The long literal makes the whole product long: 365 * 24 * 3600 * 1000 = 31,536,000,000,
     * which would overflow int.
     */
    private static final long YEAR = 365L * 24 * 3600 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests set fields such as push or oath on it before developerWithProfile hands it to the
     * server.
     */
    private final StubServer.EnrollmentRequest request = new StubServer.EnrollmentRequest();
    /**
     * Stays null unless developerWithProfile ran, which is why tearDown checks it before stopping.
     */
    private StubServer server;

    @After
    public void tearDown()
    {
        if (server != null)
        {
            server.stop();
        }
    }

    /** A profile installed through the app's enrollment screens; returns the developer screen. */
    private Activity developerWithProfile() throws Exception
    {
        server = new StubServer(0);
        // A null pin installs the profile without choosing a lock.
        Enroll.profile(server, request, null);
        return developer();
    }

    private Activity developer() throws Exception
    {
        return Screens.open(new Intent(app, DeveloperActivity.class));
    }

    /** Taps the button of a row; rows answer a quarter second later. */
    private static void tap(Activity screen, int row)
    {
        // The button is looked up inside the row's layout, so the same button id can serve every
        // row. The click only starts the row's work, so callers wait for its result afterwards.
        screen.findViewById(row).findViewById(R.id.button).performClick();
    }

    /** The dialog that opens within 5 s, with the given message. */
    private static AlertDialog dialog(String message) throws Exception
    {
        // The latest dialog is polled rather than read once because it appears only after the
        // row's delayed answer. A failed wait fails the test.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /**
     * Collects the view itself and then its descendants, depth first with the parent before its
     * children. A view that is not a ViewGroup contributes at most itself, because the loop
     * condition fails at once.
     */
    private static <T extends View> List<T> views(View view, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view))
        {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** The device's push token, as the app's next push registration gets it. */
    private static String registeredToken()
    {
        // Compared with the token stored in the push profile, and polled after the clear row until
        // it differs from that stored token.
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    private String infoText(Activity info)
    {
        // Confirms that the row opened the info screen before its text view is read.
        assertEquals(MoreInfoActivity.class, info.getClass());
        return ((TextView) info.findViewById(R.id.more_info_text)).getText().toString();
    }

    @Test
    public void exampleAssignmentsAreShownInTurnAndCloseOnAnswer() throws Exception
    {
        Activity developer = developer();
        List<String> texts = new ArrayList<>();
        int editTexts = 0;
        String html = null;
        boolean image = false;
        int radiosOn = 0;
        // The three taps show three example assignments in turn. The counters and the collected
        // texts sum over all three screens, so the assertions below describe the set, not any
        // single screen.
        for (int i = 0; i < 3; i++)
        {
            tap(developer, R.id.example_assignment);
            Activity shown = Screens.next(5000);
            assertEquals(DeveloperAssignmentActivity.class, shown.getClass());
            // The example must open as a screen, with no dialog.
            assertNull(ShadowDialog.getLatestDialog());
            texts.addAll(Screens.texts(shown));
            View window = shown.findViewById(R.id.assignment_window);
            editTexts += views(window, EditText.class).size();
            for (WebView webView : views(window, WebView.class))
            {
                // Only the last WebView's loaded data is kept, so the HTML assertion expects a
                // single such body across the three examples.
                html = Shadows.shadowOf(webView).getLastLoadData().data;
            }
            for (ImageView imageView : views(window, ImageView.class))
            {
                // |= keeps the flag true once any image holds a bitmap drawable.
                image |= imageView.getDrawable() instanceof BitmapDrawable;
                // Counts images drawn from the checked radio resource. Exactly one is expected
                // over all three examples.
                radiosOn += Shadows.shadowOf(imageView.getDrawable()).getCreatedFromResId() == R.drawable.ic_radio_button_checked_black_24dp ? 1 : 0;
            }
            // The first button answers the assignment, and the answer must finish the screen
            // before the next tap.
            views(window, Button.class).get(0).performClick();
            assertTrue(shown.isFinishing());
        }
        for (String text : new String[] {"Sign in to example.com?", "Confirm", "Reject", "I accept the terms", "One day", "One week",
                "Approve the new device?", "Approve", "Deny"})
        {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        assertEquals(2, editTexts);
        assertEquals("<b>Payment</b> of 100 EUR", html);
        assertTrue(image);
        assertEquals(1, radiosOn);
    }

    @Test
    public void testAssignmentIsLoadedFromAPickedFile() throws Exception
    {
        Activity developer = developer();
        // The row starts an activity for result. The picker intent wraps the real pick request in
        // EXTRA_INTENT, which must be a GET_CONTENT request.
        tap(developer, R.id.test_assignment);
        ShadowActivity shadow = Shadows.shadowOf(developer);
        assertTrue(Screens.waitFor(() -> shadow.peekNextStartedActivityForResult() != null, 5000));
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File file = new File(app.getCacheDir(), "assignment.json");
        // A minimal pending assignment with one label and one button is written to a file in the
        // cache directory.
        Files.writeString(file.toPath(), "{\"id\":\"file-1\",\"status\":\"pending\",\"form\":{\"controls\":["
                + "{\"type\":\"label\",\"id\":\"l\",\"value\":\"Loaded from a file\"},"
                + "{\"type\":\"button\",\"id\":\"ok\",\"value\":\"OK\",\"action\":\"CONFIRM\"}]}}");
        // Hands the file's uri back as the picker's OK result, and the developer screen is
        // expected to load and show the assignment from it.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Activity shown = Screens.next(5000);
        assertEquals(DeveloperAssignmentActivity.class, shown.getClass());
        assertTrue(Screens.texts(shown).toString(), Screens.texts(shown).contains("Loaded from a file"));
    }

    @Test
    public void pushTokensAreShownAndCleared() throws Exception
    {
        // Push is requested so that enrollment stores a push profile carrying the device token.
        request.push = true;
        Activity developer = developerWithProfile();
        ProfilePush push = new StorageAndroid(app).getProfilesPush().get(0);
        // The stored token equals the device's current one, so a later change shows that clearing
        // took effect.
        assertEquals(registeredToken(), push.token);

        tap(developer, R.id.display_push_token);
        // Each push profile is written as three lines followed by a blank line. With one profile,
        // that is the whole text.
        assertEquals("SenderID: " + push.sender_id + "\nToken: " + push.token + "\nUrl: " + push.url + "\n\n", infoText(Screens.next(5000)));

        tap(developer, R.id.clear_push_token);
        dialog("Delete push tokens?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing leads to a different token being issued, and the next assertion requires it to
        // be non-empty rather than absent.
        assertTrue(Screens.waitFor(() -> !registeredToken().equals(push.token), 5000));
        assertFalse(registeredToken().isEmpty());
    }

    @Test
    public void quickModeIsMadeOptional() throws Exception
    {
        Activity developer = developerWithProfile();
        // A default enrollment stores quick mode as FALSE. Storage is read again after the dialog,
        // so the OPTIONAL value comes from what the row saved.
        assertEquals(AllowQuickMode.FALSE, new StorageAndroid(app).getProfilesPKI().get(0).lock.allow_quick_mode);
        tap(developer, R.id.quick_mode);
        dialog("Quick mode set to optional").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AllowQuickMode.OPTIONAL, new StorageAndroid(app).getProfilesPKI().get(0).lock.allow_quick_mode);
    }

    @Test
    public void certificatesAreExpiredAndActivated() throws Exception
    {
        Activity developer = developerWithProfile();
        StorageAndroid storage = new StorageAndroid(app);
        ProfilePKI profile = storage.getProfilesPKI().get(0);
        // The subject is taken beforehand so the test can show that expiring keeps the same
        // certificate identity.
        String subject = new Certificate(storage.getPKIDataForAuthentication(profile).certificate).getSubjectCN();

        tap(developer, R.id.certificates);
        Activity certificates = Screens.next(5000);
        assertEquals(DeveloperCertificateActivity.class, certificates.getClass());
        tap(certificates, R.id.expire_certificates);
        // The certificate screen finishes itself once its action is done.
        assertTrue(Screens.waitFor(certificates::isFinishing, 5000));
        assertTrue(storage.getPKIDataForAuthentication(profile).hasExpired(System.currentTimeMillis()));
        assertEquals(subject, new Certificate(storage.getPKIDataForAuthentication(profile).certificate).getSubjectCN());

        tap(developer, R.id.certificates);
        Activity activate = Screens.next(5000);
        tap(activate, R.id.activate_certificates);
        assertTrue(Screens.waitFor(activate::isFinishing, 5000));
        // After activation, the certificate is still valid a year from now, not just at this
        // moment.
        assertFalse(storage.getPKIDataForAuthentication(profile).hasExpired(System.currentTimeMillis() + YEAR));
    }

    @Test
    public void storageDetailsAreShown() throws Exception
    {
        // A TOTP token gives the storage report one OATH profile alongside the PKI one.
        request.oath = "totp";
        Activity developer = developerWithProfile();
        tap(developer, R.id.storage);
        Activity info = Screens.next(5000);
        String text = infoText(info);
        for (String line : new String[] {"OATH profiles: 1", "Key version: 4", "PKI profiles: 1", "Profile: Example",
                "Key version Sign: version4hw", "Key version Auth: version4hw"})
        {
            // Each line is matched with its newline, so "PKI profiles: 1" cannot pass on a longer
            // line such as "PKI profiles: 12".
            assertTrue(line + " in " + text, text.contains(line + "\n"));
        }
        // Clicking this menu item must start a chooser whose wrapped share intent has the subject
        // "Storage".
        Shadows.shadowOf(info).clickMenuItem(123);
        Intent share = Shadows.shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Storage", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}

/*
 * Each test enrolls one profile against its own StubServer and then changes it as its user would.
 * Usually this starts from the profile screen reached through the home card's settings action.
 * Each change is checked in StorageAndroid and, where the server takes part, in the StubServer.
 * row presses part of a settings row and returns the screen it opens. done checks a success
 * screen, continues, and reopens the profile screen from its original intent, so later steps see
 * the changed state. Stored values are read afresh through profile() after each step.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenletix.commons.crypto.Certificate;
import com.fenletix.commons.util.DateString;
import com.fenletix.onetouch.profile.AllowQuickMode;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.stubs.server.StubServer;
import com.fenletix.util.TrueFalseOptional;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Managing an installed profile as its user does: the profile screen opened from the card's
 * settings, too many wrong PINs, and a profile whose certificate has run out.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageProfileTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final StorageAndroid storage = new StorageAndroid(app);
    /**
     * Created in the constructor; JUnit makes one instance per test, so each test gets its own
     * server, which tearDown stops.
     */
    private final StubServer server;

    public ManageProfileTest() throws Exception
    {
        server = new StubServer(0);
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    private Activity settings() throws Exception
    {
        // The card's action is found by the account name together with the action's label.
        Enroll.tap(Screens.home(), ViewId.actionButton("user", app.getString(R.string.settings)));
        Activity profile = Screens.next(5000);
        assertEquals(ProfileActivity.class, profile.getClass());
        return profile;
    }

    /** Flips a row's switch, or presses the row, and returns the screen it opens. */
    private static Activity row(Activity screen, int row, int part) throws Exception
    {
        // The lookup starts at the row, so rows can share switcher and button ids.
        screen.findViewById(row).findViewById(part).performClick();
        return Screens.next(5000);
    }

    /** Checks the success screen's message and continues; the profile screen is then shown afresh. */
    private static Activity done(Activity screen, Activity profile, String message) throws Exception
    {
        assertEquals(BaseSuccessActivity.class, screen.getClass());
        assertEquals(message, ((TextView) screen.findViewById(R.id.message_text_view)).getText().toString());
        Enroll.tap(screen, R.id.center_button);
        // Reopening with the intent the profile screen was first started with gives a screen built
        // from the changed state.
        return Screens.open(profile.getIntent());
    }

    private ProfilePKI profile()
    {
        // Each test holds a single PKI profile at the points where it calls this.
        return storage.getProfilesPKI().get(0);
    }

    @Test
    public void pinIsTurnedOnChangedAndOff() throws Exception
    {
        // Without a lock, the profile screen reports the PIN as disabled.
        Enroll.profile(server, new StubServer.EnrollmentRequest(), null);
        Activity profile = settings();
        assertTrue(Screens.texts(profile).containsAll(List.of("user", "Example", app.getString(R.string.pin_is_disabled))));

        Activity add = row(profile, R.id.enablePassword, R.id.switcher);
        assertEquals(ProfileAddPINActivity.class, add.getClass());
        Enroll.enter(add, "1357");
        Enroll.enter(add, "1357");
        // The expected message comes from AppString for the stored profile's lock, so it follows
        // whatever the lock says about PIN or password.
        profile = done(Screens.next(5000), profile, AppString.passwordAdded(app, profile().lock));
        assertTrue(storage.isPasswordCorrect(profile(), "1357"));
        assertTrue(Screens.texts(profile).contains(app.getString(R.string.pin_is_enabled)));

        Activity change = row(profile, R.id.changePassword, R.id.button);
        assertEquals(ProfileChangePINActivity.class, change.getClass());
        TextView title = change.findViewById(R.id.title_text);
        Enroll.enter(change, "0000");
        assertEquals(app.getString(R.string.incorrect_pin), title.getText().toString());
        // One wrong current PIN leaves four attempts. The title and a toast both report it.
        assertEquals("Incorrect. 4 attempts left.", ShadowToast.getTextOfLatestToast());
        Enroll.enter(change, "1357");
        Enroll.enter(change, "12");
        Enroll.enter(change, "12");
        assertEquals(app.getString(R.string.pin_dont_meet_requirements), title.getText().toString());
        // A new PIN that breaks the rule is refused and no screen opens. The next entries start
        // again from the current PIN.
        assertNull(Screens.next(100));
        Enroll.enter(change, "1357");
        Enroll.enter(change, "2468");
        Enroll.enter(change, "2468");
        profile = done(Screens.next(5000), profile, AppString.passwordChanged(app, profile().lock));
        assertTrue(storage.isPasswordCorrect(profile(), "2468"));
        // A successful change resets the wrong-attempt count from the earlier mistake to zero.
        assertEquals(0, profile().incorrect_attempts_count);

        // With a PIN set, the same switch opens the removal screen, which asks for the current PIN
        // once.
        Activity remove = row(profile, R.id.enablePassword, R.id.switcher);
        assertEquals(ProfileRemovePINActivity.class, remove.getClass());
        Enroll.enter(remove, "2468");
        profile = done(Screens.next(5000), profile, AppString.passwordRemoved(app, profile().lock));
        assertFalse(storage.isPasswordProtected(profile()));
        assertTrue(Screens.texts(profile).contains(app.getString(R.string.pin_is_disabled)));
    }

    @Test
    public void fingerprintAndQuickModeAreTurnedOnAndOff() throws Exception
    {
        // The sensor must be ready before the fingerprint row is used.
        ShadowFingerprintManager sensor = Enroll.fingerprintSensor();
        StubServer.EnrollmentRequest request = new StubServer.EnrollmentRequest();
        request.lock.lock_required = TrueFalseOptional.TRUE;
        // Quick mode has to be optional for its row to be switched on.
        request.lock.allow_quick_mode = AllowQuickMode.OPTIONAL;
        String id = Enroll.profile(server, request, "2468");
        Activity profile = settings();

        Activity pin = row(profile, R.id.fingerprint, R.id.switcher);
        assertEquals(ProfileEnableFingerprintPINActivity.class, pin.getClass());
        Enroll.enter(pin, "2468");
        Activity scan = Screens.next(5000);
        assertEquals(ProfileEnableFingerprintActivity.class, scan.getClass());
        Enroll.fingerprint(scan, sensor);
        profile = done(Screens.next(5000), profile, app.getString(R.string.fingerprint_enabled));
        // The fingerprint unlock stores the PIN itself.
        assertEquals("2468", storage.getFingerprintPassword(profile()));
        // Turning fingerprint off asks for no PIN: the switch goes straight to the success screen.
        profile = done(row(profile, R.id.fingerprint, R.id.switcher), profile, app.getString(R.string.fingerprint_disabled));
        assertFalse(storage.hasFingerprintPassword(profile()));

        pin = row(profile, R.id.quick_mode, R.id.switcher);
        assertEquals(ProfileEnableQuickModePINActivity.class, pin.getClass());
        Enroll.enter(pin, "2468");
        // Quick mode asks for the PIN and then shows its own enabling screen before success.
        assertEquals(ProfileEnableQuickModeActivity.class, Screens.next(5000).getClass());
        profile = done(Screens.next(5000), profile, app.getString(R.string.quick_mode_enabled));
        assertEquals("2468", storage.getQuickModePassword(profile()));
        // Enabling and disabling are also reported to the server, whose record follows each
        // change.
        assertTrue(server.getProfile(id).quick_mode);
        assertEquals(ProfileDisableQuickModeActivity.class, row(profile, R.id.quick_mode, R.id.switcher).getClass());
        done(Screens.next(5000), profile, app.getString(R.string.quick_mode_disabled));
        assertFalse(storage.hasQuickModePassword(profile()));
        assertFalse(server.getProfile(id).quick_mode);

        // The server queues a request to turn quick mode back on. Opening home is followed by a
        // wait for the server to record it as on.
        server.queueEnableQuickMode(id, true);
        Screens.home();
        assertTrue(Screens.waitFor(() -> server.getProfile(id).quick_mode, 5000));
    }

    @Test
    public void certificateIsShownAndProfileDeletedAfterTheQuestion() throws Exception
    {
        String id = Enroll.profile(server, new StubServer.EnrollmentRequest(), null);
        // The server's copy of the certificate supplies the dates the screen must show.
        Certificate certificate = new Certificate(server.getProfile(id).auth_certificate);
        Activity profile = settings();

        List<String> shown = Screens.texts(row(profile, R.id.certificate, R.id.button));
        // Dates are expected in DateString's format of the certificate's not-before and not-after
        // times.
        assertTrue(shown.toString(), shown.containsAll(List.of(app.getString(R.string.issuer), "Stub Authentication CA",
                app.getString(R.string.subject), "user", app.getString(R.string.issue_date), new DateString(certificate.getNotBeforeMillis()).toString(),
                app.getString(R.string.expire_date), new DateString(certificate.getNotAfterMillis()).toString())));

        Shadows.shadowOf(profile).clickMenuItem(ProfileActivity.ID_DELETE);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete question names the profile's issuer.
        assertTrue(Screens.texts(question.getWindow().getDecorView()).toString().contains("Example"));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ProfileDeleteActivity.class, Screens.next(5000).getClass());
        Activity deleted = Screens.next(5000);
        assertEquals(app.getString(R.string.profile_deleted), ((TextView) deleted.findViewById(R.id.message_text_view)).getText().toString());
        Enroll.tap(deleted, R.id.center_button);
        assertTrue(storage.getProfilesPKI().isEmpty());
        assertFalse(Screens.texts(Screens.home()).contains("Example"));
        // Removal on the server completes after the local delete, so it is polled.
        assertTrue(Screens.waitFor(() -> server.getProfile(id) == null, 5000));
    }

    @Test
    public void tooManyWrongPinsEraseTheProfile() throws Exception
    {
        StubServer.EnrollmentRequest request = new StubServer.EnrollmentRequest();
        request.lock.lock_required = TrueFalseOptional.TRUE;
        // The lock allows three wrong PINs. It is given as a string.
        request.lock.incorrect_attempts = "3";
        request.oath = "totp";
        String id = Enroll.profile(server, request, "2468");
        // Opening the one-time password asks for the PIN, where the wrong entries are made.
        Enroll.tap(Screens.home(), ViewId.actionButton("user", app.getString(R.string.one_time_password)));
        Activity pin = Screens.next(5000);
        assertEquals(OTPPasswordActivity.class, pin.getClass());

        Enroll.enter(pin, "1111");
        assertEquals("Incorrect. 2 attempts left.", ShadowToast.getTextOfLatestToast());
        Enroll.enter(pin, "1111");
        // Each wrong PIN lowers the count: 3 - 1 = 2, then 1, which uses the singular "attempt".
        assertEquals("Incorrect. 1 attempt left.", ShadowToast.getTextOfLatestToast());
        Enroll.enter(pin, "1111");
        // The third wrong PIN leaves none, and the profile is erased without a question.
        assertEquals(DeleteProfileIncorrectAttemptsActivity.class, Screens.next(5000).getClass());
        Activity erased = Screens.next(5000);
        assertEquals(app.getString(R.string.profile_deleted_incorrect_attempts), ((TextView) erased.findViewById(R.id.message_text_view)).getText().toString());
        Enroll.tap(erased, R.id.center_button);
        Activity home = Screens.next(5000);
        assertEquals(HomeActivity.class, home.getClass());
        assertFalse(Screens.texts(home).contains("Example"));
        // Erasing removes both the PKI profile and its OATH token.
        assertTrue(storage.getProfilesPKI().isEmpty() && storage.getProfilesOATH().isEmpty());
        assertTrue(Screens.waitFor(() -> server.getProfile(id) == null, 5000));
    }

    @Test
    public void expiredProfileShowsAsExpiredAndIsRemovedBeforeTheNextEnrollment() throws Exception
    {
        StubServer.EnrollmentRequest request = new StubServer.EnrollmentRequest();
        // A one-second certificate expires well within the 5 s wait.
        request.cert_validity_seconds = 1;
        String expired = Enroll.profile(server, request, null);
        assertTrue(Screens.waitFor(() -> storage.getPKIDataForAuthentication(profile()).hasExpired(System.currentTimeMillis()), 5000));
        Activity settings = Screens.open(new Intent(app, GlobalSettingsActivity.class));
        // The switch is flipped so that home lists expired profiles too.
        settings.findViewById(R.id.showExpiredProfiles).findViewById(R.id.switcher).performClick();
        assertTrue(Screens.waitFor(() -> Screens.texts(settings).contains(app.getString(R.string.expired_profiles_shown)), 5000));

        Activity home = Screens.home();
        assertTrue(Screens.waitFor(() -> Screens.texts(home).containsAll(List.of("Example", app.getString(R.string.expired))), 5000));

        // The next enrollment first removes the expired profile, both from the server and from
        // storage, which then holds only the new one.
        String next = Enroll.profile(server, new StubServer.EnrollmentRequest(), null);
        assertTrue(Screens.waitFor(() -> server.getProfile(expired) == null, 5000));
        assertEquals(next, profile().id);
        assertEquals(1, storage.getProfilesPKI().size());
    }
}

/*
 * Checks one-time passwords through the app's screens under Robolectric: a TOTP card whose code
 * turns over every two seconds, a locked profile whose code screen opens after a fingerprint or a
 * PIN and then copies its code and closes itself, and an HOTP profile whose code survives
 * recreation and moves on when reopened. Expected codes come from local OATH tokens formatted with
 * PrintOTP.nice, so each check holds only while the local token and the app agree on secret, step
 * and counter.
 */
package com.fenletix.onetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.widget.TextView;

import com.fenletix.commons.oath.HOTPToken;
import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.oath.TOTPToken;
import com.fenletix.onetouch.oath.PrintOTP;
import com.fenletix.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.List;

/**
 * One-time passwords as a new user meets them: the live code on a card, the code screen of a
 * locked profile, and a counter-based code. Expected codes come from the token itself (the app
 * reads the system clock directly).
 */
@RunWith(RobolectricTestRunner.class)
public class OneTimePasswordTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server;

    public OneTimePasswordTest() throws Exception
    {
        // JUnit makes a new instance for each test, so each test gets its own server, which
        // tearDown stops afterwards.
        server = new StubServer(0);
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /** The card's one-time password button (the padlock one where the code is not shown on the card). */
    private Activity openCode(String username) throws Exception
    {
        // Taps the action button keyed by username and the one-time-password label on a freshly
        // opened home screen; for a locked profile this opens the fingerprint screen, otherwise
        // the code screen itself.
        Enroll.tap(Screens.home(), ViewId.actionButton(username, app.getString(R.string.one_time_password)));
        return Screens.next(5000);
    }

    private static String code(Activity otp)
    {
        return ((TextView) otp.findViewById(R.id.text_view_otp)).getText().toString();
    }

    /** The code a TOTP token gives now, as shown; either step's code when the step changes meanwhile. */
    private static boolean isCurrent(String shown, OATHToken token)
    {
        // Two codes are computed one after the other; if the time step changes between them, the
        // shown code may equal either, and contains accepts both.
        return List.of(new PrintOTP(token.createOTP()).nice(), new PrintOTP(token.createOTP()).nice()).contains(shown);
    }

    @Test
    public void timeBasedCodeOnTheCardFollowsTheTimeStep() throws Exception
    {
        // Enrolls from an otpauth link with a two-second period, then presses the center button of
        // the screen the link leads to.
        Enroll.tap(Enroll.follow(Screens.open(Enroll.view("otpauth://totp/Example:bob?secret=JBFHX9CSUMMI2IFV&period=2")), null, null), R.id.center_button);
        // The assertions below pass only if this local token yields the same codes as the enrolled
        // one: 6 digits, 2-second step.
        TOTPToken token = new TOTPToken("1", "48656c6c6f21deadbeef", 0L, 2, 6);

        TextView card = Screens.home().findViewById(R.id.otp_layout).findViewById(R.id.button_title);
        // Waits up to 3000 ms, longer than one 2-second step, for the card to show the current
        // code; the failure message shows what it did show.
        assertTrue(card.getText().toString(), Screens.waitFor(() -> card.getText().toString().equals(new PrintOTP(token.createOTP()).nice()), 3000));
        String first = card.getText().toString();
        // Then up to 5000 ms, at least two steps, for a code that differs from the first and is
        // again current, so the card must have refreshed.
        assertTrue(Screens.waitFor(() -> !card.getText().toString().equals(first)
                && card.getText().toString().equals(new PrintOTP(token.createOTP()).nice()), 5000));
    }

    @Test
    public void lockedCodeOpensWithFingerprintOrPinIsCopiedAndClosesByItself() throws Exception
    {
        ShadowFingerprintManager sensor = Enroll.fingerprintSensor();
        StubServer.EnrollmentRequest request = new StubServer.EnrollmentRequest();
        request.oath = "totp";
        // Enrolls a TOTP profile locked by fingerprint with PIN 2468; the spec the server returns
        // builds the local token.
        StubServer.Enrollment enrollment = Enroll.withFingerprint(server, request, "2468", sensor);
        OATHToken token = OATHToken.parse(enrollment.oath_spec);

        Activity finger = openCode("user");
        assertEquals(OTPFingerprintActivity.class, finger.getClass());
        Enroll.fingerprint(finger, sensor);
        Activity otp = Screens.next(5000);
        assertEquals(OTPActivity.class, otp.getClass());
        assertTrue(code(otp), isCurrent(code(otp), token));
        // The copy menu item puts the code on the clipboard without the spaces of its shown form,
        // and a dialog confirms the copy.
        Shadows.shadowOf(otp).clickMenuItem(OTPActivity.ID_COPY);
        String copied = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(code(otp).replace(" ", ""), copied);
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.copied_message)));
        // Closes the code screen so the second path starts again from the home screen.
        otp.finish();

        Activity usePin = openCode("user");
        // The fingerprint screen's center button switches to PIN entry.
        Enroll.tap(usePin, R.id.center_button);
        Activity password = Screens.next(5000);
        assertEquals(OTPPasswordActivity.class, password.getClass());
        Enroll.enter(password, "2468");
        Activity shown = Screens.next(5000);
        assertTrue(code(shown), isCurrent(code(shown), token));

        // The screen finishes itself after HIDE_OTP_TIMEOUT_IN_SECONDS; the wait adds 5000 ms of
        // margin, so a 60-second timeout allows up to 65000 ms.
        assertTrue(Screens.waitFor(shown::isFinishing, OTPActivity.HIDE_OTP_TIMEOUT_IN_SECONDS * 1000L + 5000));
    }

    @Test
    public void counterBasedCodeMovesOnAndKeepsItsCounter() throws Exception
    {
        StubServer.EnrollmentRequest request = new StubServer.EnrollmentRequest();
        request.oath = "hotp";
        // Enrolled on the server and followed through its link with no lock, so the button opens
        // the code screen directly.
        StubServer.Enrollment enrollment = server.newEnrollment(request);
        Enroll.tap(Enroll.follow(Screens.open(Enroll.view(enrollment.link)), null, null), R.id.center_button);
        HOTPToken token = HOTPToken.parse(enrollment.oath_spec);
        // First code of the local token; the test expects its next createOTP call, at the end, to
        // give the code of the following counter value.
        String first = new PrintOTP(token.createOTP()).nice();

        Enroll.tap(Screens.home(), ViewId.actionButton("user", app.getString(R.string.one_time_password)));
        // Builds the started code screen through a controller so it can be recreated; the
        // recreated screen must show the same code, so recreation does not advance the counter.
        ActivityController<OTPActivity> otp = Robolectric.buildActivity(OTPActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(first, code(otp.get()));
        otp.recreate();
        assertEquals(first, code(otp.get()));
        // After this full teardown, opening the code again must give the next counter's code.
        otp.pause().stop().destroy();

        assertEquals(new PrintOTP(token.createOTP()).nice(), code(openCode("user")));
    }
}

/*
 * Each test installs a profile, or fails to, through the app's screens with the Enroll helpers. It
 * then checks the outcome where it lands: the screens shown, StorageAndroid, and the StubServer's
 * record of the profile. setUp gives every test its own new server, and tearDown stops it. The
 * flows covered are a scanned QR code, a link from another app, OTP tokens typed by hand or opened
 * as otpauth links, a second profile from the same issuer, and links that fail.
 */
package com.fenletix.onetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.oath.TOTPToken;
import com.fenletix.commons.util.URLCoder;
import com.fenletix.onetouch.oath.PrintOTP;
import com.fenletix.onetouch.profile.AllowFingerprintScanner;
import com.fenletix.onetouch.profile.LockType;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.stubs.server.StubServer;
import com.fenletix.util.TrueFalseOptional;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Installing profiles as a new user does, through the app's screens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest
{
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        server = new StubServer(0);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    @Test
    public void scanQRCodeFromInstallButton() throws Exception
    {
        StubServer.EnrollmentRequest request = new StubServer.EnrollmentRequest();
        // Push and TOTP are both requested so the test can check the server's push id and an OTP
        // code on the home card.
        request.push = true;
        request.oath = "totp";
        StubServer.Enrollment enrollment = server.newEnrollment(request);
        Enroll.tap(Screens.home(), R.id.button_install);
        Activity select = Screens.next(5000);
        assertEquals(EnrollmentSelectMethodActivity.class, select.getClass());
        // The camera permission is granted before the select screen's button is pressed, so the
        // scan screen can open.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Enroll.tap(select, R.id.center_button);
        Activity scan = Screens.next(5000);
        assertEquals(EnrollmentScanQRActivity.class, scan.getClass());
        ZXingScannerView scanner = scan.findViewById(R.id.zxing_scanner_view);
        // The scanner's private result handler is read by reflection and given a QR result holding
        // the enrollment link, as a camera decode would.
        ZXingScannerView.ResultHandler handler = ReflectionHelpers.getField(scanner, "mResultHandler");
        handler.handleResult(new Result(enrollment.link, null, null, BarcodeFormat.QR_CODE));

        // follow confirms the enrollment and goes through the lock screens with no PIN, then
        // returns the success screen.
        Activity done = Enroll.follow(Screens.next(5000), null, null);
        assertEquals(BaseSuccessActivity.class, done.getClass());
        assertTrue(Screens.texts(done).toString(), Screens.texts(done).contains(app.getString(R.string.profile_installed)));
        Enroll.tap(done, R.id.center_button);
        assertTrue(done.isFinishing());
        assertNotNull(server.getProfile(enrollment.profile_id).push_id);
        OATHToken token = OATHToken.parse(enrollment.oath_spec);
        String code = token.createOTP();
        List<String> texts = Screens.texts(Screens.home());
        assertTrue(texts.toString(), texts.containsAll(List.of("Example", "user")));
        // The code computed before reading home and one computed after are both accepted, so a
        // time step that rolls over in between does not fail the test.
        assertTrue(texts.toString(), texts.contains(new PrintOTP(code).nice()) || texts.contains(new PrintOTP(token.createOTP()).nice()));
    }

    @Test
    public void linkFromAnotherAppWithPasswordLock() throws Exception
    {
        StubServer.EnrollmentRequest request = new StubServer.EnrollmentRequest();
        request.username = "alice";
        request.lock.lock_required = TrueFalseOptional.TRUE;
        request.lock.lock_type = LockType.PASSWORD;
        // The lock accepts six or more characters of any kind, and "secret-word" has 11, so
        // Enroll.profile's double entry passes.
        request.lock.lock_expression = ".{6,}";
        String id = Enroll.profile(server, request, "secret-word");

        ProfilePKI profile = new StorageAndroid(app).getProfilesPKI().get(0);
        assertEquals(id, profile.id);
        assertTrue(new StorageAndroid(app).isPasswordProtected(profile));
        assertTrue(Screens.texts(Screens.home()).contains("alice"));
    }

    @Test
    public void pinRepeatAndRuleCheckedThenFingerprintSetUp() throws Exception
    {
        // The sensor must exist and have a finger enrolled before enrollment, or the fingerprint
        // offer would not appear.
        ShadowFingerprintManager sensor = Enroll.fingerprintSensor();
        StubServer.EnrollmentRequest request = new StubServer.EnrollmentRequest();
        request.lock.lock_required = TrueFalseOptional.TRUE;
        request.lock.allow_fingerprint_scanner = AllowFingerprintScanner.TRUE_PROMPT;
        Screens.open(Enroll.view(server.newEnrollment(request).link));
        Enroll.tap(Screens.next(5000), R.id.right_button);
        // The screen after confirming is passed over without checks. The PIN screen is then
        // awaited with the longer TIMEOUT.
        Screens.next(5000);
        Activity pin = Screens.next(Enroll.TIMEOUT);
        assertEquals(EnrollmentPasswordActivity.class, pin.getClass());
        TextView title = pin.findViewById(R.id.title_text);
        Enroll.enter(pin, "1234");
        // A repeat that differs is rejected, and entry starts over at the first PIN, as the next
        // two entries show.
        Enroll.enter(pin, "1235");
        assertEquals(app.getString(R.string.pins_dont_match), title.getText().toString());
        Enroll.enter(pin, "12");
        Enroll.enter(pin, "12");
        assertEquals(app.getString(R.string.pin_dont_meet_requirements), title.getText().toString());
        // "12" matches its repeat but breaks the lock's rule, so no screen opens and the same PIN
        // screen stays in use.
        assertNull(Screens.next(100));
        Enroll.enter(pin, "2468");
        Enroll.enter(pin, "2468");

        Activity offer = Screens.next(5000);
        assertEquals(EnrollmentUseFingerprintActivity.class, offer.getClass());
        // Accepting the offer opens the scanning screen. Enroll.fingerprint grants the permission
        // and reports a successful match.
        Enroll.tap(offer, R.id.right_button);
        Activity scan = Screens.next(5000);
        Enroll.fingerprint(scan, sensor);
        assertEquals(BaseSuccessActivity.class, Enroll.follow(Screens.next(5000), null, null).getClass());
        StorageAndroid storage = new StorageAndroid(app);
        ProfilePKI profile = storage.getProfilesPKI().get(0);
        assertTrue(storage.isPasswordProtected(profile));
        // The profile now has both the PIN and a stored fingerprint password.
        assertTrue(storage.hasFingerprintPassword(profile));
    }

    @Test
    public void otpTokenTypedByHandAndFromOtpauthLink() throws Exception
    {
        Enroll.tap(Screens.home(), R.id.button_install);
        Activity select = Screens.next(5000);
        // Manual entry is reached through the select screen's menu, not its button.
        Shadows.shadowOf(select).clickMenuItem(EnrollmentSelectMethodActivity.ID_MANUAL_ENROLLMENT);
        Activity manual = Screens.next(5000);
        assertEquals(EnrollmentManualActivity.class, manual.getClass());
        Enroll.type(manual, R.id.edit_text_name, "alice");
        Enroll.type(manual, R.id.edit_text_key, "JBFHX9CSUMMI2IFV");
        Enroll.tap(manual, R.id.center_button);
        // follow goes from the manual screen to success, and the center button closes it.
        Enroll.tap(Enroll.follow(Screens.next(5000), null, null), R.id.center_button);

        // The same secret, opened as an otpauth link for account bob.
        Activity link = Screens.open(Enroll.view("otpauth://totp/Example:bob?secret=JBFHX9CSUMMI2IFV&issuer=Example"));
        Enroll.tap(Enroll.follow(link, null, null), R.id.center_button);

        // A reference token expected to yield the same codes as both installed tokens. Two codes
        // are taken so a step change between reads is tolerated.
        TOTPToken token = new TOTPToken("1", "48656c6c6f21deadbeef", 0L, 30, 6);
        String code = token.createOTP();
        List<String> texts = Screens.texts(Screens.home());
        List<String> codes = List.of(code, token.createOTP());
        assertTrue(texts.toString(), texts.containsAll(List.of("alice", "bob")));
        // Spaces are stripped because the home card groups digits. A count of two means that each
        // installed token shows a matching code.
        assertEquals(texts.toString(), 2, texts.stream().filter(t -> codes.contains(t.replace(" ", ""))).count());
    }

    @Test
    public void sameIssuerReplacesOldOrDropsNew() throws Exception
    {
        String old = Enroll.profile(server, new StubServer.EnrollmentRequest(), null);
        StubServer.Enrollment second = server.newEnrollment(new StubServer.EnrollmentRequest());
        // The default request reuses the issuer, so following the second link stops on the
        // question of replacing the existing profile.
        Activity exists = Enroll.follow(Screens.open(Enroll.view(second.link)), null, null);
        assertEquals(EnrollmentProfileExistsActivity.class, exists.getClass());
        // The right button replaces: the server drops the old profile, and storage keeps only the
        // second one.
        Enroll.tap(exists, R.id.right_button);
        Enroll.tap(Enroll.follow(Screens.next(5000), null, null), R.id.center_button);
        assertNull(server.getProfile(old));
        assertEquals(List.of(second.profile_id), ids());

        StubServer.Enrollment third = server.newEnrollment(new StubServer.EnrollmentRequest());
        exists = Enroll.follow(Screens.open(Enroll.view(third.link)), null, null);
        // The left button declines. The following screens are run out, and then the third profile
        // must not exist on the server, while the second stays.
        Enroll.tap(exists, R.id.left_button);
        Enroll.follow(Screens.next(5000), null, null);
        assertNull(server.getProfile(third.profile_id));
        assertNotNull(server.getProfile(second.profile_id));
        assertEquals(List.of(second.profile_id), ids());
    }

    private List<String> ids()
    {
        // Lists the ids of the stored PKI profiles, in the order storage returns them.
        return new StorageAndroid(app).getProfilesPKI().stream().map(p -> p.id).collect(Collectors.toList());
    }

    @Test
    public void failedEnrollmentShowsErrorAndLog() throws Exception
    {
        // The url is URL-encoded because it is itself a query parameter. follow returns null
        // because an error dialog appears for the unknown enrollment path.
        assertNull(Enroll.follow(Screens.open(Enroll.view("phxidpush://fetch?url=" + URLCoder.encode(server.getBaseUrl() + "/enroll/nope"))), null, null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_occured), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button opens the log screen, which shows the server's reason.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity info = Screens.next(5000);
        assertEquals(MoreInfoActivity.class, info.getClass());
        assertTrue(Screens.texts(info).toString().contains("Unknown or used enrollment link"));

        String link = server.newEnrollment(new StubServer.EnrollmentRequest()).link;
        // The server is stopped after a valid link is made, so the fetch fails on connection. A
        // new dialog must show, not the earlier one, and nothing may be stored.
        server.stop();
        assertNull(Enroll.follow(Screens.open(Enroll.view(link)), null, null));
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ids().isEmpty());
    }
}

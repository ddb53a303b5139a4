package com.fenletix.onetouch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.widget.EditText;

import com.fenletix.onetouch.profile.AllowFingerprintScanner;
import com.fenletix.stubs.server.StubServer;
import com.fenletix.util.TrueFalseOptional;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintStream;

/**
 * Enrolls a profile through the app's screens, as a user does, against a running StubServer:
 * <pre>
 *     String profileId = Enroll.profile(server, request, "1234");
 * </pre>
 * request is a StubServer.EnrollmentRequest (its lock, push, oath, ...); the link it gives is opened
 * as another app opens it (a VIEW intent to HomeActivity) and confirmed. pin is the PIN or password
 * set as the lock (typed twice), or null to choose no lock (where the lock requires one: "1234").
 * Fingerprint, where offered, is declined; the success screen is continued. Returns the server's
 * profile id. A second profile needs another issuer (the same one asks to replace the first).
 * Call it inside a Robolectric test.
 * <p>
 * {@link #follow} drives the screens from any enrollment screen on; {@link #tap}, {@link #type}
 * and {@link #enter} are the user's moves on the app's bottom bars and text fields.
 */
public final class Enroll
{
    /** The longest wait for the next screen; enrollment alone takes at least 2 s. */
    public static final long TIMEOUT = 20000;

    private Enroll()
    {
    }

    public static String profile(StubServer server, StubServer.EnrollmentRequest request, String pin) throws Exception
    {
        StubServer.Enrollment enrollment = server.newEnrollment(request);
        Activity done = follow(Screens.open(view(enrollment.link)), pin, null);
        if (!(done instanceof BaseSuccessActivity))
        {
            throw new AssertionError("Enrollment ended on " + done + ": " + (done == null ? "" : Screens.texts(done)));
        }
        tap(done, R.id.center_button);
        return enrollment.profile_id;
    }

    /** The intent another app sends to open a link in this one. */
    public static Intent view(String link)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(), HomeActivity.class);
    }

    /**
     * Makes the user's choice on each enrollment screen from the given one on: yes on confirm, the
     * lock (pin, or none; a PIN asked for while pin is null gets "1234"), no to fingerprint. Returns
     * the first screen that is not part of the way: the success screen, or whatever else opened;
     * null when an error dialog shows (on the last screen) or nothing opens in time. Prints each
     * screen and dialog to log when log is not null.
     */
    public static Activity follow(Activity screen, String pin, PrintStream log) throws Exception
    {
        int dialogs = ShadowDialog.getShownDialogs().size();
        while (screen != null)
        {
            if (log != null)
            {
                log.println(screen.getClass().getSimpleName() + ": " + Screens.texts(screen));
            }
            if (screen instanceof EnrollmentConfirmActivity || (screen instanceof EnrollmentUsePasswordActivity && pin != null))
            {
                tap(screen, R.id.right_button);
            }
            else if (screen instanceof EnrollmentUsePasswordActivity || screen instanceof EnrollmentUseFingerprintActivity)
            {
                tap(screen, R.id.left_button);
            }
            else if (screen instanceof EnrollmentPasswordActivity)
            {
                enter(screen, pin == null ? "1234" : pin);
                enter(screen, pin == null ? "1234" : pin);
            }
            else if (!(screen instanceof HomeActivity || screen instanceof EnrollmentActivity
                    || screen instanceof EnrollmentStoreActivity || screen instanceof EnrollmentDeleteExistingProfilesActivity
                    || screen instanceof EnrollmentDeleteEnrolledProfilesActivity))
            {
                return screen;
            }
            screen = null;
            for (long end = System.currentTimeMillis() + TIMEOUT; screen == null && System.currentTimeMillis() < end; )
            {
                if (ShadowDialog.getShownDialogs().size() > dialogs)
                {
                    if (log != null)
                    {
                        log.println("Dialog: " + Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
                    }
                    return null;
                }
                screen = Screens.next(100);
            }
        }
        return null;
    }

    /** Clicks a button of the screen (left_button = no, right_button = yes, center_button = ok/continue). */
    public static void tap(Activity screen, int id)
    {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void type(Activity screen, int id, String text)
    {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The fingerprint sensor, present and with a finger enrolled (Robolectric's shadow stands in for it). */
    public static ShadowFingerprintManager fingerprintSensor()
    {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /**
     * Enrolls with a required PIN and, where the lock offers it, fingerprint unlock set up on the
     * way; returns the server's enrollment.
     */
    public static StubServer.Enrollment withFingerprint(StubServer server, StubServer.EnrollmentRequest request, String pin, ShadowFingerprintManager sensor) throws Exception
    {
        request.lock.lock_required = TrueFalseOptional.TRUE;
        request.lock.allow_fingerprint_scanner = AllowFingerprintScanner.TRUE_PROMPT;
        StubServer.Enrollment enrollment = server.newEnrollment(request);
        Screens.open(view(enrollment.link));
        tap(Screens.next(5000), R.id.right_button);
        Screens.next(5000);
        Activity pinScreen = Screens.next(TIMEOUT);
        enter(pinScreen, pin);
        enter(pinScreen, pin);
        tap(Screens.next(5000), R.id.right_button);
        fingerprint(Screens.next(5000), sensor);
        tap(follow(Screens.next(5000), null, null), R.id.center_button);
        return enrollment;
    }

    /** Grants a scanning screen the fingerprint permission and lays an enrolled finger on the sensor. */
    public static void fingerprint(Activity scanner, ShadowFingerprintManager sensor)
    {
        scanner.onRequestPermissionsResult(0, new String[]{Manifest.permission.USE_FINGERPRINT}, new int[]{PackageManager.PERMISSION_GRANTED});
        sensor.authenticationSucceeds();
    }

    /** Types into the password field and presses OK. */
    public static void enter(Activity screen, String password)
    {
        type(screen, R.id.password_edittext, password);
        tap(screen, R.id.center_button);
    }
}

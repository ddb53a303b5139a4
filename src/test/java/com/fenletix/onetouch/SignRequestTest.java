/*
 * Answers sign requests (assignments) end to end: each test enrolls a profile on a server made in
 * setUp, has the server create an assignment, reaches the form from the home screen, a link, a QR
 * scan, a push message or a notification, answers it through the app's screens, then reads the
 * server's record to check the status, sent values, assigned profile or attributes. Helpers build
 * a fixed form, click views by their text, feed push messages to the messaging service and press
 * notification buttons. Screens.next and waitFor idle the main looper between polls, so
 * asynchronous steps move on only while a test waits.
 */
package com.fenletix.onetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletix.android.util.RootCheck;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.util.URLCoder;
import com.fenletix.onetouch.pki.Action;
import com.fenletix.onetouch.pki.AssignmentAttribute;
import com.fenletix.onetouch.pki.AssignmentFormControl;
import com.fenletix.onetouch.profile.AllowQuickMode;
import com.fenletix.stubs.server.StubServer;
import com.fenletix.util.TrueFalse;
import com.fenletix.util.TrueFalseOptional;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Answering sign requests (assignments) as a user does, through the app's screens and services,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignRequestTest
{
    /**
     * Made afresh in setUp before every test and stopped in tearDown after it, so no request or
     * profile carries over.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        server = new StubServer(0);
        // Read in setUp, after the runner has built the application for this test.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /** A request with a label, a text field, a check box and confirm/reject buttons. */
    private StubServer.AssignmentRequest request(String profileId)
    {
        // A null profileId, as the link test passes, leaves the request unassigned, so the app
        // asks which profile answers it.
        StubServer.AssignmentRequest request = new StubServer.AssignmentRequest();
        request.profile_id = profileId;
        // The text field and check box use the ids note and receipt, which are the keys the
        // server's recorded values carry; the buttons map to the confirm and reject actions.
        request.form.controls.add(control(AssignmentFormControl.TYPE_LABEL, "l", "Pay 10 EUR to Bob?", null));
        request.form.controls.add(control(AssignmentFormControl.TYPE_TEXT, "note", "", null));
        request.form.controls.add(control(AssignmentFormControl.TYPE_CHECK, "receipt", "Send a receipt", null));
        request.form.controls.add(control(AssignmentFormControl.TYPE_BUTTON, "ok", "Confirm", AssignmentFormControl.ACTION_CONFIRM));
        request.form.controls.add(control(AssignmentFormControl.TYPE_BUTTON, "no", "Reject", AssignmentFormControl.ACTION_REJECT));
        return request;
    }

    private static AssignmentFormControl control(String type, String id, String value, String action)
    {
        // Fills the public fields directly; action stays null for controls that are not buttons.
        AssignmentFormControl control = new AssignmentFormControl();
        control.type = type;
        control.id = id;
        control.value = value;
        control.action = action;
        return control;
    }

    /** Clicks the view showing the text, or the clickable row around it. */
    private static void click(Activity screen, String text)
    {
        // Walks up from the view with that text to its first clickable ancestor, so a check box
        // label clicks its row; then idles the main looper so the click's work runs before the
        // caller goes on.
        View view = find(screen.getWindow().getDecorView(), text);
        while (!view.isClickable())
        {
            view = (View) view.getParent();
        }
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search by exact text; the first match in child order wins, and null comes back
     * when none matches.
     */
    private static View find(View view, String text)
    {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
        {
            return view;
        }
        // The loop condition checks instanceof each time, so a plain view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    private static ActivityController<HomeActivity> home()
    {
        // setup runs create, start and resume; every call builds a new home screen.
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** The next page the app hands to a browser (an intent no screen of the app takes). */
    private Intent browsed() throws InterruptedException
    {
        // Waits up to 5000 ms with peek, which does not consume, then takes the intent so the
        // following call sees the next one; after a timeout the result is null.
        Screens.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null, 5000);
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /** Hands the server's latest push message to the app's messaging service. */
    private void push()
    {
        // Uses the last outbox entry, the newest push, and hands its data straight to
        // onMessageReceived of a freshly created service.
        List<StubServer.PushEntry> outbox = server.getPushOutbox();
        Robolectric.buildService(OneTouchFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(outbox.get(outbox.size() - 1).data));
    }

    private List<Notification> notifications()
    {
        // All notifications posted through the system NotificationManager, in the shadow's record.
        return Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private boolean answered(StubServer.AssignmentRecord request, String status) throws InterruptedException
    {
        // Polls the server's record until its status equals the one given, for up to
        // Enroll.TIMEOUT.
        return Screens.waitFor(() -> status.equals(server.getAssignment(request.id).assignment.status), Enroll.TIMEOUT);
    }

    @Test
    public void requestReachesOpenHomeFilledAndConfirmedWithPinThenFingerprint() throws Exception
    {
        ShadowFingerprintManager sensor = Enroll.fingerprintSensor();
        // Profile locked by fingerprint with PIN 1234; the sensor answers the fingerprint screens.
        StubServer.Enrollment enrollment = Enroll.withFingerprint(server, new StubServer.EnrollmentRequest(), "1234", sensor);

        ActivityController<HomeActivity> home = home();
        // Waits for the card text Account, so home has loaded the profile before the request is
        // created.
        assertTrue(Screens.waitFor(() -> Screens.texts(home.get()).contains("Account"), Enroll.TIMEOUT));
        StubServer.AssignmentRecord first = server.newAssignment(request(enrollment.profile_id));
        // Moves the main looper's clock ten seconds so work home has posted with a delay runs; the
        // form is expected to start after it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Activity form = Screens.next(Enroll.TIMEOUT);
        assertEquals(AssignmentActivity.class, form.getClass());
        // The label, check box and buttons must show; the empty text field has no text, so
        // Screens.texts leaves it out.
        assertTrue(Screens.texts(form).toString(), Screens.texts(form).containsAll(List.of("Pay 10 EUR to Bob?", "Send a receipt", "Confirm", "Reject")));
        Enroll.type(form, R.id.edit_text, "for lunch");
        click(form, "Send a receipt");
        // Confirm on a locked profile leads to the fingerprint screen first.
        click(form, "Confirm");

        Activity scanner = Screens.next(5000);
        assertEquals(AssignmentFingerprintActivity.class, scanner.getClass());
        // The center button switches from fingerprint to PIN entry.
        Enroll.tap(scanner, R.id.center_button);
        Activity pin = Screens.next(5000);
        assertEquals(AssignmentPasswordActivity.class, pin.getClass());
        Enroll.enter(pin, "9999");
        // The wrong PIN 9999 shows a toast with 4 attempts left and keeps the PIN screen for
        // another try.
        assertEquals("Incorrect. 4 attempts left.", ShadowToast.getTextOfLatestToast());
        Enroll.enter(pin, "1234");
        assertEquals(AssignmentConfirmActivity.class, Screens.next(5000).getClass());
        assertTrue(answered(first, "confirmed"));
        // The server records the typed note and, for the ticked check box, its label as value; map
        // equality also rules out any other keys.
        assertEquals(Map.of("note", "for lunch", "receipt", "Send a receipt"), server.getAssignment(first.id).values);

        StubServer.AssignmentRecord second = server.newAssignment(request(enrollment.profile_id));
        // The test relies on pausing and resuming home to fetch the second request; this time the
        // fingerprint alone confirms it.
        home.pause().resume();
        form = Screens.next(Enroll.TIMEOUT);
        click(form, "Confirm");
        Enroll.fingerprint(Screens.next(5000), sensor);
        assertEquals(AssignmentConfirmActivity.class, Screens.next(5000).getClass());
        assertTrue(answered(second, "confirmed"));
    }

    @Test
    public void rejectedWithTheButtonAndWithBack() throws Exception
    {
        String profile = Enroll.profile(server, new StubServer.EnrollmentRequest(), null);
        StubServer.AssignmentRecord first = server.newAssignment(request(profile));
        ActivityController<HomeActivity> home = home();
        // With no lock, Reject answers at once; the reject screen follows.
        click(Screens.next(Enroll.TIMEOUT), "Reject");
        assertEquals(AssignmentRejectActivity.class, Screens.next(5000).getClass());
        assertTrue(answered(first, "rejected"));

        StubServer.AssignmentRecord second = server.newAssignment(request(profile));
        home.pause().resume();
        // Pressing back on the form rejects the request too.
        Screens.next(Enroll.TIMEOUT).onBackPressed();
        assertEquals(AssignmentRejectActivity.class, Screens.next(5000).getClass());
        assertTrue(answered(second, "rejected"));
    }

    @Test
    public void requestFromLinkAndQrCodeWithProfilePickedThenReturnUrlOpened() throws Exception
    {
        StubServer.EnrollmentRequest alice = new StubServer.EnrollmentRequest();
        alice.username = "alice";
        String aliceId = Enroll.profile(server, alice, null);
        StubServer.EnrollmentRequest bob = new StubServer.EnrollmentRequest();
        bob.username = "bob";
        String bobId = Enroll.profile(server, bob, null);
        // No profile id but issuer Example, so any profile of that issuer may be picked.
        StubServer.AssignmentRequest request = request(null);
        request.issuer = "Example";
        // return_url goes on the link URL-encoded; after the answer the app opens that address in
        // a browser.
        String back = "&return_url=" + URLCoder.encode("https://example.com/shop");

        StubServer.AssignmentRecord byLink = server.newAssignment(request);
        Screens.open(Enroll.view(byLink.link + back));
        // Picking bob makes the server record bob's profile id as assigned_to.
        pick(Screens.next(5000), "bob");
        assertEquals(ConnectToAssignmentActivity.class, Screens.next(5000).getClass());
        click(Screens.next(Enroll.TIMEOUT), "Confirm");
        assertEquals(AssignmentConfirmActivity.class, Screens.next(5000).getClass());
        assertTrue(answered(byLink, "confirmed"));
        assertEquals(bobId, server.getAssignment(byLink.id).assignment.assigned_to);
        assertEquals("https://example.com/shop", browsed().getDataString());

        StubServer.AssignmentRecord byQr = server.newAssignment(request);
        // Camera permission is granted so the scan screen can run its scanner.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home().get().findViewById(R.id.scan_qr_floating_action_button).performClick();
        Activity scan = Screens.next(5000);
        ZXingScannerView scanner = scan.findViewById(R.id.zxing_scanner_view);
        // The scanner view keeps its result handler in the private field mResultHandler; calling
        // it with a QR result acts as a scan of the request link.
        ZXingScannerView.ResultHandler handler = ReflectionHelpers.getField(scanner, "mResultHandler");
        handler.handleResult(new Result(byQr.link + back, null, null, BarcodeFormat.QR_CODE));
        pick(Screens.next(5000), "alice");
        // The connect screen, passed over without a check.
        Screens.next(5000);
        click(Screens.next(Enroll.TIMEOUT), "Reject");
        assertEquals(AssignmentRejectActivity.class, Screens.next(5000).getClass());
        assertTrue(answered(byQr, "rejected"));
        assertEquals(aliceId, server.getAssignment(byQr.id).assignment.assigned_to);
        assertEquals("https://example.com/shop", browsed().getDataString());

        // A request that no installed profile can answer.
        Screens.open(Enroll.view("phxidpush://assignment?id=x&issuer=Nobody"));
        // For issuer Nobody no profile fits, so the select screen opens with a dialog saying so.
        assertEquals(ConnectToAssignmentSelectProfileActivity.class, Screens.next(5000).getClass());
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.no_compatible_profiles)));
    }

    @Test
    public void startLinkWhileHomeIsInBackgroundReturnsAfterTheRequest() throws Exception
    {
        String profile = Enroll.profile(server, new StubServer.EnrollmentRequest(), null);
        ActivityController<HomeActivity> home = home();
        String start = "phxidpush://start?return_url=" + URLCoder.encode("https://example.com/shop");
        // The start link arrives as a new intent while home is paused, then home resumes; its
        // return_url is opened once the following request is answered.
        home.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(start))).resume();
        StubServer.AssignmentRecord record = server.newAssignment(request(profile));
        // Ten seconds of looper time, as in the first test, so home picks up the request.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        click(Screens.next(Enroll.TIMEOUT), "Confirm");
        assertEquals(AssignmentConfirmActivity.class, Screens.next(5000).getClass());
        assertTrue(answered(record, "confirmed"));
        assertEquals("https://example.com/shop", browsed().getDataString());
    }

    private static void pick(Activity select, String username)
    {
        assertEquals(ConnectToAssignmentSelectProfileActivity.class, select.getClass());
        ArrayList<View> buttons = new ArrayList<>();
        // findViewsWithText matches text or content description containing the name, ignoring
        // case; the first match is clicked.
        select.getWindow().getDecorView().findViewsWithText(buttons, username, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
    }

    @Test
    public void locationAndRootStatusSentWithTheAnswer() throws Exception
    {
        String profile = Enroll.profile(server, new StubServer.EnrollmentRequest(), null);
        // Location permissions and an enabled GPS provider let the form ask for location updates.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = app.getSystemService(LocationManager.class);
        Shadows.shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StubServer.AssignmentRequest request = request(profile);
        // The server asks for a location under where and the root status under device; these ids
        // key the sent attributes.
        request.attributes = new AssignmentAttribute[]{attribute("where", "location"), attribute("device", "root")};
        StubServer.AssignmentRecord record = server.newAssignment(request);
        home();
        // Waits for the form's start intent without consuming it, then builds the form here so its
        // life cycle can be driven step by step.
        assertTrue(Screens.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null, Enroll.TIMEOUT));
        // Left within the second before it asks for updates, the screen asks for none until it is back.
        ActivityController<AssignmentActivity> screen = Robolectric.buildActivity(AssignmentActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().pause().stop();
        // The condition never holds, so this only idles the main looper for about 1500 ms, past
        // that second; the false result is ignored.
        Screens.waitFor(() -> false, 1500);
        assertTrue(Shadows.shadowOf(gps).getLocationUpdateListeners().isEmpty());
        Activity form = screen.start().resume().get();
        // Once started and resumed again, the form must register a listener within 5000 ms.
        assertTrue(Screens.waitFor(() -> !Shadows.shadowOf(gps).getLocationUpdateListeners().isEmpty(), 5000));
        // Written in full because the plain name Location in this package names the class parsed
        // from the sent attribute.
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.5);
        fix.setLongitude(18.25);
        fix.setAccuracy(5);
        Shadows.shadowOf(gps).simulateLocation(fix);
        // Idles so the listener gets the fix before Confirm is clicked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        click(form, "Confirm");
        assertEquals(AssignmentConfirmActivity.class, Screens.next(5000).getClass());
        assertTrue(answered(record, "confirmed"));

        Map<String, String> sent = server.getAssignment(record.id).attributes;
        Location location = new JsonParser().parse(sent.get("where").getBytes(), Location.class);
        // Latitude 59.5, longitude 18.25 and accuracy 5 come back as strings; the float accuracy 5
        // prints as 5.0.
        assertEquals(List.of("59.5", "18.25", "5.0"), List.of(location.latitude, location.longitude, location.accuracy));
        RootStatus root = new JsonParser().parse(sent.get("device").getBytes(), RootStatus.class);
        // Compared with what RootCheck reports in this same environment, so the test holds whether
        // that is rooted or not.
        assertEquals(TrueFalse.parse(RootCheck.isRooted(app)), root.rooted);
    }

    private static AssignmentAttribute attribute(String id, String type)
    {
        AssignmentAttribute attribute = new AssignmentAttribute();
        attribute.id = id;
        attribute.type = type;
        return attribute;
    }

    @Test
    public void pushOpensRequestAtOnceInFrontAndShowsNotificationInBackground() throws Exception
    {
        StubServer.EnrollmentRequest enroll = new StubServer.EnrollmentRequest();
        // With push set, the server queues a push message for each new request.
        enroll.push = true;
        String profile = Enroll.profile(server, enroll, null);
        ActivityController<HomeActivity> home = home();
        assertTrue(Screens.waitFor(() -> Screens.texts(home.get()).contains("Account"), Enroll.TIMEOUT));
        StubServer.AssignmentRecord first = server.newAssignment(request(profile));
        // With home in front, the push opens the request at once: a started intent and no
        // notification.
        push();
        assertTrue(notifications().isEmpty());
        // That intent must resolve to HomeActivity and is delivered to the running home as a new
        // intent, which leads to the connect screen.
        home.newIntent(toHome(Shadows.shadowOf(app).getNextStartedActivity()));
        assertEquals(ConnectToAssignmentActivity.class, Screens.next(5000).getClass());
        click(Screens.next(Enroll.TIMEOUT), "Reject");
        assertEquals(AssignmentRejectActivity.class, Screens.next(5000).getClass());
        assertTrue(answered(first, "rejected"));

        // The test expects pausing home and resetRunning to make the app count as in the
        // background, so the next push posts a notification.
        home.pause();
        BaseActivity.resetRunning();
        StubServer.AssignmentRecord second = server.newAssignment(request(profile));
        push();
        Notification shown = notifications().get(0);
        assertEquals("Approval request", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Please confirm or reject", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent, read from its PendingIntent, reaches home the same
        // way.
        home.newIntent(toHome(Shadows.shadowOf(shown.contentIntent).getSavedIntent()));
        assertEquals(ConnectToAssignmentActivity.class, Screens.next(5000).getClass());
        click(Screens.next(Enroll.TIMEOUT), "Confirm");
        assertEquals(AssignmentConfirmActivity.class, Screens.next(5000).getClass());
        assertTrue(answered(second, "confirmed"));
    }

    /** Checks that Android opens the link in the home screen (single task: it takes it as a new intent). */
    private Intent toHome(Intent view)
    {
        // Resolves with flags 0 and requires the target to be HomeActivity.
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return view;
    }

    @Test
    public void quickModeConfirmsAndRejectsFromTheNotificationButtons() throws Exception
    {
        StubServer.EnrollmentRequest enroll = new StubServer.EnrollmentRequest();
        enroll.push = true;
        // Quick mode allowed by the lock; the server must report it as on for the profile.
        enroll.lock.allow_quick_mode = AllowQuickMode.TRUE;
        String profile = Enroll.profile(server, enroll, null);
        assertTrue(server.getProfile(profile).quick_mode);
        // Clears the running flag so pushes arrive as notifications with buttons.
        BaseActivity.resetRunning();

        StubServer.AssignmentRecord first = server.newAssignment(request(profile));
        push();
        // The Confirm button answers the request without opening any screen.
        tap(notifications().get(0), app.getString(R.string.confirm));
        assertTrue(answered(first, "confirmed"));
        StubServer.AssignmentRecord second = server.newAssignment(request(profile));
        push();
        tap(notifications().get(0), app.getString(R.string.reject));
        assertTrue(answered(second, "rejected"));
    }

    /** Presses a button of the notification: its intent starts the app's NotificationActionService. */
    private static void tap(Notification notification, String button)
    {
        // Runs every action whose title equals the button text; if none matches nothing runs, and
        // answered then times out.
        for (Notification.Action action : notification.actions)
        {
            if (button.equals(action.title.toString()))
            {
                Intent intent = Shadows.shadowOf(action.actionIntent).getSavedIntent();
                // Builds the service with the button's saved intent, creates it and delivers one
                // start command with flags 0 and start id 1.
                Robolectric.buildService(NotificationActionService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void actionButtonsOpenPagesWithSignedTokenWhereAsked() throws Exception
    {
        StubServer.EnrollmentRequest enroll = new StubServer.EnrollmentRequest();
        enroll.lock.lock_required = TrueFalseOptional.TRUE;
        // Help carries an empty authentication and opens directly; Account asks for a signed token
        // and points at the server's landing page.
        enroll.actions = new ArrayList<>(List.of(action("Help", "https://example.com/help", ""),
                action("Account", server.getBaseUrl() + "/landing", Action.AUTHENTICATION_JWT)));
        // PIN 1234 for the required lock, which the Account button asks for.
        Enroll.profile(server, enroll, "1234");
        Activity home = home().get();
        assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("Account"), Enroll.TIMEOUT));

        home.findViewById(ViewId.actionButton("user", "Help")).performClick();
        assertEquals("https://example.com/help", browsed().getDataString());
        home.findViewById(ViewId.actionButton("user", "Account")).performClick();
        Activity pin = Screens.next(5000);
        assertEquals(ActionPasswordActivity.class, pin.getClass());
        Enroll.enter(pin, "1234");
        String page = browsed().getDataString();
        // The opened page carries the signed token as the access_token query parameter.
        assertTrue(page, page.startsWith(server.getBaseUrl() + "/landing?access_token="));
        // A real HTTP request to the server with that token: it must answer 200 with a page naming
        // the user and the issuer.
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream())
        {
            assertTrue(new String(in.readAllBytes()).contains("Signed in as user (Example)"));
        }
    }

    private static Action action(String title, String url, String authentication)
    {
        // Every action here is of the open type; the caller supplies title, address and
        // authentication.
        Action action = new Action();
        action.type = Action.TYPE_OPEN;
        action.title = title;
        action.url = url;
        action.authentication = authentication;
        return action;
    }
}

package com.fenletix.onetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.stubs.server.StubServer;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The device's push token changes after a push profile was installed: the next start of home tells
 * the server the new token and keeps it, so requests keep arriving.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfilePushTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server;

    public UpdateProfilePushTest() throws Exception
    {
        server = new StubServer(0);
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    @Test
    public void homeUpdatesAChangedPushToken() throws Exception
    {
        StubServer.EnrollmentRequest request = new StubServer.EnrollmentRequest();
        request.push = true;
        String profileId = Enroll.profile(server, request, null);
        String installed = new StorageAndroid(app).getProfilesPush().get(0).token;
        FirebaseMessaging.getInstance().deleteToken();
        String current = FirebaseMessaging.getInstance().getToken().getResult();
        assertNotEquals(installed, current);

        Screens.home();
        // The app deletes the old push profile before it stores the new one: wait for the new one.
        assertTrue(Screens.waitFor(() -> new StorageAndroid(app).getProfilesPush().stream().anyMatch(p -> p.token.equals(current)), 10000));
        assertEquals(1, new StorageAndroid(app).getProfilesPush().size());

        StubServer.AssignmentRequest assignment = new StubServer.AssignmentRequest();
        assignment.profile_id = profileId;
        server.newAssignment(assignment);
        List<StubServer.PushEntry> outbox = server.getPushOutbox();
        assertEquals(current, outbox.get(outbox.size() - 1).token);
    }
}

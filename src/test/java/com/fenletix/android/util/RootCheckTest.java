/*
 * Ties the root verdict to the two places it shows: the headers on outgoing requests and the
 * description text. The first test reads the verdict for this host, swaps in a connection whose
 * get only records its headers, and compares the presence of the root header with the verdict. The
 * second forces test-keys build tags and reads the status object and its JSON.
 */
package com.fenletix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenletix.commons.http.Connection;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.onetouch.ConnectionFactoryInstance;
import com.fenletix.onetouch.CurrentRootStatus;
import com.fenletix.onetouch.RootStatus;
import com.fenletix.util.TrueFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.List;

/**
 * The root verdict as the app uses it: a description exactly when rooted, and the root headers
 * on every request exactly when rooted. The host decides the verdict (a Debian host has su in its
 * PATH), so both sides are checked against each other; test keys force the rooted side.
 */
@RunWith(RobolectricTestRunner.class)
public class RootCheckTest
{
    @Test
    public void requestsCarryRootHeadersOnlyWhenRooted() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        boolean rooted = RootCheck.isRooted(app);
        // A one-element array lets the anonymous connection store the headers, since a lambda or
        // inner class can only capture effectively final locals.
        String[][] sent = new String[1][];
        ConnectionFactoryInstance.set(() -> new Connection()
        {
            @Override public ConnectionResult get(String url, String accept, String[] headers) { sent[0] = headers; return null; }
            @Override public ConnectionResult head(String url, String accept, String[] headers) { return null; }
            @Override public ConnectionResult post(String url, String type, String[] headers, byte[] data) { return null; }
            @Override public ConnectionResult put(String url, String type, String[] headers, byte[] data) { return null; }
            @Override public ConnectionResult delete(String url, String[] headers) { return null; }
        });
        try
        {
            // The call passes an empty header array, so any root header that arrives must have
            // been added by the connection that ConnectionFactoryInstance.get() hands out.
            ConnectionFactoryInstance.get().getConnection().get("http://127.0.0.1/", "*/*", new String[0]);
        }
        finally
        {
            // Reset in finally so the recording stub does not stay installed for other tests if
            // the call throws.
            ConnectionFactoryInstance.reset();
        }
        List<String> headers = Arrays.asList(sent[0]);
        // The header list is the failure message, showing exactly what was sent.
        assertEquals(headers.toString(), rooted, headers.contains("X-PhxID-Rooted"));
        // The description must be non-null exactly when the verdict is rooted.
        assertEquals(rooted, RootCheck.getRootRescription(app) != null);
    }

    @Test
    public void testKeysReadAsRooted() throws Exception
    {
        // test-keys build tags are a signal the test can force, so the rooted side is checked
        // whatever the host looks like.
        ShadowBuild.setTags("test-keys");
        RootStatus status = CurrentRootStatus.get(RuntimeEnvironment.getApplication());
        assertEquals(TrueFalse.TRUE, status.rooted);
        assertTrue(status.description, status.description.contains("Test Keys,"));
        // The JSON writes the verdict as the quoted string "true", not as a JSON boolean.
        assertTrue(status.toJson(), status.toJson().contains("\"rooted\":\"true\""));
    }
}

/*
 * Parses links into commands and checks the decoded fields each one exposes, then feeds malformed
 * links that must be refused with CommandUrlException.
 */
package com.fenletix.onetouch.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The phxidpush links the app takes from QR codes, other apps and notifications.
 */
public class CommandUrlTest {

    @Test
    public void fetchAssignmentAndStartAreRead() throws Exception {
        // The url parameter is percent-decoded once, so %26 and %2B become a literal & and +
        // inside the target address.
        CommandUrl fetch = new CommandUrl("phxidpush://fetch?url=https%3A%2F%2Fexample.com%2Fenroll%3Fid%3D7%26k%3Da%2Bb");
        assertTrue(fetch.isFetchCommand());
        assertEquals("https://example.com/enroll?id=7&k=a+b", fetch.url);

        // %20 decodes to a space in both id and issuer.
        CommandUrl assignment = new CommandUrl("phxidpush://assignment?id=as%201&issuer=Example%20Bank&return_url=https%3A%2F%2Fexample.com%2Fback");
        assertTrue(assignment.isAssignmentCommand());
        assertEquals("as 1", assignment.id);
        assertEquals("Example Bank", assignment.issuer);
        assertEquals("https://example.com/back", assignment.return_url);

        // The command is written in capitals here, yet it is still read as the start command.
        CommandUrl start = new CommandUrl("phxidpush://START?return_url=https%3A%2F%2Fexample.com%2Fr&origin_url=https%3A%2F%2Fexample.com%2Fo");
        assertTrue(start.isStartCommand());
        assertEquals("https://example.com/r", start.return_url);
        assertEquals("https://example.com/o", start.origin_url);
    }

    @Test
    public void wrongSchemeCommandOrMissingParameterIsRefused() {
        // Links with a foreign scheme, an unknown command, a missing or empty url, or an
        // assignment missing id or issuer.
        for (String url : new String[]{
                "https://fetch?url=https%3A%2F%2Fexample.com",
                "otpauth://fetch?url=https%3A%2F%2Fexample.com",
                "phxidpush://open?url=https%3A%2F%2Fexample.com",
                "phxidpush://fetch",
                "phxidpush://fetch?url=",
                "phxidpush://assignment?issuer=Example",
                "phxidpush://assignment?id=as1"}) {
            // Any link that constructs without throwing fails the test.
            try {
                new CommandUrl(url);
                fail("accepted " + url);
            } catch (CommandUrlException expected) {
            }
        }
    }
}

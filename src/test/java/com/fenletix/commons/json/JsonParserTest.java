/*
 * Checks the JSON layer through real message classes. MessageParser must return a
 * PushEnrollMessage for a push-enroll document while skipping unknown top-level and nested fields.
 * A ConnectToAssignmentMessage is written and parsed back, and malformed input must surface as
 * JsonParserException.
 */
package com.fenletix.commons.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fenletix.onetouch.enrollment.messages.MessageParser;
import com.fenletix.onetouch.enrollment.messages.PushEnrollMessage;
import com.fenletix.onetouch.pki.LaunchMode;
import com.fenletix.onetouch.pki.messages.ConnectToAssignmentMessage;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * JSON through the app's own message classes: a server message with fields the app doesn't know,
 * and a message the app writes, read back.
 */
public class JsonParserTest
{
    @Test
    public void readsMessageWithUnknownFieldsAndWritesOneBack() throws Exception
    {
        String json = "{\"type\":\"push-enroll\",\"version\":3,\"extra\":{\"x\":[1,2]},"
                + "\"data\":{\"url\":\"http://example.com/p\",\"callback_url\":\"http://example.com/cb\",\"new_field\":true}}";
        PushEnrollMessage push = (PushEnrollMessage) MessageParser.parseJson(json.getBytes(StandardCharsets.UTF_8));
        assertEquals("http://example.com/p", push.data.url);
        assertEquals("http://example.com/cb", push.data.callback_url);
        // A field missing from the data object reads as an empty string, not null.
        assertEquals("", push.data.gcm_sender_id);

        ConnectToAssignmentMessage message = new ConnectToAssignmentMessage();
        message.data.id = "a-1";
        message.data.launch_mode = LaunchMode.QR;
        String written = message.toJson();
        // The output has no spaces, puts type before data, and writes the enum as lower-case "qr".
        assertEquals("{\"type\":\"connect-to-assignment\",\"data\":{\"id\":\"a-1\",\"launch_mode\":\"qr\"}}", written);

        ConnectToAssignmentMessage read = ConnectToAssignmentMessage.parseJson(written.getBytes(StandardCharsets.UTF_8));
        assertEquals("a-1", read.data.id);
        // assertSame works because the lower-case text must map back to the same enum constant.
        assertSame(LaunchMode.QR, read.data.launch_mode);
    }

    @Test(expected = JsonParserException.class)
    public void malformedJsonThrowsJsonParserException()
    {
        // The document stops after a key with no value.
        new JsonParser().parse("{\"type\":".getBytes(StandardCharsets.UTF_8), PushEnrollMessage.class);
    }
}

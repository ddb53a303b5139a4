/*
 * Reads enrollment server JSON through MessageParser, checking that each type string picks its
 * message class and that nested profile fields arrive as enums or strings, and that unknown types
 * or broken JSON raise MessageParserException.
 */
package com.fenletix.onetouch.enrollment.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenletix.onetouch.profile.AllowQuickMode;
import com.fenletix.onetouch.profile.LockType;
import com.fenletix.util.TrueFalse;
import com.fenletix.util.TrueFalseOptional;

import org.junit.Test;

/**
 * The enrollment server's messages, each read into its own class.
 */
public class MessageParserTest {

    /**
     * Single quotes become double quotes so the JSON needs no escaping in Java literals; every
     * apostrophe is replaced, so test values cannot contain one.
     */
    private static Message parse(String json) throws MessageParserException {
        return MessageParser.parseJson(json.replace('\'', '"').getBytes());
    }

    @Test
    public void eachMessageTypeIsReadIntoItsClass() throws Exception {
        // Pairs of type string and the class it must produce.
        Object[][] cases = {{"chained-enroll", ChainedEnrollMessage.class}, {"next", NextMessage.class}, {"error", ErrorMessage.class},
                {"busy", BusyMessage.class}, {"continue", ContinueMessage.class}, {"done", DoneMessage.class},
                {"device-enroll", DeviceEnrollMessage.class}, {"push-enroll", PushEnrollMessage.class},
                {"pki-multi-enroll", PKIMultiEnrollMessage.class}, {"oath-enroll", OATHEnrollMessage.class}};
        for (Object[] c : cases) {
            // An unknown field and an empty data object are accepted for every type.
            assertEquals(c[1], parse("{'type':'" + c[0] + "','unknown':1,'data':{}}").getClass());
        }
        assertEquals("https://example.com/c", ((NextMessage) parse("{'type':'next','data':{'callback_url':'https://example.com/c'}}")).data.callback_url);

        // String values such as 'true', 'password' and 'optional_true' are read into enums, while
        // key_size stays the string "3072".
        PKIMultiEnrollMessage.Data.Profile pki = ((PKIMultiEnrollMessage) parse("{'type':'pki-multi-enroll','data':{'profile':{"
                + "'issuer':'Example','issuer_exclusive':'true','pki_sign':{'key_size':'3072'},"
                + "'lock':{'lock_type':'password','allow_quick_mode':'optional_true'}}}}")).data.profile;
        assertEquals(TrueFalse.TRUE, pki.issuer_exclusive);
        assertEquals("3072", pki.pki_sign.key_size);
        assertEquals(LockType.PASSWORD, pki.lock.lock_type);
        assertEquals(AllowQuickMode.OPTIONAL_TRUE, pki.lock.allow_quick_mode);

        // 'FALSE' in capitals still reads as TrueFalseOptional.FALSE.
        OATHEnrollMessage.Data.Profile oath = ((OATHEnrollMessage) parse("{'type':'oath-enroll','data':{'profile':{"
                + "'oath':{'spec':'HOTP:3132:0:6'},'lock':{'lock_required':'FALSE'}}}}")).data.profile;
        assertEquals("HOTP:3132:0:6", oath.oath.spec);
        assertEquals(TrueFalseOptional.FALSE, oath.lock.lock_required);
    }

    @Test
    public void unknownTypeOrBrokenJsonIsRefused() {
        // An unrecognised type, a missing type, truncated JSON and a top-level array must each
        // throw.
        for (String json : new String[]{"{'type':'device-register'}", "{'data':{}}", "{'type':", "[]"}) {
            try {
                parse(json);
                fail("accepted " + json);
            } catch (MessageParserException expected) {
            }
        }
    }
}

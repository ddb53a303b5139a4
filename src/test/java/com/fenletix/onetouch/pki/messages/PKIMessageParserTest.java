/*
 * Feeds JSON messages to PKIMessageParser.parseJson and checks the class each one comes back as,
 * and that unknown or malformed input raises PKIMessageParserException.
 */
package com.fenletix.onetouch.pki.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.AssignmentList;
import com.fenletix.util.TrueFalse;

import org.junit.Test;

/**
 * What a profile's poll of its server returns: assignments, a quick-mode change or "profile not found".
 */
public class PKIMessageParserTest {

    private static PKIMessage parse(String json) throws PKIMessageParserException {
        // Single quotes are turned into double quotes first; the texts below are plain ASCII, so
        // the platform charset used by getBytes() makes no difference.
        return PKIMessageParser.parseJson(json.replace('\'', '"').getBytes());
    }

    @Test
    public void eachMessageTypeIsReadIntoItsClass() throws Exception {
        assertEquals(ProfileNotFoundMessage.class, parse("{'type':'profile-not-found'}").getClass());
        // enable_quick_mode is read both from the string 'true' and from the JSON boolean false.
        assertEquals(TrueFalse.TRUE, ((EnableQuickModeMessage) parse("{'type':'enable-quick-mode','data':{'enable_quick_mode':'true'}}")).data.enable_quick_mode);
        assertEquals(TrueFalse.FALSE, ((EnableQuickModeMessage) parse("{'type':'enable-quick-mode','data':{'enable_quick_mode':false}}")).data.enable_quick_mode);

        // A message with no type but an assignments array parses as an AssignmentList; one with an
        // empty type does too, as the last assertion shows.
        Assignment assignment = ((AssignmentList) parse("{'assignments':[{'id':'a1',"
                + "'form':{'controls':[{'type':'button','id':'ok','action':'CONFIRM'}]},'attributes':[{'id':'root','type':'root_status'}],"
                + "'signatures':[{'id':'doc','data':'abc'}]}]}")).assignments.get(0);
        assertEquals("ok", assignment.form.controls.get(0).id);
        assertEquals("root", assignment.attributes[0].id);
        assertEquals("abc", assignment.signatures.get(0).data);
        assertEquals(0, ((AssignmentList) parse("{'type':'','assignments':[]}")).assignments.size());
    }

    @Test
    public void unknownTypeOrBrokenJsonIsRefused() {
        // The refused cases are a type the parser does not know, JSON cut off midway, and
        // assignments given as an object instead of an array.
        for (String json : new String[]{"{'type':'pki-multi-enroll'}", "{'assignments':", "{'assignments':{'id':1}}"}) {
            try {
                parse(json);
                fail("accepted " + json);
            } catch (PKIMessageParserException expected) {
            }
        }
    }
}

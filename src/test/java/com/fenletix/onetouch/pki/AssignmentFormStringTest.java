/*
 * Parses one assignment that holds every control kind. It then checks three things: the exact form
 * string AssignmentFormString builds for a pressed button, the inputs it refuses, and the view
 * calls AssignmentController.start() makes. Each test parses its own assignment, so ticking
 * controls in one test cannot affect another.
 */
package com.fenletix.onetouch.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The form string a confirmed assignment is signed over, and the views its controls get.
 */
public class AssignmentFormStringTest {

    /**
     * The JSON is written with single quotes, which are swapped for double quotes afterwards, so
     * the id goes in raw: "'a1'" gives the string a1 and "null" gives a JSON null. No value here
     * may contain an apostrophe, since it would become a quote too.
     */
    private static Assignment assignment(String id) throws Exception {
        String json = ("{'id':" + id + ",'form':{'controls':["
                + "{'type':'label','id':'l1','value':'Pay 10 \u20ac?'},{'type':'text','id':'t1','value':'a&b=c'},{'type':'password','id':'pw1'},"
                + "{'type':'radio','id':'r1','value':'x'},{'type':'radio','id':'r2','value':'y'},"
                + "{'type':'check','id':'c1','value':'yes'},{'type':'check','id':'c2','value':'no'},{'type':'padding','id':'pad'},"
                + "{'type':'image','id':'img','value':'aGVsbG8='},{'type':'html','id':'h1','value':'<b>Hi</b>'},"
                + "{'type':'button','id':'ok','value':'Confirm','action':'CONFIRM'},{'type':'button','id':'no','value':'Reject','action':'REJECT'}]},"
                + "'attributes':[{'id':'root','type':'root_status','value':'false'},{'id':'loc','type':'location'}],"
                + "'signatures':[{'id':'form','data':'old'},{'id':'doc','data':'abc'},{'id':'bin','data':'aGVsbG8=','content_encoding':'base64'}]}")
                .replace('\'', '"');
        return Assignment.parseJson(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void everyControlKindEntersTheFormStringByItsRule() throws Exception {
        Assignment assignment = assignment("'a1'");
        // The screen ticks the chosen radio and check controls.
        assignment.form.controls.get(3).nojson_setChecked(true);
        assignment.form.controls.get(5).nojson_setChecked(true);

        // The arguments are the assignment, the pressed button's id, a millisecond timestamp and
        // the profile id, and they open the string as pid, aid and ts.
        String formString = new AssignmentFormString(assignment, "ok", 1700000000000L, "p1").toString();

        String hello = "LPJNul%2Bwow4m6DsqxbninhsWHlwfp0JecwQzYpOLmCQ%3D";
        // Password and padding give empty pairs, only the ticked r1 and c1 appear, and only the
        // pressed button appears, with its label. Image and html values do not enter as written;
        // the image gives the same value as the base64 signature bin. The signature with id form
        // is left out, and doc matches the value FormStringTest expects for the bytes of abc.
        assertEquals("pid=p1&aid=a1&ts=1700000000000"
                + "&l1=Pay+10+%E2%82%AC%3F&t1=a%26b%3Dc&pw1=&r1=x&c1=yes&pad=&img=" + hello
                + "&h1=EKTzycdGt92HzKUTs9bWa27jXdPno092EBq7hwR0iAY%3D&ok=Confirm"
                + "&root=false&loc="
                + "&doc=ungWv48Bz%2BpBQUDeXa4iI7ADYaOWF3qctBD%2FYfIAFa0%3D&bin=" + hello, formString);
        assertFalse(assignment.form.controls.get(10).nojson_isChecked());
    }

    @Test
    public void unknownButtonOrMissingIdIsRefused() throws Exception {
        // send names no control, l1 names a label rather than a button, and the third assignment
        // has a null id.
        for (Object[] input : new Object[][]{{assignment("'a1'"), "send"}, {assignment("'a1'"), "l1"}, {assignment("null"), "ok"}}) {
            try {
                new AssignmentFormString((Assignment) input[0], (String) input[1], 1L, "p1");
                fail("accepted " + input[1]);
            } catch (AssignmentFormStringException expected) {
            }
        }
    }

    @Test
    public void everyControlGetsAViewOfItsKind() throws Exception {
        List<String> created = new ArrayList<>();
        Class<?> type = AssignmentController.AssignmentView.class;
        // Every call on the proxy records its method name minus the assignmentView prefix and
        // returns null, so only the order of calls is observed.
        AssignmentController.AssignmentView view = (AssignmentController.AssignmentView) Proxy.newProxyInstance(
                type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                    created.add(method.getName().replace("assignmentView", ""));
                    return null;
                });
        new AssignmentController(assignment("'a1'"), view).start();
        // Twelve controls give eleven Create calls in JSON order after one Start; padding gets
        // none.
        assertEquals(List.of("Start", "CreateLabel", "CreateText", "CreatePassword", "CreateRadio", "CreateRadio",
                "CreateCheck", "CreateCheck", "CreateImage", "CreateHtml", "CreateButton", "CreateButton"), created);
    }
}

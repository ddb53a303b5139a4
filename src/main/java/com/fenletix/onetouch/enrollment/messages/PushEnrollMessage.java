/*
 * JSON push-enroll message; EnrollmentPush copies url into the push profile and PUTs its register
 * request to callback_url.
 */
package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class PushEnrollMessage extends Message {
    public static final String MESSAGE_TYPE = "push-enroll";

    public String type = "";
    public Data data = new Data();
    
    public static class Data {
        public String gcm_sender_id = "";
        public String url = "";
        public String callback_url = "";
    }
    
    public static PushEnrollMessage parseJson(final byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, PushEnrollMessage.class);
    }
    
    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }    
}

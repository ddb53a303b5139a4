/*
 * JSON message of type chained-enroll holding only a callback URL; MessageParser picks this class
 * by its type, and parseJson and toJson convert it through JsonParser.
 */
package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class ChainedEnrollMessage extends Message {
    public static final String MESSAGE_TYPE = "chained-enroll";
    
    public String type = "";
    public Data data = new Data();
    
    public static class Data {
        public String callback_url = "";
    }
    
    public static ChainedEnrollMessage parseJson(final byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, ChainedEnrollMessage.class);
    }
    
    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }    
}

/*
 * JSON form of a busy server reply that carries wait_ms as a string; parseJson and toJson convert
 * it through JsonParser.
 */
package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class BusyMessage extends Message {
    /**
     * MessageParser compares the incoming type field with this value to choose this class.
     */
    public static final String MESSAGE_TYPE = "busy";
    
    public String type = "";
    public Data data = new Data();
    
    public static class Data {
        public String wait_ms = "";
    }
    
    public static BusyMessage parseJson(final byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, BusyMessage.class);
    }
    
    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }    
}

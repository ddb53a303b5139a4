/*
 * JSON error reply with a code, message and key, all strings that start empty; MessageParser
 * returns it for type error, and JsonParser does the conversion.
 */
package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class ErrorMessage extends Message {
    public static final String MESSAGE_TYPE = "error";
    
    public String type = "";
    public Data data = new Data();
    
    public static class Data {
        public String code = "";
        public String message = "";
        public String key = "";
    }

    public static ErrorMessage parseJson(final byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, ErrorMessage.class);
    }
    
    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }    
}

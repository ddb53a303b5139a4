package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Reads only the type field of any message; the other fields are ignored.
 */
public class MessageType {
    public String type = "";

    public static MessageType parseJson(final byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, MessageType.class);
    }
}

/*
 * Reads JSON bytes into a message holding only a type field, using a new JsonParser per call;
 * failures surface as JsonParserException.
 */
package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Ends an enrollment chain.
 */
public class DoneMessage extends Message {
    public String type = "";

    public static DoneMessage parseJson(final byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, DoneMessage.class);
    }
}

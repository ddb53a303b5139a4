/*
 * Message subtype whose type field defaults to empty; its static parseJson builds one from JSON
 * bytes.
 */
package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class ContinueMessage extends Message {
    public String type = "";

    public static ContinueMessage parseJson(final byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, ContinueMessage.class);
    }
}

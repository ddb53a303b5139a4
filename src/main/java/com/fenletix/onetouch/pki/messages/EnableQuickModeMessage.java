/*
 * Holds the enable-quick-mode message, a type tag plus a TrueFalse flag, and converts it to and
 * from JSON with a new JsonParser per call. PKIMessageParser picks this class when the incoming
 * type field equals MESSAGE_TYPE.
 */
package com.fenletix.onetouch.pki.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.util.TrueFalse;

/**
 * Message that tells whether quick mode should be enabled.
 */
public class EnableQuickModeMessage extends PKIMessage {
    public static final String MESSAGE_TYPE = "enable-quick-mode";

    /**
     * Starts as MESSAGE_TYPE, so serialized instances carry the tag PKIMessageParser checks for.
     */
    public String type = MESSAGE_TYPE;
    public Data data = new Data();

    public static EnableQuickModeMessage parseJson(byte[] msg) throws JsonParserException {
        return new JsonParser().parse(msg, EnableQuickModeMessage.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }

    public static class Data {
        /**
         * A fresh instance has quick mode off.
         */
        public TrueFalse enable_quick_mode = TrueFalse.FALSE;
    }
}

/*
 * Holds a connect-to-assignment message as a type tag plus a data object carrying an id and a
 * launch mode, and converts it to and from JSON bytes or text with a new JsonParser on each call.
 */
package com.fenletix.onetouch.pki.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.onetouch.pki.LaunchMode;

/**
 * The message used to connect to an assignment.
 */
public class ConnectToAssignmentMessage {
    public static final String MESSAGE_TYPE = "connect-to-assignment";

    public String type = MESSAGE_TYPE;
    public Data data = new Data();

    public static ConnectToAssignmentMessage parseJson(byte[] msg) throws JsonParserException {
        return new JsonParser().parse(msg, ConnectToAssignmentMessage.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }

    public static class Data {
        /**
         * A fresh instance starts with an empty id and LaunchMode.OTHER.
         */
        public String id = "";
        public LaunchMode launch_mode = LaunchMode.OTHER;
    }
}

package com.fenletix.onetouch.pki.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Sent by the server when it no longer knows the polled profile.
 */
public class ProfileNotFoundMessage extends PKIMessage {
    public static final String MESSAGE_TYPE = "profile-not-found";

    public String type = MESSAGE_TYPE;

    public static ProfileNotFoundMessage parseJson(byte[] msg) throws JsonParserException {
        return new JsonParser().parse(msg, ProfileNotFoundMessage.class);
    }
}

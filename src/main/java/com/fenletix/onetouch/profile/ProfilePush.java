package com.fenletix.onetouch.profile;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * A push registration. The file name is derived from all three fields, so change none of them on
 * a stored profile without deleting its file first.
 */
public class ProfilePush {

    public String sender_id;
    public String token;
    public String url;

    public static ProfilePush parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, ProfilePush.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}

package com.fenletix.onetouch.profile;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class ProfileOATH extends Profile {

    static final String PROFILE_TYPE = "oath";

    /**
     * The id of the PKI profile this OATH profile belongs to, if any.
     */
    public String parent_id;

    public ProfileOATH() {
        super(PROFILE_TYPE);
    }

    public static ProfileOATH parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, ProfileOATH.class);
    }
}

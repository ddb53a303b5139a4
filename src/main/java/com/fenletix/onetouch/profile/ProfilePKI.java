/*
 * The PKI subtype of Profile. Its type name both selects this class when JSON is parsed and feeds
 * into getFileNameHash.
 */
package com.fenletix.onetouch.profile;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class ProfilePKI extends Profile {

    /**
     * Changing this breaks reading existing JSON and gives every stored PKI profile a different
     * file name.
     */
    static final String PROFILE_TYPE = "pki";

    /**
     * Endpoint for status, assignments, quick mode and delete.
     */
    public String url;
    public String actions_url;

    public ProfilePKI() {
        super(PROFILE_TYPE);
    }

    public static ProfilePKI parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, ProfilePKI.class);
    }
}

/*
 * JSON form of an OATH enroll message: a profile with id, URL, issuer, username, parent id,
 * issuer_exclusive flag, OATH spec, lock and an optional settings URL, converted by JsonParser in
 * both directions.
 */
package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.onetouch.profile.ProfileLock;
import com.fenletix.util.TrueFalse;

public class OATHEnrollMessage extends Message {
    public static final String MESSAGE_TYPE= "oath-enroll";

    public String type = "";
    public Data data = new Data();
    
    public static class Data {
        public static class Profile {
            public static class OATHData {
                /**
                 * spec has no initializer, so it is null on a new OATHData.
                 */
                public String spec;
            }
            
            public String id = "";
            public String url = "";            
            /**
             * issuer, username, parent_id and settings_url start null, while id and url start
             * empty and issuer_exclusive starts as FALSE.
             */
            public String issuer;
            public String username;
            public String parent_id;
            public TrueFalse issuer_exclusive = TrueFalse.FALSE;
            public OATHData oath = new OATHData();
            public ProfileLock lock = new ProfileLock();
            public String settings_url;
        }
        
        public Profile profile = new Profile();
    }
    
    public static OATHEnrollMessage parseJson(final byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, OATHEnrollMessage.class);
    }
    
    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }        
}

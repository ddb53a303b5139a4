/*
 * JSON form of the PKI multi enroll message: one profile with two PKI blocks, one for the
 * authentication key and one for the signing key, plus the callback URL the register request is
 * sent to.
 */
package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.onetouch.profile.ProfileLock;
import com.fenletix.util.TrueFalse;

public class PKIMultiEnrollMessage extends Message {
    public static final String MESSAGE_TYPE = "pki-multi-enroll";

    public String type = "";
    public Data data = new Data();
    
    public static class Data {
        public static class Profile {
            public static class PKI {
                /**
                 * Both are strings; DefaultEnrollmentPKIKeyProvider needs key_algorithm to be
                 * exactly RSA and key_size to parse as an int.
                 */
                public String key_size = "";
                public String key_algorithm = "";
            }
            
            public String id = "";
            /**
             * Besides being copied into the profile, this URL is the challenge that both keys sign
             * in EnrollmentPKIMulti.
             */
            public String url = "";
            public String actions_url = "";
            public String username;
            public String issuer;
            /**
             * No initializer, so it is null on a new profile, unlike the FALSE default in the OATH
             * message.
             */
            public TrueFalse issuer_exclusive;
            public PKI pki_auth = new PKI();
            public PKI pki_sign = new PKI();
            public ProfileLock lock = new ProfileLock();
            /**
             * When this is null or empty, EnrollmentPKIMulti skips theme loading.
             */
            public String settings_url;
        }
        
        public Profile profile = new Profile();
        public String callback_url = "";
    }
    
    public static PKIMultiEnrollMessage parseJson(final byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, PKIMultiEnrollMessage.class);
    }
    
    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }        
}

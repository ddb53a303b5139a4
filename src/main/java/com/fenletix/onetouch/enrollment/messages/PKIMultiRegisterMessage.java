/*
 * Request body PUT by EnrollmentPKIMulti: one Data block for the authentication key and one for
 * the signing key, each with a public key, the shared challenge, its Base64 signature and its CSR.
 */
package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class PKIMultiRegisterMessage extends Message {
    public static final String MESSAGE_TYPE = "pki-multi-register";

    public String type = "";
    public Data data_auth = new Data();
    public Data data_sign = new Data();

    public static class Data {
        public String public_key = "";
        public String challenge = "";
        public String signature = "";
        public String csr = "";
    }
    
    public static PKIMultiRegisterMessage parseJson(final byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, PKIMultiRegisterMessage.class);
    }
    
    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }    
}

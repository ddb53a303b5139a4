/*
 * Server reply to the PKI multi register request, giving one certificate for the authentication
 * key and one for the signing key; EnrollmentPKIMulti copies each into the matching PKIData.
 */
package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class PKIMultiResultMessage extends Message {
    public static final String MESSAGE_TYPE = "pki-multi-result";

    public String type = "";
    public Data data_auth = new Data();
    public Data data_sign = new Data();

    public static class Data {
        public String certificate = "";
    }
    
    public static PKIMultiResultMessage parseJson(final byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, PKIMultiResultMessage.class);
    }
    
    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }    
}

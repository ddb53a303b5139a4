/*
 * Plain record of an issuer, an account name and a pin mode, converted to and from JSON by
 * JsonParser.
 */
package com.fenletix.onetouch.storage;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.util.TrueFalseOptional;

public class PocketPassProfile {
 
    public String issuer;
    public String accountName;
    
    public TrueFalseOptional pinMode;
   
    /**
     * Malformed input surfaces as JsonParserException (unchecked).
     */
    public static PocketPassProfile parseJson(byte[] jsonBytes) throws JsonParserException {
        return new JsonParser().parse(jsonBytes, PocketPassProfile.class);
    }

    /**
     * Serializes this object with a new JsonParser; parseJson turns the result back into a
     * PocketPassProfile.
     */
    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
    
}

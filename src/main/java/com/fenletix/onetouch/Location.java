package com.fenletix.onetouch;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * A location fix as strings; its JSON is the value of location attributes in assignments.
 */
public class Location {
    public String latitude;
    public String longitude;
    public String accuracy;

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}

package com.fenletix.onetouch;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.util.TrueFalse;

/**
 * Result of the device root check; its JSON is the value of root attributes in assignments.
 */
public class RootStatus {
    public TrueFalse rooted;
    public String description;

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}

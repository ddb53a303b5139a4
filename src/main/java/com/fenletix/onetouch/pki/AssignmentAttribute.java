package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.util.KeyValue;

/**
 * A value the server asks the app to fill in, e.g. the root status or the location (see
 * AssignmentAttributeType). The value enters the form string under the attribute's id.
 */
public class AssignmentAttribute {
    public String id;
    public String type;
    public String value;

    @JsonIgnore
    public KeyValue toKeyValue() {
        return KeyValue.create(id, StringUtils.preventNull(value));
    }
}

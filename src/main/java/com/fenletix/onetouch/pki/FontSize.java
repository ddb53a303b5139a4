package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fenletix.commons.util.StringUtils;

/**
 * Text size of a form style: SMALL, MEDIUM or LARGE.
 *
 * A 'pseudo-enum' serialized as its lower-case string value. Parsing ignores case; null or
 * unknown values give MEDIUM.
 */
public class FontSize {

    private static final String SMALL_VALUE = "small";
    private static final String MEDIUM_VALUE = "medium";
    private static final String LARGE_VALUE = "large";

    public static final FontSize SMALL = new FontSize();
    public static final FontSize MEDIUM = new FontSize();
    public static final FontSize LARGE = new FontSize();

    private FontSize() {
    }

    @JsonCreator
    public static FontSize parse(String value) {
        if (StringUtils.equalsIgnoreCase(SMALL_VALUE, value)) {
            return SMALL;
        } else if (StringUtils.equalsIgnoreCase(LARGE_VALUE, value)) {
            return LARGE;
        } else {
            return MEDIUM;
        }
    }

    /**
     * The serialized form, the exact inverse of parse.
     */
    @JsonValue
    @Override
    public String toString() {
        if (this == SMALL) {
            return SMALL_VALUE;
        } else if (this == LARGE) {
            return LARGE_VALUE;
        } else {
            return MEDIUM_VALUE;
        }
    }
}

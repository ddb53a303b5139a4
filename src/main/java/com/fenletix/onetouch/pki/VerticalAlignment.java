package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fenletix.commons.util.StringUtils;

/**
 * Vertical alignment of a form: TOP, CENTER or BOTTOM.
 *
 * A 'pseudo-enum' serialized as its lower-case string value. Parsing ignores case; null or
 * unknown values give CENTER.
 */
public class VerticalAlignment {

    private static final String TOP_VALUE = "top";
    private static final String CENTER_VALUE = "center";
    private static final String BOTTOM_VALUE = "bottom";

    public static final VerticalAlignment TOP = new VerticalAlignment();
    public static final VerticalAlignment CENTER = new VerticalAlignment();
    public static final VerticalAlignment BOTTOM = new VerticalAlignment();

    private VerticalAlignment() {
    }

    @JsonCreator
    public static VerticalAlignment parse(String value) {
        if (StringUtils.equalsIgnoreCase(TOP_VALUE, value)) {
            return TOP;
        } else if (StringUtils.equalsIgnoreCase(BOTTOM_VALUE, value)) {
            return BOTTOM;
        } else {
            return CENTER;
        }
    }

    /**
     * The serialized form, the exact inverse of parse.
     */
    @JsonValue
    @Override
    public String toString() {
        if (this == TOP) {
            return TOP_VALUE;
        } else if (this == BOTTOM) {
            return BOTTOM_VALUE;
        } else {
            return CENTER_VALUE;
        }
    }
}

package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fenletix.commons.util.StringUtils;

/**
 * Text alignment of a form style: LEFT, CENTER or RIGHT.
 *
 * A 'pseudo-enum' serialized as its lower-case string value. Parsing ignores case; null or
 * unknown values give CENTER.
 */
public class HorizontalAlignment {

    private static final String LEFT_VALUE = "left";
    private static final String CENTER_VALUE = "center";
    private static final String RIGHT_VALUE = "right";

    public static final HorizontalAlignment LEFT = new HorizontalAlignment();
    public static final HorizontalAlignment CENTER = new HorizontalAlignment();
    public static final HorizontalAlignment RIGHT = new HorizontalAlignment();

    private HorizontalAlignment() {
    }

    @JsonCreator
    public static HorizontalAlignment parse(String value) {
        if (StringUtils.equalsIgnoreCase(LEFT_VALUE, value)) {
            return LEFT;
        } else if (StringUtils.equalsIgnoreCase(RIGHT_VALUE, value)) {
            return RIGHT;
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
        if (this == LEFT) {
            return LEFT_VALUE;
        } else if (this == RIGHT) {
            return RIGHT_VALUE;
        } else {
            return CENTER_VALUE;
        }
    }
}

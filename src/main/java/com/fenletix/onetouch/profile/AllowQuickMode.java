package com.fenletix.onetouch.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fenletix.commons.util.StringUtils;

/**
 * Whether a profile may use quick mode: TRUE, FALSE, OPTIONAL or OPTIONAL_TRUE.
 * 
 * Used as a 'pseudo-enum' that is serialized as its string value. Unknown values are parsed
 * as FALSE.
 */
@JsonSerialize(using = AllowQuickModeSerializer.class)
public class AllowQuickMode {

    private static final String TRUE_VALUE = "true";
    private static final String FALSE_VALUE = "false";
    private static final String OPTIONAL_VALUE = "optional";
    private static final String OPTIONAL_TRUE_VALUE = "optional_true";

    /**
     * Values are compared by identity in toString, and the private constructor keeps these four
     * the only instances.
     */
    public static final AllowQuickMode FALSE = new AllowQuickMode();
    public static final AllowQuickMode TRUE = new AllowQuickMode();
    public static final AllowQuickMode OPTIONAL = new AllowQuickMode();
    public static final AllowQuickMode OPTIONAL_TRUE = new AllowQuickMode();

    private AllowQuickMode() {
    }

    /**
     * Jackson builds the field from its JSON string through this method; any string matching none
     * of the four values gives FALSE.
     */
    @JsonCreator
    public static AllowQuickMode parse(String value) {
        if (StringUtils.equals(TRUE_VALUE, value)) {
            return TRUE;
        } else if (StringUtils.equals(FALSE_VALUE, value)) {
            return FALSE;
        } else if (StringUtils.equals(OPTIONAL_VALUE, value)) {
            return OPTIONAL;
        } else if (StringUtils.equals(OPTIONAL_TRUE_VALUE, value)) {
            return OPTIONAL_TRUE;
        } else {
            // unknown values fall back to FALSE instead of throwing
            return AllowQuickMode.FALSE;
        }
    }

    /**
     * This string is the serialized form, so it must stay the exact inverse of parse, e.g.
     * OPTIONAL_TRUE gives "optional_true".
     */
    @Override
    public String toString() {
        if (this == AllowQuickMode.TRUE) {
            return TRUE_VALUE;
        } else if (this == AllowQuickMode.FALSE) {
            return FALSE_VALUE;
        } else if (this == AllowQuickMode.OPTIONAL) {
            return OPTIONAL_VALUE;
        } else if (this == AllowQuickMode.OPTIONAL_TRUE) {
            return OPTIONAL_TRUE_VALUE;
        } else {
            return FALSE_VALUE;
        }
    }
}

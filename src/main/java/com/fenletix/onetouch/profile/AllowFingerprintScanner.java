package com.fenletix.onetouch.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fenletix.commons.util.StringUtils;

/**
 * Whether a profile may be unlocked with the fingerprint scanner: TRUE, FALSE or TRUE_PROMPT (also
 * offered right at enrollment). Serialized as its string value; unknown values are parsed as TRUE.
 */
@JsonSerialize(using = AllowFingerprintScannerSerializer.class)
public class AllowFingerprintScanner {

    private static final String TRUE_VALUE = "true";
    private static final String FALSE_VALUE = "false";
    private static final String TRUE_PROMPT_VALUE = "true_prompt";

    public static final AllowFingerprintScanner TRUE = new AllowFingerprintScanner();
    public static final AllowFingerprintScanner FALSE = new AllowFingerprintScanner();
    public static final AllowFingerprintScanner TRUE_PROMPT = new AllowFingerprintScanner();

    private AllowFingerprintScanner() {
    }

    @JsonCreator
    public static AllowFingerprintScanner parse(String value) {
        if (StringUtils.equalsIgnoreCase(FALSE_VALUE, value)) {
            return FALSE;
        } else if (StringUtils.equalsIgnoreCase(TRUE_PROMPT_VALUE, value)) {
            return TRUE_PROMPT;
        } else {
            return TRUE;
        }
    }

    /**
     * Jackson uses this when the JSON holds a boolean instead of a string.
     */
    @JsonCreator
    public static AllowFingerprintScanner parse(boolean value) {
        return value ? TRUE : FALSE;
    }

    @Override
    public String toString() {
        if (this == FALSE) {
            return FALSE_VALUE;
        } else if (this == TRUE_PROMPT) {
            return TRUE_PROMPT_VALUE;
        } else {
            return TRUE_VALUE;
        }
    }
}

package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fenletix.commons.util.StringUtils;

/**
 * How an assignment was opened: from a LINK, a scanned QR code, or OTHER. Sent to the server as
 * launch_mode and carried in intent extras as its string.
 *
 * A 'pseudo-enum' serialized as its lower-case string value. Parsing ignores case; null or
 * unknown values give OTHER.
 */
public class LaunchMode {

    private static final String LINK_VALUE = "link";
    private static final String QR_VALUE = "qr";
    private static final String OTHER_VALUE = "other";

    public static final LaunchMode LINK = new LaunchMode();
    public static final LaunchMode QR = new LaunchMode();
    public static final LaunchMode OTHER = new LaunchMode();

    private LaunchMode() {
    }

    @JsonCreator
    public static LaunchMode parse(String value) {
        if (StringUtils.equalsIgnoreCase(LINK_VALUE, value)) {
            return LINK;
        } else if (StringUtils.equalsIgnoreCase(QR_VALUE, value)) {
            return QR;
        } else {
            return OTHER;
        }
    }

    /**
     * The serialized form, the exact inverse of parse.
     */
    @JsonValue
    @Override
    public String toString() {
        if (this == LINK) {
            return LINK_VALUE;
        } else if (this == QR) {
            return QR_VALUE;
        } else {
            return OTHER_VALUE;
        }
    }
}

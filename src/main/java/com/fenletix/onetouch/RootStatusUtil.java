package com.fenletix.onetouch;

import com.fenletix.commons.util.StringUtils;

public class RootStatusUtil {
    /**
     * Name/value pairs sent with every request from a rooted device.
     */
    public static String[] rootStatusToHeaders(RootStatus rootStatus) {
        return new String[]{"X-PhxID-Rooted", "true", "X-PhxID-Root-Description", StringUtils.preventNull(rootStatus.description)};
    }
}

package com.fenletix.onetouch.pki;

/**
 * The attribute types the app knows how to fill in.
 */
public class AssignmentAttributeType {
    static final String TYPE_ROOT = "root";
    static final String TYPE_LOCATION = "location";

    public static boolean isRoot(AssignmentAttribute attribute) {
        return TYPE_ROOT.equals(attribute.type);
    }

    public static boolean isLocation(AssignmentAttribute attribute) {
        return TYPE_LOCATION.equals(attribute.type);
    }
}

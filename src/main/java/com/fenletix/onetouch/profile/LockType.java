package com.fenletix.onetouch.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fenletix.commons.util.StringUtils;

/**
 * What the user unlocks a profile with: PIN or PASSWORD. Serialized as "pin" or "password";
 * unknown values are parsed as PIN.
 */
@JsonSerialize(using = LockTypeSerializer.class)
public class LockType {

    private static final String PIN_VALUE = "pin";
    private static final String PASSWORD_VALUE = "password";

    public static final LockType PIN = new LockType();
    public static final LockType PASSWORD = new LockType();

    private LockType() {
    }

    @JsonCreator
    public static LockType parse(String value) {
        if (StringUtils.equalsIgnoreCase(PASSWORD_VALUE, value)) {
            return PASSWORD;
        } else {
            return PIN;
        }
    }

    @Override
    public String toString() {
        if (this == PASSWORD) {
            return PASSWORD_VALUE;
        } else {
            return PIN_VALUE;
        }
    }
}

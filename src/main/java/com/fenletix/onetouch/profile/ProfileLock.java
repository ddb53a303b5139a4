/*
 * Holds a profile's lock settings: lock type, whether a lock is required, the expression an
 * entered lock must match and its readable description, the allowed incorrect attempts, and
 * whether fingerprint and quick mode may be used. Public DEFAULT_ constants seed each field of a
 * new instance. The instance converts to and from JSON through a new JsonParser per call.
 */
package com.fenletix.onetouch.profile;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.Regexes;
import com.fenletix.util.TrueFalseOptional;

public class ProfileLock {

    public static final LockType DEFAULT_LOCK_TYPE = LockType.PIN;
    public static final TrueFalseOptional DEFAULT_LOCK_REQUIRED = TrueFalseOptional.OPTIONAL;
    /**
     * DEFAULT_LOCK_EXPRESSION_DESCRIPTION on the next line is the user-facing text for this
     * expression, so changing one means changing the other.
     */
    public static final String DEFAULT_LOCK_EXPRESSION = Regexes.atLeastXDigits(4);
    public static final String DEFAULT_LOCK_EXPRESSION_DESCRIPTION = "4 or more digits";
    /**
     * Kept as a string, like the field it seeds.
     */
    public static final String DEFAULT_INCORRECT_ATTEMPTS = "5";
    public static final AllowFingerprintScanner DEFAULT_ALLOW_FINGERPRINT_SCANNER = AllowFingerprintScanner.TRUE;
    /**
     * Quick mode is off unless a profile's settings say otherwise.
     */
    public static final AllowQuickMode DEFAULT_ALLOW_QUICK_MODE = AllowQuickMode.FALSE;

    // Defaults used when creating a new ProfileLock.
    public LockType lock_type = DEFAULT_LOCK_TYPE;
    public TrueFalseOptional lock_required = DEFAULT_LOCK_REQUIRED;
    public String lock_expression = DEFAULT_LOCK_EXPRESSION;
    public String lock_expression_description = DEFAULT_LOCK_EXPRESSION_DESCRIPTION;
    public String incorrect_attempts = DEFAULT_INCORRECT_ATTEMPTS;

    public AllowFingerprintScanner allow_fingerprint_scanner = DEFAULT_ALLOW_FINGERPRINT_SCANNER;

    public AllowQuickMode allow_quick_mode = DEFAULT_ALLOW_QUICK_MODE;

    public static ProfileLock parseJson(byte[] msg) throws JsonParserException {
        return new JsonParser().parse(msg, ProfileLock.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}

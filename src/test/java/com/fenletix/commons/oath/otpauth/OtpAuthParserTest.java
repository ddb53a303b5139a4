/*
 * Parses otpauth links with the schemes the enrolment screen accepts and compares the resulting
 * tokens through their spec strings. It covers HOTP and TOTP links with and without optional
 * parameters, secrets that are missing or not valid Base32, and links built from a token or an
 * OtpAuth, which must parse back to the same token.
 */
package com.fenletix.commons.oath.otpauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fenletix.commons.oath.TOTPToken;
import com.fenletix.commons.util.HEX;
import com.fenletix.onetouch.oath.EnrollmentOTPAUTH;

import org.junit.Test;

public class OtpAuthParserTest {

    private static final String SEED20 = HEX.toHex("12345678901234567890".getBytes());
    private static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"; // Base32 of SEED20

    private static OtpAuth parse(String link) throws OtpAuthParserException {
        // Passes EnrollmentOTPAUTH.SUPPORTED_SCHEMES so the tests accept the same schemes as
        // enrolment.
        return new OtpAuthParser().parse(link, EnrollmentOTPAUTH.SUPPORTED_SCHEMES);
    }

    @Test
    public void hotpLinkGivesItsToken() throws Exception {
        // %40 in the label must decode to @, and the part before the colon becomes the issuer.
        OtpAuth auth = parse("otpauth://hotp/Example:alice%40example.com?secret=" + SECRET + "&counter=2");
        assertEquals("Example", auth.getIssuer());
        assertEquals("alice@example.com", auth.getAccountName());
        assertEquals("HOTP:" + SEED20 + ":2:6", auth.getOathToken().toString());
        // The code matches the vector for count 2, so the link's counter is the one used for the
        // next code.
        assertEquals("359152", auth.getOathToken().createOTP()); // RFC 4226, count 2

        // defaults: no issuer, counter 1, 6 digits
        auth = parse("otpauth://hotp/alice?secret=" + SECRET);
        // The label has no colon, so the whole label is the account and the issuer is empty.
        assertEquals("", auth.getIssuer());
        assertEquals("alice", auth.getAccountName());
        // With no counter parameter the token starts at 1, not 0.
        assertEquals("HOTP:" + SEED20 + ":1:6", auth.getOathToken().toString());
    }

    @Test
    public void totpLinkGivesItsToken() throws Exception {
        // lower-case unpadded secret; defaults SHA-1, 30 s, 6 digits, T0 = 0
        OtpAuth auth = parse("otpauth://totp/Example:alice?secret=" + SECRET.toLowerCase());
        assertEquals("Example", auth.getIssuer());
        assertEquals("alice", auth.getAccountName());
        // A lower-case, unpadded secret must decode to the same seed as the upper-case one.
        assertEquals("TOTP:1:" + SEED20 + ":0:30:6", auth.getOathToken().toString());

        // the issuer parameter wins over the label prefix
        auth = parse("otpauth://totp/Other:alice?secret=" + SECRET + "&issuer=Example%20Co&algorithm=SHA256&digits=8&period=60");
        assertEquals("Example Co", auth.getIssuer());
        // SHA256 is stored as "256", the period and digits come from the link, and T0 stays 0.
        assertEquals("TOTP:256:" + SEED20 + ":0:60:8", auth.getOathToken().toString());
    }

    @Test
    public void badSecretRefused() throws Exception {
        // A missing secret, with or without other parameters, gives OtpAuthParserException.
        assertThrows(OtpAuthParserException.class, () -> parse("otpauth://totp/alice?issuer=Example"));
        assertThrows(OtpAuthParserException.class, () -> parse("otpauth://totp/alice"));
        // A secret that is not valid for a token leaves parse as IllegalArgumentException; '1' is
        // not in the Base32 alphabet.
        assertThrows(IllegalArgumentException.class, () -> parse("otpauth://totp/alice?secret=GEZDGNB1"));
        assertThrows(IllegalArgumentException.class, () -> parse("otpauth://hotp/alice?secret=GEZDGNBV")); // 40 bits
        // the manual entry form's path turns both into the parser's own exception
        OtpAuthParser parser = new OtpAuthParser();
        assertThrows(OtpAuthParserException.class, () -> parser.toSpec("alice", "GEZDGNB1", "totp", "otpauth"));
        assertThrows(OtpAuthParserException.class, () -> parser.toSpec("alice", "GEZDGNBV", "totp", "otpauth"));
        // A valid secret gives a link with the account in the path and only the secret as a
        // parameter.
        assertEquals("otpauth://totp/alice?secret=" + SECRET, parser.toSpec("alice", SECRET, "totp", "otpauth"));
    }

    @Test
    public void tokenGivesALinkForTheSameToken() throws Exception {
        TOTPToken token = new TOTPToken("256", SEED20, 0L, 60, 8);
        // The token is turned into a link with account and issuer and parsed back, so algorithm,
        // seed, period and digits must all survive.
        OtpAuth auth = parse(new OtpAuthParser().toSpec(token, "alice", "Example", "otpauth"));
        assertEquals(token.toString(), auth.getOathToken().toString());
        assertEquals(token.toString(), parse(new OtpAuthParser().toSpec(auth, "otpauth://")).getOathToken().toString());
    }
}

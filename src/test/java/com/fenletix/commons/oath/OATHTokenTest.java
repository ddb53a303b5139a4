/*
 * Checks OATH tokens against published test vectors, always going through their string spec form.
 * HOTP is re-parsed from its spec after every code, so the counter must survive toString. TOTP
 * gets a T0 set relative to the current clock so that the current time step equals the vector's
 * step. A JSON round trip checks that a token is written as its spec string and read back as the
 * right subclass.
 */
package com.fenletix.commons.oath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.util.HEX;

import org.junit.Test;

public class OATHTokenTest {

    /**
     * The ASCII seeds are 20, 32 and 64 bytes long, matching SHA-1, SHA-256 and SHA-512, and are
     * passed as hex.
     */
    static final String SEED20 = HEX.toHex("12345678901234567890".getBytes());
    static final String SEED32 = HEX.toHex("12345678901234567890123456789012".getBytes());
    static final String SEED64 = HEX.toHex("1234567890123456789012345678901234567890123456789012345678901234".getBytes());

    /** RFC 4226 appendix D; the token is stored and re-read as its spec string after every code, as OTPActivity does. */
    @Test
    public void hotpGivesRfc4226Codes() {
        String[] codes = {"755224", "287082", "359152", "969429", "338314", "254676", "287922", "162583", "399871", "520489"};
        // The starting spec has no digits field, and the token still gives 6-digit codes.
        String spec = "HOTP:" + SEED20 + ":0";
        for (String code : codes) {
            OATHToken token = OATHToken.parse(spec);
            assertEquals(code, token.createOTP());
            spec = token.toString();
        }
        // Ten codes move the counter from 0 to 10, and toString writes the digit count, which the
        // starting spec left out.
        assertEquals("HOTP:" + SEED20 + ":10:6", spec);
    }

    /** RFC 6238 appendix B, 8 digits, and its last six digits for a 6-digit token. */
    @Test
    public void totpGivesRfc6238Codes() {
        String[][] table = {
                {"59", "94287082", "46119246", "90693936"},
                {"1111111109", "07081804", "68084774", "25091201"},
                {"1111111111", "14050471", "67062674", "99943326"},
                {"1234567890", "89005924", "91819424", "93441116"},
                {"2000000000", "69279037", "90698825", "38618901"},
                {"20000000000", "65353130", "77737706", "47863826"}};
        String[] algorithms = {"1", "256", "512"};
        String[] seeds = {SEED20, SEED32, SEED64};
        for (String[] row : table) {
            for (int a = 0; a < 3; a++) {
                // T0 puts "now" 10 s into the RFC's time step, so the step holds for 20 s
                long t0 = System.currentTimeMillis() / 1000 - Long.parseLong(row[0]) / 30 * 30 - 10;
                String spec = "TOTP:" + algorithms[a] + ":" + seeds[a] + ":" + t0 + ":30:";
                assertEquals(row[0] + "/SHA" + algorithms[a], row[a + 1], OATHToken.parse(spec + "8").createOTP());
                // The 6-digit code is the last six digits of the 8-digit code, since both come
                // from the same value reduced modulo 10^n.
                assertEquals(row[0] + "/SHA" + algorithms[a], row[a + 1].substring(2), OATHToken.parse(spec + "6").createOTP());
            }
        }
    }

    @Test
    public void tokenGoesToJsonAndBack() throws Exception {
        JsonParser json = new JsonParser();
        OATHToken token = new HOTPToken(SEED20, 3L, 8);
        String written = json.toJson(token);
        // The token is written as one JSON string holding its spec.
        assertEquals("\"HOTP:" + SEED20 + ":3:8\"", written);

        OATHToken read = json.parse(written.getBytes(), OATHToken.class);
        // Reading must choose the HOTP subclass from the spec prefix.
        assertTrue(read instanceof HOTPToken);
        assertEquals(token.toString(), read.toString());
        assertEquals(token.createOTP(), read.createOTP());
    }
}

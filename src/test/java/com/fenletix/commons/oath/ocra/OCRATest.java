/*
 * Runs three OCRA suites, parsing each token from a colon-separated spec: the suite in brackets,
 * the hex seed, then counter, question, PIN hash, a field left empty in every case here, and time.
 * Unused fields are left empty. Only the counter suite keeps one token across all its codes, so
 * its counter must advance in memory and show up in toString.
 */
package com.fenletix.commons.oath.ocra;

import static org.junit.Assert.assertEquals;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.util.HEX;

import org.junit.Test;

/** RFC 6287 appendix C vectors, tokens read from their stored spec form. */
public class OCRATest {

    private static final String SEED20 = HEX.toHex("12345678901234567890".getBytes());
    private static final String SEED32 = HEX.toHex("12345678901234567890123456789012".getBytes());
    private static final String SEED64 = HEX.toHex("1234567890123456789012345678901234567890123456789012345678901234".getBytes());

    @Test
    public void questionOnlySuite() {
        String[] codes = {"237653", "243178", "653583", "740991", "608993", "388898", "816933", "224598", "750600", "294470"};
        for (int i = 0; i < 10; i++) {
            // The question is the digit i repeated eight times, such as "33333333" for i = 3,
            // which fits the eight numeric digits QN08 asks for.
            String q = String.valueOf(i).repeat(8);
            assertEquals(q, codes[i], OATHToken.parse("OCRA:[OCRA-1:HOTP-SHA1-6:QN08]:" + SEED20 + "::" + q + ":::").createOTP());
        }
    }

    /** With a PIN hash as well; each code advances the counter kept in the stored spec. */
    @Test
    public void counterSuite() {
        String[] codes = {"65347737", "86775851", "78192410", "71565254", "10104329", "65983500", "70069104", "91771096", "75011558", "08522129"};
        String suite = "OCRA:[OCRA-1:HOTP-SHA256-8:C-QN08-PSHA1]:" + SEED32 + ":";
        String pin = ":12345678:7110eda4d09e062aa5e4a390b0a572ac0d2c0220::"; // SHA-1 of "1234"
        OATHToken token = OATHToken.parse(suite + "0" + pin);
        for (String code : codes) {
            assertEquals(code, token.createOTP());
        }
        // Ten codes move the counter from 0 to 10 while the seed, question and PIN fields stay as
        // given.
        assertEquals(suite + "10" + pin, token.toString());
    }

    @Test
    public void timeSuite() {
        String[] codes = {"95209754", "55907591", "22048402", "24218844", "36209546"};
        for (int i = 0; i < 5; i++) {
            String q = String.valueOf(i).repeat(8);
            // The time field is fixed in the spec, so the T1M codes do not depend on the clock,
            // and all five questions share one time step.
            assertEquals(q, codes[i], OATHToken.parse("OCRA:[OCRA-1:HOTP-SHA512-8:QN08-T1M]:" + SEED64 + "::" + q + ":::132d0b6").createOTP());
        }
    }
}

/*
 * Checks the encoding helpers against known inputs and outputs, in both directions where a helper
 * has two. The vectors include empty input, each Base32 padding length, odd-length hex, whitespace
 * inside Base64, and non-ASCII text for URL coding. A local assertThrows requires the exact
 * exception class.
 */
package com.fenletix.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenletix.commons.oath.OATHException;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * Base32, HEX, Base64 and URLCoder against known vectors (RFC 4648 section 10 for the bases).
 */
public class EncodingTest
{
    private static byte[] bytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The class must match exactly, so a subclass fails. fail() throws an AssertionError, which is
     * not an Exception, so it escapes the catch and the test fails.
     */
    private static void assertThrows(Class<? extends Exception> type, Runnable code)
    {
        try
        {
            code.run();
            fail("expected " + type.getSimpleName());
        }
        catch (Exception e)
        {
            assertEquals(type, e.getClass());
        }
    }

    @Test
    public void base32()
    {
        // Base32 pads to a multiple of 8 characters; "f" is 8 bits, which gives 2 characters and 6
        // '='.
        String[][] vectors = {{"", ""}, {"f", "MY======"}, {"fo", "MZXQ===="}, {"foo", "MZXW6==="},
                {"foob", "MZXW6YQ="}, {"fooba", "MZXW6YTB"}, {"foobar", "MZXW6YTBOI======"}};
        Base32 base32 = new Base32();
        for (String[] v : vectors)
        {
            assertEquals(v[1], base32.encode(bytes(v[0])));
            assertArrayEquals(bytes(v[0]), base32.decode(v[1]));
        }
        // A key typed by hand: lower case, no padding.
        assertEquals("mzxw6ytboi======", base32.addPadding("mzxw6ytboi"));
        assertArrayEquals(bytes("foobar"), base32.decode(base32.addPadding("mzxw6ytboi")));
        // A length that is already a multiple of 8 is left unchanged.
        assertEquals("MZXW6YTB", base32.addPadding("MZXW6YTB"));
        // Seven unpadded characters and the non-alphabet '1' must both be refused.
        assertThrows(IllegalArgumentException.class, () -> base32.decode("MZXW6YT"));
        assertThrows(IllegalArgumentException.class, () -> base32.decode("MZXW6YT1"));
    }

    @Test
    public void hex()
    {
        assertArrayEquals(bytes("12345678901234567890"), HEX.toBytes("3132333435363738393031323334353637383930"));
        assertArrayEquals(new byte[]{0, (byte) 0xff}, HEX.toBytes("00FF"));
        // Odd-length hex gets a leading zero nibble: "abc" becomes 0a bc.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xbc}, HEX.toBytes("abc"));
        // toHex writes two lower-case digits per byte.
        assertEquals("0aff00", HEX.toHex(new byte[]{0x0a, (byte) 0xff, 0}));
        // toBytesWithPadding adds zero bytes on the left up to 3 bytes, while the right-padding
        // variant starts with the nibbles, giving ab c0, then a zero byte.
        assertArrayEquals(new byte[]{0, 0x0a, (byte) 0xbc}, HEX.toBytesWithPadding("abc", 3));
        assertArrayEquals(new byte[]{(byte) 0xab, (byte) 0xc0, 0}, HEX.toBytesWithPaddingToTheRight("abc", 3));
        assertThrows(OATHException.class, () -> HEX.toBytes("12g4"));
        assertThrows(OATHException.class, () -> HEX.validateHex(""));
        // validateHexWithNoPadding must refuse "abc" yet accept "0", so a change to its length
        // rule has to keep both results.
        assertThrows(OATHException.class, () -> HEX.validateHexWithNoPadding("abc"));
        HEX.validateHexWithNoPadding("0");
    }

    @Test
    public void base64()
    {
        assertEquals("Zm9vYmFy", Base64.encode(bytes("foobar")));
        assertEquals("Zm8=", Base64.encode(bytes("fo")));
        // CR, LF and the trailing space must be ignored when decoding.
        assertArrayEquals(bytes("foobar"), Base64.decode("Zm9v\r\nYmFy "));
        byte[] data = {(byte) 0xfb, (byte) 0xff};
        assertEquals("+/8=", Base64.encode(data));
        // The URL form uses '-' and '_' in place of '+' and '/', and drops the padding; decodeUrl
        // takes it with or without '='.
        assertEquals("-_8", Base64.encodeUrl(data));
        assertArrayEquals(data, Base64.decodeUrl("-_8"));
        assertArrayEquals(data, Base64.decodeUrl("-_8="));
    }

    @Test
    public void urlCoder()
    {
        // A space becomes '+', reserved characters are percent-encoded, and é is written as its
        // two UTF-8 bytes C3 A9.
        assertEquals("a+b%26c%3Dd%2F%C3%A9", URLCoder.encode("a b&c=d/\u00e9"));
        assertEquals("a b&c=d/\u00e9", URLCoder.decode("a+b%26c%3Dd%2F%C3%A9"));
        // A fully encoded link decodes back to the plain link, scheme included.
        assertEquals("phxidpush://fetch?url=http://example.com", URLCoder.decode("phxidpush%3A%2F%2Ffetch%3Furl%3Dhttp%3A%2F%2Fexample.com"));
    }
}

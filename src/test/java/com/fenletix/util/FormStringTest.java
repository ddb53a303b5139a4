/*
 * Checks FormString's output: empty for no pairs, no separator for one pair, and form URL encoding
 * of keys and values.
 */
package com.fenletix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The form body an assignment answer is sent as: URL-encoded pairs joined by '&'.
 */
public class FormStringTest
{
    @Test
    public void encodesPairsJoinedByAmpersand()
    {
        FormString form = new FormString();
        assertEquals("", form.toString());

        form.add(KeyValue.create("id", "a-1"));
        assertEquals("id=a-1", form.toString());

        form.add(KeyValue.create("first name", "J\u00f6 & co=1"));
        form.add(KeyValue.createSha256Base64("hash", "abc".getBytes()));
        // A space becomes +, ö becomes its UTF-8 bytes %C3%B6, and &, = and the Base64 characters
        // + and / are percent-encoded.
        assertEquals("id=a-1&first+name=J%C3%B6+%26+co%3D1&hash=ungWv48Bz%2BpBQUDeXa4iI7ADYaOWF3qctBD%2FYfIAFa0%3D",
                form.toString());
    }

    @Test(expected = RuntimeException.class)
    public void nullPairIsRefused()
    {
        new FormString().add(null);
    }
}

package com.fenletix.commons.crypto;

import java.nio.charset.StandardCharsets;

/**
 * Deterministic int for a string, used as an Android view id. The value lies in
 * 0x01000000..0x01FFFFFF: positive, never 0 or -1 (View.NO_ID), and below the 0x7f000000 range of
 * generated resource ids.
 */
public class HashCode {

    private final String input;

    public HashCode(String input) {
        this.input = input;
    }

    public int calculate() {
        byte[] hash = Hash.sha256(input.getBytes(StandardCharsets.UTF_8));
        int h = ((hash[0] & 0xff) << 16) | ((hash[1] & 0xff) << 8) | (hash[2] & 0xff);
        return h | 0x01000000;
    }
}

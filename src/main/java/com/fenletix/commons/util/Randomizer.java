package com.fenletix.commons.util;

import java.security.SecureRandom;

/**
 * Fills a new byte array of the requested length from a fresh SecureRandom.
 */
public class Randomizer {
   public static byte[] createRandomByteArray(int length) {
      byte[] result = new byte[length];
      new SecureRandom().nextBytes(result);
      return result;
   }
}

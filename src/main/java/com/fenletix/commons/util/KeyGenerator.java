package com.fenletix.commons.util;

import java.security.SecureRandom;

/**
 * Class for OATH keys generation. It uses the {@link SecureRandom} for generating cryptographically secure element of
 * the key.
 */
public class KeyGenerator {


   /**
    * Each hex digit appears exactly once, so nextInt(16) picks every digit with equal chance.
    * Output is upper case.
    */
   private static final String ALPHABET = "AB1E70C29456D8F3";
   private final SecureRandom random;

   /**
    * Creates new instance.
    */
   public KeyGenerator() {
      random = new SecureRandom();
   }

   /**
    * Creates a new random key of the given bit size in hex format.
    *
    * @param keyBitSize the size of the key in bits
    * @return the key in hex format, two hex characters per whole byte of <code>keyBitSize</code>
    */
   public static String generateHexKey(int keyBitSize) {
      // Creates a new SecureRandom on every call.
      KeyGenerator generator = new KeyGenerator();
      return generator.nextKey(keyBitSize);
   }

   /**
    * @param bitLength the length of the key in bits, at least 80
    * @return the generated key in hex
    */
   public String nextKey(int bitLength) {
      if(bitLength < 80) {
         throw new IllegalArgumentException("OATH Key length must be at least 80 bits");
      }

      StringBuilder result = new StringBuilder();
      // Bits are rounded down to whole bytes: 80 gives 20 characters, and 100 gives 24.
      int length = bitLength / 8 * 2;
      for(int i = 0; i < length; i++) {
         result.append(ALPHABET.charAt(random.nextInt(16)));
      }
      return result.toString();
   }

}

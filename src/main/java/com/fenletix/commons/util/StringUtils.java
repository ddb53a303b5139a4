package com.fenletix.commons.util;

import java.nio.charset.StandardCharsets;

/**
 * Null-tolerant string helpers: emptiness checks, null replacement and comparisons treat null as a
 * value of its own, while getBytes always encodes as UTF-8.
 */
public class StringUtils {
   public static boolean isEmptyOrNull(String s) {
      // A string of only whitespace is not empty here.
      return s == null || s.isEmpty();
   }

   /**
    * null gives "".
    */
   public static String preventNull(String s) {
      return s == null ? "" : s;
   }

   /**
    * Null-safe; two nulls are equal.
    */
   public static boolean equals(String a, String b) {
      return a == null ? b == null : a.equals(b);
   }

   public static boolean equalsIgnoreCase(String a, String b) {
      return a == null ? b == null : a.equalsIgnoreCase(b);
   }

   /**
    * UTF-8 bytes. null throws NullPointerException.
    */
   public static byte[] getBytes(String s) {
      return s.getBytes(StandardCharsets.UTF_8);
   }
}

package com.fenletix.commons.util;

public class UUID {
   /**
    * A new random UUID string.
    */
   public static String get() {
      return java.util.UUID.randomUUID().toString();
   }
}

package com.fenletix.commons.util;

public class Regexes {
   /**
    * For full matching, e.g. 4 gives "[0-9]{4,}".
    */
   public static String atLeastXDigits(int x) {
      return "[0-9]{" + x + ",}";
   }
}

package com.fenletix.commons.util;

public class Regex {
   /**
    * Full match. A null or empty regex accepts any input.
    */
   public static boolean matches(String input, String regex) {
      return StringUtils.isEmptyOrNull(regex) || input.matches(regex);
   }
}

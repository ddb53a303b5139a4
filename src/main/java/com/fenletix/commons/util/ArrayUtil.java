package com.fenletix.commons.util;

public class ArrayUtil {
   /**
    * A new array with a's elements then b's; null counts as empty.
    */
   public static String[] concat(String[] a, String[] b) {
      String[] first = a == null ? new String[0] : a;
      String[] second = b == null ? new String[0] : b;
      String[] result = new String[first.length + second.length];
      System.arraycopy(first, 0, result, 0, first.length);
      System.arraycopy(second, 0, result, first.length, second.length);
      return result;
   }
}

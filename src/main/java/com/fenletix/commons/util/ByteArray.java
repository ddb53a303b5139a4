/*
 * Copies a slice of a byte array, or joins two, into new arrays; subArray pads with zero bytes
 * when offset plus length runs past the end.
 */
package com.fenletix.commons.util;

import java.util.Arrays;

public class ByteArray {
   public static byte[] subArray(byte[] src, int offset, int length) {
      return Arrays.copyOfRange(src, offset, offset + length);
   }

   public static byte[] concat(byte[] a, byte[] b) {
      byte[] result = Arrays.copyOf(a, a.length + b.length);
      System.arraycopy(b, 0, result, a.length, b.length);
      return result;
   }
}

package com.fenletix.commons.util;

import com.fenletix.commons.oath.OATHException;

import java.math.BigInteger;

public class HEX {
   /**
    * @param secretHex the secret in the hex code
    * @return the bytes represented by the hex string
    */
   public static byte[] toBytes(String secretHex) {
      HEX.validateHex(secretHex);

      // The "10" prefix keeps leading zero bytes and a positive sign, and its byte is removed
      // below. Example: "00ff" gives 0x1000ff, which becomes {0x00, 0xff}. Odd input acts as if
      // left-padded: "abc" gives {0x0a, 0xbc}.
      byte[] bytes = new BigInteger("10" + secretHex, 16).toByteArray();

      return removeFirstByte(bytes);
   }

   /**
    * Removed first byte from byte array.<br/>
    * Equivalent for <code>bytes = Arrays.copyOfRange(bytes, 1, bytes.length);</code>
    *
    * @param bytes to be alterred
    * @return new byte[] array with one byte less than @bytes
    */
   private static byte[] removeFirstByte(byte[] bytes) {
      byte[] newBytes = new byte[bytes.length - 1];
      System.arraycopy(bytes, 1, newBytes, 0, Math.min(bytes.length - 1, newBytes.length));
      return newBytes;
   }

   /**
    * Returns the bytes of the secret in the hex code and pads it with leading zeros so that
    * the length of the returned array equals <code>length</code>.
    * <br>Padding is added to the beginning of the hex string.
    *
    * @param keyHex    the secret in the hex code
    * @param byteCount the number of bytes the secret should be represented
    * @return the array of bytes of the secret
    */
   public static byte[] toBytesWithPadding(String keyHex, int byteCount) {
      return toBytes(keyHex, byteCount, false);
   }

   /**
    * Returns the bytes of the secret in the hex code and pads it with trailing zeros so that
    * the length of the returned array equals <code>length</code>.
    * <br>Padding is added to the end of the string.
    *
    * @param keyHex    the secret in the hex code
    * @param byteCount the number of bytes the secret should be represented
    * @return the array of bytes of the secret
    */
   public static byte[] toBytesWithPaddingToTheRight(String keyHex, int byteCount) {
      return toBytes(keyHex, byteCount, true);
   }

   /**
    * Returns the bytes of the secret in the hex code and pads it with zeros so that
    * the length of the returned array equals <code>length</code>.
    *
    * @param keyHex    the secret in the hex code
    * @param byteCount the number of bytes the secret should be represented
    * @return the array of bytes of the secret
    */
   private static byte[] toBytes(String keyHex, int byteCount, boolean paddingRight) {
      // Pads to byteCount * 2 hex digits; longer input is not shortened.
      int byteLength = byteCount * 2;

      if(paddingRight) {
         // Right padding changes the value: "abc" to 2 bytes becomes "abc0".
         for(; keyHex.length() < byteLength; keyHex = addZeroRight(keyHex)) {
         }
      } else {
         for(; keyHex.length() < byteLength; keyHex = addZeroLeft(keyHex)) {
         }
      }

      return toBytes(keyHex);
   }

   private static String addZeroLeft(String keyHex) {
      return "0" + keyHex;
   }

   private static String addZeroRight(String keyHex) {
      return keyHex + "0";
   }

   /**
    * Two lower-case digits per byte with the leading zero kept, e.g. 0x0a gives "0a". An empty
    * array gives "".
    */
   public static String toHex(byte[] bytes) {
      StringBuilder result = new StringBuilder(bytes.length * 2);

      for(byte byteInt : bytes) {
         int positive = byteInt & 0xff;
         if(positive < 0x10) {
            result.append("0");
         }
         result.append(Long.toString(positive, 16));
      }
      return result.toString();
   }

   /**
    * Validate that the secret is with the correct hex values 0123456789ABCDEFabcdef
    *
    * @param secret the string to be validated to contain hex literal
    */
   public static void validateHex(String secret) {
      // The regex also allows an empty match, so emptiness must be rejected separately here.
      if(secret == null || secret.equals("")) {
         throw new OATHException("Hexadecimal string must not be empty or null");
      }

      if(!secret.matches("[0123456789ABCDEFabcdef]*")) {
         throw new OATHException(
               "Invalid content in hexadecimal string: %s (only the following characters are allowed: 0123456789ABCDEFabcdef)",
               secret);
      }
   }

   /**
    * Validate that the secret is with the correct hex values 0123456789ABCDEFabcdef<br>
    * and that its length is a multiple of 2 (unless it is "0")
    *
    * @param secret the string to be validated to contain hex literal
    */
   public static void validateHexWithNoPadding(String secret) {
      HEX.validateHex(secret);

      // "0" is exempt from the even-length rule.
      if(!"0".equals(secret) && (secret.length() % 2 != 0)) {
         throw new OATHException("Invalid hexadecimal string: %s (length must be a multiple of 2)", secret);
      }
   }
}

package com.fenletix.commons.util;

/**
 * encode/decode: standard alphabet, padded, no line wraps; decode ignores whitespace.
 * encodeUrl/decodeUrl: base64url, written without padding; read with or without it.
 */
public class Base64 {
   public static String encode(byte[] data) {
      return java.util.Base64.getEncoder().encodeToString(data);
   }

   public static byte[] decode(String data) {
      return java.util.Base64.getDecoder().decode(data.replaceAll("\\s", ""));
   }

   public static String encodeUrl(byte[] data) {
      return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(data);
   }

   public static byte[] decodeUrl(String data) {
      return java.util.Base64.getUrlDecoder().decode(data);
   }
}

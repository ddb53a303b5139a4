/*
 * Wraps the JDK form coding with UTF-8 fixed. The platform always supports UTF-8, so the checked
 * exception is rethrown unchecked rather than declared. Spaces become + on encode, and + becomes a
 * space on decode.
 */
package com.fenletix.commons.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * UTF-8 form encoding (URLEncoder/URLDecoder).
 */
public class URLCoder {
   public static String encode(String s) {
      try {
         return URLEncoder.encode(s, "UTF-8");
      } catch(UnsupportedEncodingException e) {
         throw new RuntimeException("UTF-8 not supported", e);
      }
   }

   public static String decode(String s) {
      try {
         return URLDecoder.decode(s, "UTF-8");
      } catch(UnsupportedEncodingException e) {
         throw new RuntimeException("UTF-8 not supported", e);
      }
   }
}

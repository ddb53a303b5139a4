/*
 * Checked exception, so callers must catch or declare it; it carries a message and optionally a
 * cause.
 */
package com.fenletix.commons.oath.otpauth;

public class OtpAuthParserException extends Exception {

   public OtpAuthParserException(String message) {
      super(message);
   }

   public OtpAuthParserException(String message, Throwable cause) {
      super(message, cause);
   }
}

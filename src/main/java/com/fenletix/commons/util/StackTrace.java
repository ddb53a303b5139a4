package com.fenletix.commons.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a throwable into text in one of two ways: the messages along its cause chain, or the full
 * printed stack trace.
 */
public class StackTrace {
   /**
    * The messages of the exception and its causes, one per line.
    */
   public static String getMessagesFromException(Throwable throwable) {
      StringBuilder result = new StringBuilder();
      // A null throwable gives an empty string. Causes with a null message are skipped, and each
      // kept message ends with a newline.
      for(Throwable t = throwable; t != null; t = t.getCause()) {
         if(t.getMessage() != null) {
            result.append(t.getMessage()).append('\n');
         }
      }
      return result.toString();
   }

   public static String getStackTraceFromException(Throwable throwable) {
      StringWriter writer = new StringWriter();
      // printStackTrace also prints the causes, so the whole chain is captured.
      throwable.printStackTrace(new PrintWriter(writer));
      return writer.toString();
   }
}

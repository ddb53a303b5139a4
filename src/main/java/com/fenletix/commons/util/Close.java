package com.fenletix.commons.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a resource when one is given; only an IOException is swallowed, so unchecked exceptions
 * from close still reach the caller.
 */
public class Close {
   /**
    * Null-safe; an IOException is swallowed.
    */
   public static void close(Closeable closeable) {
      if(closeable != null) {
         try {
            closeable.close();
         } catch(IOException e) {
         }
      }
   }
}

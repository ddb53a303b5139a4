package com.fenletix.commons.util;

public class Time {
   public static long currentTimeMillis() {
      return System.currentTimeMillis();
   }

   public static long currentTimeSeconds() {
      return System.currentTimeMillis() / 1000;
   }

   /**
    * An interrupt ends the sleep early and is swallowed.
    */
   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch(InterruptedException e) {
      }
   }

   /**
    * Sleeps for a decimal millisecond count given as a string. Null, unparsable or negative input
    * does not sleep and does not throw.
    */
   public static void sleep(String millis) {
      try {
         sleep(Long.parseLong(millis));
      } catch(IllegalArgumentException e) {
      }
   }
}

package com.fenletix.commons.util;

/**
 * Counts from construction.
 */
public class TimeDelay {
   private final long startTime = System.currentTimeMillis();

   /**
    * Sleeps whatever is left so that at least minimumMillis have passed since construction.
    */
   public void delay(long minimumMillis) {
      long remaining = minimumMillis - (System.currentTimeMillis() - startTime);
      if(remaining > 0) {
         Time.sleep(remaining);
      }
   }
}

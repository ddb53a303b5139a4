/*
 * Measures the wall-clock milliseconds since construction; toString renders the same elapsed
 * value.
 */
package com.fenletix.commons.util;

/**
 * Stopwatch utility
 */
public class StopWatch {
   private final long startTime;

   public StopWatch(){
      startTime = System.currentTimeMillis();
   }

   public long getTime() {
      return System.currentTimeMillis() - startTime;
   }

   @Override
   public String toString() {
      return "" + getTime();
   }
}

/*
 * Picks random numbers from a range using a SecureRandom held by each generator instance; the
 * static methods build a new generator for every call. An empty or reversed range returns min.
 */
package com.fenletix.commons.util;

import java.security.SecureRandom;

public class NumberGenerator {
   protected SecureRandom random = new SecureRandom();

   public static int generate(int min, int max) {
      return new IntegerNumberGenerator(min, max).nextInt();
   }

   public static long generate(long min, long max) {
      return new LongNumberGenerator(min, max).nextLong();
   }

   private static class IntegerNumberGenerator extends NumberGenerator {
      private final int min;
      private final int max;

      public IntegerNumberGenerator(int min, int max) {
         this.min = min;
         this.max = max;
      }

      public int nextInt() {
         if(min == max || max < min) {
            return min;
         }

         // The result lies in [min, max), so max is never returned; for example, (1, 7) yields 1
         // to 6.
         return min + random.nextInt(max - min);
      }
   }

   private static class LongNumberGenerator extends NumberGenerator {
      private final long min;
      private final long max;

      public LongNumberGenerator(long min, long max) {
         this.min = min;
         this.max = max;
      }

      public long nextLong() {
         if(min == max || max < min) {
            return min;
         }

         double v = random.nextDouble();

         // v in [0, 1) blends min and max, then adds v before truncation; for example, min 10, max
         // 20 and v 0.5 give 5 + 10 + 0.5 = 15.5, which becomes 15.
         return (long) (v * max + (1.0 - v) * min + v);
      }
   }
}

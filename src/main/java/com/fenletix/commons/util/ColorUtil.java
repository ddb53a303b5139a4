package com.fenletix.commons.util;

/**
 * Operations on colors
 */
public class ColorUtil {
   /**
    * The int literal is negative and widens to 0xFFFFFFFFFFFF00FF. A parsed 8-digit color is never
    * negative, so it can never equal this value.
    */
   public static long COLOR_ERROR = 0xFFFF00FF;

   /**
    * Parses a color string in #AARRGGBB format.
    *
    * @param color the color string
    * @return the parsed color value, or {@link #COLOR_ERROR} if the string is not valid
    */
   public static long convertColorString(String color) {
      if(verifyColorString(color)) {
         // Eight hex digits give 0 to 0xFFFFFFFF, which always fits in a long.
         return parseLong(color.substring(1));
      }
      return COLOR_ERROR;
   }

   /**
    * @param color the color string
    * @return true if color is in #AARRGGBB format
    */
   public static boolean verifyColorString(String color) {
      if(color == null) {
         return false;
      }
      try {
         if(!color.startsWith("#")) {
            return false;
         }

         if(color.length() != 9) {
            return false;
         }

         // try parsing as a long to check characters
         parseLong(color.substring(1));

      } catch(Exception e) {
         return false;
      }

      return true;
   }

   /**
    * Failures become unchecked; verifyColorString catches them to report false.
    */
   private static long parseLong(String hexColor) {
      long value;
      try {
         value = Long.parseLong(hexColor, 16);
      } catch(Exception e) {
         throw new RuntimeException("ParseLong", e);
      }
      return value;
   }

   /**
    * @param colorAARRGGBB color in AARRGGBB fromat
    * @return same alpha but half brightness color in AARRGGBB format
    */
   public static long createColorHalfBrightness(long colorAARRGGBB) {
      return createColorBrightness(colorAARRGGBB, 0.5f);
   }

   /**
    * @param colorAARRGGBB color in AARRGGBB format
    * @param ratio 0...1
    * @return same alpha but brightness correstpoinding to ratio
    */
   public static long createColorBrightness(long colorAARRGGBB, float ratio) {
      // Blue
      long toReturn = limit255((long) (ratio * ((0x0000FF & colorAARRGGBB) >> 0)));
      // Green
      toReturn |= limit255((long) (ratio * ((0x0000FF00 & colorAARRGGBB) >> 8))) << 8;
      // Red
      toReturn |= limit255((long) (ratio * ((0x00FF0000 & colorAARRGGBB) >> 16))) << 16;
      // Alpha
      toReturn |= (255 & ((0xFF000000 & colorAARRGGBB) >> 24)) << 24;
      // Example: 0xFF804020 at ratio 0.5 gives 0xFF402010. The 255 mask on alpha drops the bits
      // above the alpha byte that the widened literal 0xFF000000 would keep.
      return toReturn;
   }

   /**
    * A ratio above 1 saturates a channel at 255.
    */
   private static long limit255(long l) {
      return Math.min(Math.max(l, 0), 255);
   }

   /**
    * Always 8 lower-case digits. A negative int prints as its two's complement, e.g. "#ff000000".
    */
   public static String colorToString(int color) {
      return "#" + String.format("%08x", color);
   }
}

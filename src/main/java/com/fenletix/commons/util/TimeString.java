/*
 * Formats a millisecond duration by testing it against the day, hour and minute thresholds from
 * largest down. It divides by the first unit the value reaches, or by a second when it reaches
 * none. The count is paired with the singular or plural name held in the TimeDescription given at
 * construction.
 */
package com.fenletix.commons.util;

/**
 * Renders a duration in its largest non-zero unit, floored, e.g. "2 days" or "1 hour".
 */
public class TimeString {
   private static final long SECOND = 1000;
   private static final long MINUTE = 60 * SECOND;
   private static final long HOUR = 60 * MINUTE;
   private static final long DAY = 24 * HOUR;

   private final TimeDescription description;

   public TimeString(TimeDescription description) {
      this.description = description;
   }

   /**
    * 90000 ms reaches MINUTE and gives 1 with the minute name, since 90000 / 60000 is 1. Anything
    * under a second falls through to the seconds branch and gives 0 with the plural name.
    */
   public String timeToString(long millis) {
      if(millis >= DAY) {
         return format(millis / DAY, description.day, description.days);
      } else if(millis >= HOUR) {
         return format(millis / HOUR, description.hour, description.hours);
      } else if(millis >= MINUTE) {
         return format(millis / MINUTE, description.minute, description.minutes);
      }
      return format(millis / SECOND, description.second, description.seconds);
   }

   private static String format(long count, String singular, String plural) {
      // Only a count of exactly one takes the singular; zero and negative counts take the plural.
      return count + " " + (count == 1 ? singular : plural);
   }

   /**
    * Localized unit names, singular and plural.
    */
   public static class TimeDescription {
      private final String day;
      private final String days;
      private final String hour;
      private final String hours;
      private final String minute;
      private final String minutes;
      private final String second;
      private final String seconds;

      public TimeDescription(String day, String days, String hour, String hours, String minute, String minutes,
                             String second, String seconds) {
         this.day = day;
         this.days = days;
         this.hour = hour;
         this.hours = hours;
         this.minute = minute;
         this.minutes = minutes;
         this.second = second;
         this.seconds = seconds;
      }
   }
}

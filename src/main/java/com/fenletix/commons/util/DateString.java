package com.fenletix.commons.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * A date and time in the default locale and time zone.
 */
public class DateString {
   private final long millis;

   public DateString(long millis) {
      this.millis = millis;
   }

   @Override
   public String toString() {
      return DateFormat.getDateTimeInstance().format(new Date(millis));
   }
}

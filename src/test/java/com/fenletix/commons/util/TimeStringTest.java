/*
 * Checks that TimeString renders a millisecond duration as a whole count of the largest unit it
 * reaches, with the singular label only for exactly one.
 */
package com.fenletix.commons.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The expiry text on a profile card: the largest non-zero unit, floored, singular for one.
 */
public class TimeStringTest
{
    @Test
    public void largestUnitFlooredWithSingularAndPlural()
    {
        TimeString time = new TimeString(new TimeString.TimeDescription("day", "days", "hour", "hours", "minute",
                "minutes", "second", "seconds"));
        // Durations are in milliseconds, so a day is 86,400,000.
        long second = 1000, minute = 60 * second, hour = 60 * minute, day = 24 * hour;

        assertEquals("2 days", time.timeToString(2 * day + 5 * hour));
        assertEquals("1 day", time.timeToString(day));
        // One millisecond short of a day is 23 h 59 min 59.999 s, which is floored to 23 hours,
        // not rounded up to a day.
        assertEquals("23 hours", time.timeToString(day - 1));
        assertEquals("1 hour", time.timeToString(hour + 59 * minute));
        assertEquals("1 minute", time.timeToString(minute));
        assertEquals("59 seconds", time.timeToString(minute - 1));
        assertEquals("1 second", time.timeToString(second));
        // Under a second floors to zero, and zero takes the plural label.
        assertEquals("0 seconds", time.timeToString(999));
    }
}

/*
 * Vibrates the device for a given time, 500 ms by default, unless a process-wide static flag has
 * been turned off with disable; errors from the vibrator service are printed and swallowed.
 */
package com.fenletix.android.util;

import android.content.Context;
import android.os.Vibrator;

public class Vibration {

    private static boolean enabled = true;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static void vibrate(Context context) {
        vibrate(context, 500);
    }

    public static void vibrate(Context context, long milliseconds) {
        try {
            if (enabled) {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(milliseconds);
                }
            }
        } catch (Exception e) {
            System.out.println("VibrateException: " + e);
        }
    }
}

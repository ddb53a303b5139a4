package com.fenletix.android.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeScreen {

    private static final long WAKE_MS = 3000;

    /**
     * Turns the screen on for a few seconds. Needs the WAKE_LOCK permission. The lock is released
     * by its timeout.
     */
    @SuppressWarnings("deprecation")
    public static void wakeScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "security:wakescreen");
        wakeLock.acquire(WAKE_MS);
    }
}

/*
 * Shows the splash layout and, after a fixed delay, moves on to the home screen and closes itself.
 * onCreate schedules a one-shot Timer whose task runs on the timer's own thread, cancels the
 * timer, navigates home and finishes. onDestroy cancels a pending timer, so leaving the screen
 * early drops the scheduled navigation.
 */
package com.fenletix.onetouch;

import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity that show a splash screen. When a time (BaseSplashScreenActivity#SPLASH_TIMEOUT_IN_MILLISECONDS
 * ms) has past the next activity is started.
 */
public abstract class BaseSplashScreenActivity extends BaseActivity {
    /**
     * Delay counted from onCreate: 1500 ms, so navigation happens one and a half seconds later.
     */
    private static final int SPLASH_TIMEOUT_IN_MILLISECONDS = 1500;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resetRunning();

        setContentView(R.layout.splash_screen_activity);

        startTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    private synchronized void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startNextActivity();
            }
        }, SPLASH_TIMEOUT_IN_MILLISECONDS);
    }

    /**
     * Synchronized with startTimer because the field is cleared from two threads, the UI thread in
     * onDestroy and the timer thread in startNextActivity; the null check makes a second call
     * harmless.
     */
    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startNextActivity() {
        stopTimer();
        HomeActivity.navigateTo(this);
        finish();
    }
}

/*
 * Shows a live TOTP code with a progress bar for one profile. show makes the area visible, start
 * refreshes the code and bar at once and then on a Timer thread, posting every view change to the
 * UI thread, and stop cancels the timer. The timer keeps running until stop is called.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.fenletix.commons.oath.TOTPToken;
import com.fenletix.onetouch.oath.PrintOTP;
import com.fenletix.onetouch.profile.Profile;

import java.util.Timer;
import java.util.TimerTask;

public class ProfileCardOTP {

    public interface Listener {
        void onClick();
    }

    private final Activity activity;
    private final ViewGroup layout;
    private final AppCompatButton button;
    private final TextView titleView;
    private final ProgressBar progressBar;
    private final TOTPToken token;

    /**
     * Null while not running; stopTimer clears it so the next start builds a fresh timer.
     */
    private Timer timer;

    ProfileCardOTP(Activity activity, ViewGroup layout, Profile profile, TOTPToken token) {
        this.activity = activity;
        this.layout = layout;
        this.button = layout.findViewById(R.id.button);
        this.titleView = layout.findViewById(R.id.button_title);
        this.progressBar = layout.findViewById(R.id.progress_bar);
        this.token = token;

        // The shared layout IDs are replaced with IDs derived from the user name, one set per
        // profile.
        this.button.setId(ViewId.otpButton(profile.username));
        this.progressBar.setId(ViewId.otpProgressBar(profile.username));
    }

    public void show() {
        layout.setVisibility(View.VISIBLE);
    }

    public void start() {
        startTimer();
    }

    void stop() {
        stopTimer();
    }

    public void setOnClickListener(final Listener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick();
            }
        });
    }

    private void startTimer() {
        // With delay 0 and period 333 ms the code and bar refresh about three times a second, so a
        // new time step shows within a third of a second.
        long delay = 0;
        long period = 333;

        // Called once on the calling thread before the timer is created, so the first code is
        // computed before any timer tick.
        nextOtp();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                nextOtp();
            }
        }, delay, period);    }

    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and startTimer
            // creates a new one.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * After the first call this runs on the Timer thread, which is why both view updates below are
     * posted.
     */
    private void nextOtp() {
        String otp = token.createOTP();
        setOtpText(new PrintOTP(otp).nice());
        float position = token.positionInTimeStepWindow();
        // The position is scaled by 100 and truncated; for example 0.425 becomes 42.5 and the cast
        // gives 42.
        setProgressBar((int) (position * 100));
    }

    private void setOtpText(final String otpText) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleView.setText(otpText);
            }
        });
    }

    private void setProgressBar(final int value) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(value);
            }
        });
    }

}

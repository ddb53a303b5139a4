/*
 * Shows the welcome layout when the user has no profiles and passes taps on its install button to
 * the parent activity's listener. start() fills the activity with the layout and wires the button;
 * stop() drops both references, so a tap after stop reaches no one.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenletix.onetouch.enrollment.CommandUrl;

public class HomeActivityEmptyScreen implements HomeActivityScreen {
    /**
     * Listener for this screen to communicate with parent Activity.
     */
    public interface Listener {
        void emptyScreenStartInstallationClicked();
    }

    private Activity activity;
    private Listener listener;

    HomeActivityEmptyScreen(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * A return command that arrives while this screen is shown is dropped, not stored for later.
     */
    @Override
    public void setReturnCommand(CommandUrl commandUrl, String applicationId) {
        // Just ignore the return command
    }

    @Override
    public void start() {
        // The layout must be set first, since the findViewById lookups below search it.
        activity.setContentView(R.layout.home_activity_empty);
        ((TextView) activity.findViewById(R.id.welcome_message_title)).setText(AppString.welcomeMessageTitle(activity));
        ((TextView) activity.findViewById(R.id.welcome_message_text)).setText(AppString.welcomeMessageText(activity));
        activity.findViewById(R.id.button_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is null once stop() has run.
                if (listener != null) {
                    listener.emptyScreenStartInstallationClicked();
                }
            }
        });
    }

    @Override
    public void stop() {
        this.activity = null;
        this.listener = null;
    }
}

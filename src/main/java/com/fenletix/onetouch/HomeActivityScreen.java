package com.fenletix.onetouch;

import com.fenletix.onetouch.enrollment.CommandUrl;

/**
 * One of the screens HomeActivity shows in its content frame: the empty screen or the profiles
 * screen.
 */
public interface HomeActivityScreen {
    void start();

    void stop();

    void setReturnCommand(CommandUrl commandUrl, String applicationId);
}

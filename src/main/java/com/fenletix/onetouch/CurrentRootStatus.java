/*
 * Builds a RootStatus from RootCheck: whether the device counts as rooted, converted through
 * TrueFalse.parse, plus RootCheck's description text.
 */
package com.fenletix.onetouch;

import android.content.Context;

import com.fenletix.android.util.RootCheck;
import com.fenletix.util.TrueFalse;

public class CurrentRootStatus {
    public static RootStatus get(Context context) {
        RootStatus status = new RootStatus();
        status.rooted = TrueFalse.parse(RootCheck.isRooted(context));
        status.description = RootCheck.getRootRescription(context);
        return status;
    }
}

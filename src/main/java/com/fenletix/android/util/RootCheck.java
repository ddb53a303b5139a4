/*
 * Asks the RootBeer library whether the device looks rooted and, if so, builds text naming which
 * of its individual checks fired. Each call makes a new RootBeer and reruns the checks.
 */
package com.fenletix.android.util;

import android.content.Context;

import com.scottyab.rootbeer.RootBeer;
import com.scottyab.rootbeer.util.Utils;

public class RootCheck {

    public static boolean isRooted(Context context) {
        RootBeer rootBeer = new RootBeer(context);
        return rootBeer.isRooted();
    }

    public static String getRootRescription(Context context) {

        RootBeer rootBeer = new RootBeer(context);
        // Returns null for a device judged not rooted, so null and a non-null string mean
        // different things to callers.
        if (!rootBeer.isRooted()) {
            return null;
        }

        // Each check that fires appends its label with a trailing comma. For example, only test
        // keys and an su binary give "Test Keys,SU Binary,". If the overall verdict is rooted but
        // no listed check fires, the result is an empty string.
        String desc = "";

        if (rootBeer.detectRootManagementApps()) {
            desc += "Root Management Apps,";
        }
        if (rootBeer.detectPotentiallyDangerousApps()) {
            desc += "Potentially Dangerous Apps,";
        }
        if (rootBeer.detectTestKeys()) {
            desc += "Test Keys,";
        }
        if (rootBeer.checkForBusyBoxBinary()) {
            desc += "BusyBox Binary,";
        }
        if (rootBeer.checkForSuBinary()) {
            desc += "SU Binary,";
        }
        if (rootBeer.checkSuExists()) {
            desc += "SU Exists,";
        }
        if (rootBeer.checkForRWPaths()) {
            desc += "RW Paths,";
        }
        if (rootBeer.checkForDangerousProps()) {
            desc += "Dangerous Props,";
        }
        if (rootBeer.detectRootCloakingApps()) {
            desc += "Root Cloaking Apps,";
        }
        if (rootBeer.checkForMagiskBinary()) {
            desc += "Magisk Binary,";
        }
        if (Utils.isSelinuxFlagInEnabled()) {
            desc += "Selinux Flag Is Enabled,";
        }

        return desc;
    }
}

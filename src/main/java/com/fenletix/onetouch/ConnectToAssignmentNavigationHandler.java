/*
 * Decides where a command URL leads by keeping only the stored PKI profiles whose issuer matches
 * the URL's issuer. With exactly one match it goes straight to the connect screen with that
 * profile. With none or several it opens the profile selection screen, which lists the matches or
 * reports that none fit.
 */
package com.fenletix.onetouch;

import android.app.Activity;

import com.fenletix.onetouch.enrollment.CommandUrl;
import com.fenletix.onetouch.pki.LaunchMode;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

import java.util.List;

class ConnectToAssignmentNavigationHandler {
    private final Activity activity;
    private final Storage storage;

    ConnectToAssignmentNavigationHandler(Activity activity) {
        this.activity = activity;
        this.storage = new StorageAndroid(activity);
    }

    void handle(CommandUrl commandUrl, String applicationId, LaunchMode launchMode) {
        List<ProfilePKI> profilePKIs = ProfileUtil.toPKI(
                ProfileUtil.getProfilesUsingIssuer(storage.getProfilesPKI(), commandUrl.issuer));
        // For example, two matching profiles and zero matching profiles both take the else branch.
        if (profilePKIs.size() == 1) {
            ConnectToAssignmentActivity.navigateTo(activity, profilePKIs.get(0), commandUrl, applicationId, launchMode);
        } else {
            ConnectToAssignmentSelectProfileActivity.navigateTo(activity, commandUrl, applicationId, launchMode);
        }
    }
}

// Stand-in for the push-messaging client library's options, which cannot be had here. Only what
// the app calls: getGcmSenderId(), read from the app's string resource "gcm_defaultSenderId".
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {

    private final String gcmSenderId;

    /**
     * The resource is looked up by name, so no generated R is needed; without it the id is null.
     */
    FirebaseOptions(Context context) {
        int id = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
        gcmSenderId = (id == 0) ? null : context.getString(id);
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}

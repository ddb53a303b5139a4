package com.fenletix.android.util;

import android.content.Context;
import android.content.Intent;

public class Share {

    /**
     * Lets the user pick an app to send plain text to.
     */
    public static void text(Context context, String chooserTitle, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}

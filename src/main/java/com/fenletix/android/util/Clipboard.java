/*
 * Puts plain text on the system clipboard as the primary clip, replacing whatever clip was there
 * before.
 */
package com.fenletix.android.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Clipboard {

    private final Context context;

    public Clipboard(Context context) {
        this.context = context;
    }

    public void setText(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The "text" label only describes the clip; apps that paste read the text itself.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}

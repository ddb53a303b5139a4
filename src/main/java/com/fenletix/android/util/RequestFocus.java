package com.fenletix.android.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Focuses the field and shows the soft keyboard for it. The keyboard is asked for a moment later,
 * because while an activity is starting or resuming its window does not have focus yet.
 */
public class RequestFocus {

    private static final long KEYBOARD_DELAY_MS = 200;

    public RequestFocus(final EditText editText) {
        editText.requestFocus();
        editText.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }, KEYBOARD_DELAY_MS);
    }
}

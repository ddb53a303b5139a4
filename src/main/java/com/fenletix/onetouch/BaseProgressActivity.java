/*
 * Shows a progress bar with a line of text; the bar is styled through ApplyStyle on creation, and
 * subclasses change the text with setProgressText.
 */
package com.fenletix.onetouch;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class BaseProgressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_progress_activity);
        ApplyStyle.applyStyleToProgressBar(this, (ProgressBar) findViewById(R.id.progress_bar));
    }

    /**
     * Looks up the view on each call, so it works only after onCreate has set the layout.
     */
    protected void setProgressText(String text) {
        ((TextView) findViewById(R.id.progress_text_view)).setText(text);
    }
}

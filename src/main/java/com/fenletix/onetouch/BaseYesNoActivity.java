/*
 * Base screen for a yes/no question: it sets a message layout and a bottom bar with No on the left
 * and Yes on the right, and forwards the presses to the subclass's noPressed and yesPressed. The
 * center button gets no text, so it stays hidden. Subclasses set the question with setMessage once
 * onCreate has set the layout.
 */
package com.fenletix.onetouch;

import android.os.Bundle;
import android.widget.TextView;

public abstract class BaseYesNoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_message_bottom_bar_activity);

        new BottomBar(this, R.id.bottom_bar).setLeftButtonText(getString(R.string.no))
                .setRightButtonText(getString(R.string.yes))
                .setOnClickListener(new BottomBar.OnClickListener() {
                                        @Override
                                        public void onLeftButtonClicked(BottomBar bottomBar) {
                                            noPressed();
                                        }

                                        @Override
                                        public void onRightButtonClicked(BottomBar bottomBar) {
                                            yesPressed();
                                        }

                                        @Override
                                        public void onCenterButtonClicked(BottomBar bottomBar) {
                                        }
                                    }
                );
    }

    /**
     * Works only after onCreate has set the layout; before that findViewById finds no view.
     */
    public void setMessage(String message) {
        ((TextView) findViewById(R.id.message)).setText(message);
    }

    /**
     * Called on the UI thread when the right-hand Yes button is clicked.
     */
    protected abstract void yesPressed();

    protected abstract void noPressed();
}

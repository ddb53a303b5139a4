/*
 * Base screen that shows a message above a bottom bar. The center button, labelled continue, calls
 * the subclass's continuePressed, and the side buttons do nothing.
 */
package com.fenletix.onetouch;

import android.os.Bundle;
import android.widget.TextView;

public abstract class BaseInformationActivity
extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.base_message_bottom_bar_activity);
    new BottomBar(this, R.id.bottom_bar)
    .setCenterButtonText(getString(R.string.continue_str))
    .setOnClickListener(new BottomBar.OnClickListener() {
      @Override
      public void onCenterButtonClicked(BottomBar bottomBar) {
        continuePressed();
      }
      @Override
      public void onLeftButtonClicked(BottomBar bottomBar) {
      }
      @Override
      public void onRightButtonClicked(BottomBar bottomBar) {
      }
    });
  }

  public void setMessage(String message) {
    // The view only exists after super.onCreate has set the layout, so call this after that.
    TextView messageTextView = findViewById(R.id.message);
    messageTextView.setText(message);
  }

  protected abstract void continuePressed();
}

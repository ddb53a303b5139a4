/*
 * Drives a settings row layout found by id, with title and text views, a button, a switch and an
 * arrow. The button and switch start hidden and appear only when a click or checked listener is
 * set. Their events reach those listeners on the UI thread after a 250 ms delay, via a short-lived
 * thread for each event. setChecked detaches the switch listener while changing state, so those
 * updates do not notify. Setters return the row for chaining.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fenletix.commons.util.Time;

public class TitleTextButtonSwitcherRow {

  private final Activity activity;
  private final ViewGroup parent;

  private OnCheckedListener onCheckedListener = null;
  private OnClickListener onClickListener = null;

  /**
   * parentId must name a view in the activity's current layout that holds children with the ids
   * title, text, button, switcher and arrow; otherwise lookups return null and these calls throw.
   */
  TitleTextButtonSwitcherRow(Activity activity, int parentId) {
    this.activity = activity;
    this.parent = activity.findViewById(parentId);

    getButton().setVisibility(View.GONE);
    getSwitcher().setVisibility(View.GONE);
    getArrow().setVisibility(View.GONE);

    getButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clicked();
      }
    });

    // The switch listener is attached even while onCheckedListener is null; the delayed callback
    // checks for null when it runs.
    addCheckedListener();
  }

  void hide() {
    // Hiding the parent already hides every child on screen; the arrow keeps its own visibility
    // setting.
    parent.setVisibility(View.GONE);

    getTitle().setVisibility(View.GONE);
    getText().setVisibility(View.GONE);
    getButton().setVisibility(View.GONE);
    getSwitcher().setVisibility(View.GONE);
  }

  private void addCheckedListener() {
    getSwitcher().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        checkedChanged(value);
      }
    });
  }

  private void removeCheckedListener() {
    getSwitcher().setOnCheckedChangeListener(null);
  }

  public TitleTextButtonSwitcherRow setTitle(String title) {
    TextView textView = parent.findViewById(R.id.title);
    textView.setText(title);
    return this;
  }

  public TitleTextButtonSwitcherRow setText(String text) {
    TextView textView = parent.findViewById(R.id.text);
    textView.setText(text);
    return this;
  }

  /**
   * Detaching first keeps this change from reaching checkedChanged, so only changes made outside
   * this method notify onCheckedListener.
   */
  TitleTextButtonSwitcherRow setChecked(boolean value) {
    removeCheckedListener();
    getSwitcher().setChecked(value);
    addCheckedListener();

    return this;
  }

  boolean isChecked() {
    return getSwitcher().isChecked();
  }

  /**
   * The lock matches the one the delayed callback takes, so a pending notification sees either the
   * old or the new listener; passing null hides the switch and drops pending notifications.
   */
  synchronized TitleTextButtonSwitcherRow setOnCheckedListener(OnCheckedListener onCheckedListener) {
    getSwitcher().setVisibility(getVisibility(onCheckedListener != null));

    this.onCheckedListener = onCheckedListener;

    return this;
  }

  /**
   * Shares the lock with the delayed click callback; passing null hides the button, and a click
   * already waiting then finds no listener.
   */
  public synchronized TitleTextButtonSwitcherRow setOnClickListener(OnClickListener onClickListener) {
    getButton().setVisibility(getVisibility(onClickListener != null));

    this.onClickListener = onClickListener;

    return this;
  }

  /**
   * Views are looked up on every call, with no caching, so each getter reflects the parent's
   * current children.
   */
  private SwitchCompat getSwitcher() {
    return parent.findViewById(R.id.switcher);
  }

  private TextView getTitle() {
    return parent.findViewById(R.id.title);
  }

  private TextView getText() {
    return parent.findViewById(R.id.text);
  }

  private Button getButton() {
    return parent.findViewById(R.id.button);
  }

  private ImageView getArrow() {
    return parent.findViewById(R.id.arrow);
  }

  TitleTextButtonSwitcherRow displayArrow() {
    getArrow().setVisibility(View.VISIBLE);

    return this;
  }

  interface OnCheckedListener {
    void onChecked(TitleTextButtonSwitcherRow row, boolean value);
  }

  /**
   * Each change starts its own thread and delay, so quick toggles each deliver the value they
   * carried; for example, on then off yields true and then false callbacks.
   */
  private void checkedChanged(final boolean value) {
    // Notify the listener on the UI thread after a short delay

    new Thread(new Runnable() {
      @Override
      public void run() {
        Time.sleep(250);

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            synchronized (TitleTextButtonSwitcherRow.this) {
              if (onCheckedListener != null) {
                onCheckedListener.onChecked(TitleTextButtonSwitcherRow.this, value);
              }
            }
          }
        });
      }
    }).start();
  }

  interface OnClickListener {
    void onClicked(TitleTextButtonSwitcherRow row);
  }

  /**
   * The lock is held only while the thread is started; the listener runs later on the UI thread,
   * under the lock taken there.
   */
  private synchronized void clicked() {
    // Notify the listener on the UI thread after a short delay

    new Thread(new Runnable() {
      @Override
      public void run() {
        Time.sleep(250);

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            synchronized (TitleTextButtonSwitcherRow.this) {
              if (onClickListener != null) {
                onClickListener.onClicked(TitleTextButtonSwitcherRow.this);
              }
            }
          }
        });
      }
    }).start();
  }

  private int getVisibility(boolean condition) {
    if (condition) {
      return View.VISIBLE;
    } else {
      return View.GONE;
    }
  }

}

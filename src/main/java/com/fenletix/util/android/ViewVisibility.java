package com.fenletix.util.android;

import android.view.View;

public class ViewVisibility {
  /**
   * Calls setVisibility only when the value actually changes, skipping redundant updates.
   */
  public static void set(View view, int visibility) {
    if (view.getVisibility() != visibility) {
      view.setVisibility(visibility);
    }
  }
}

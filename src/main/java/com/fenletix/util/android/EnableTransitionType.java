package com.fenletix.util.android;

import android.animation.LayoutTransition;
import android.os.Build;
import android.view.ViewGroup;

public class EnableTransitionType {

  /**
   * Does nothing below API 16 or when the group has no LayoutTransition set.
   */
  public static void changing(ViewGroup viewGroup) {
    // enable CHANGING transitions on the view group's layout transition, if it has one
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      LayoutTransition parentLayoutTransition = viewGroup.getLayoutTransition();
      if (parentLayoutTransition != null) {
        parentLayoutTransition.enableTransitionType(LayoutTransition.CHANGING);
      }
    }
  }

}

/*
 * Splash screen whose behaviour comes entirely from BaseSplashScreenActivity; onCreate adds
 * nothing of its own.
 */
package com.fenletix.onetouch;

import android.os.Bundle;

public class SplashScreenActivity extends BaseSplashScreenActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

}

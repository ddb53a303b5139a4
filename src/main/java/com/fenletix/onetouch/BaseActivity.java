/*
 * Common base for the app's activities. It locks small and normal screens to portrait and makes
 * the action bar's up button finish the activity. It also keeps a process-wide count of resumed
 * activities, so other code can ask whether any of these screens is in the foreground.
 */
package com.fenletix.onetouch;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity
extends AppCompatActivity {
  /**
   * One counter is shared by every subclass instance. Example: A resumes (1), A pauses (0), B
   * resumes (1). isRunning is true whenever the count is above zero.
   */
  private static int runningCounter = 0;
  private static void setRunning() { runningCounter++; }
  private static void setNotRunning() { runningCounter--; }

  public static boolean isRunning() {
    return runningCounter > 0;
  }

  public static void resetRunning() {
    // Sets the count to zero regardless of which activities are currently resumed.
    runningCounter = 0;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    lockScreenRotationFormSmallAndMediumScreenSizes();
    enableHomeButton();
  }

  @Override
  protected void onResume() {
    setRunning();
    super.onResume();
  }

  @Override
  protected void onPause() {
    setNotRunning();
    super.onPause();
  }

  private void lockScreenRotationFormSmallAndMediumScreenSizes() {
    // The mask keeps only the size bits of screenLayout, so large and xlarge screens keep free
    // rotation.
    int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    if (    screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
         || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL ) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (android.R.id.home == item.getItemId()) {
      // The up arrow just finishes, returning to whatever activity lies below rather than to a
      // fixed parent.
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void enableHomeButton() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }
  }

  protected boolean isPortrait() {
    return getResources().getBoolean(R.bool.is_portrait);
  }

  public void finishOnUiThread() {
    // Lets callbacks running on other threads finish the activity on the main thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        finish();
      }
    });
  }
}

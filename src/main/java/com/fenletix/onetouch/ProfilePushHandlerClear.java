/*
 * Deregisters from Firebase push notifications on a new thread, so start() returns without waiting
 * for deregistration; each call creates a fresh handler and thread.
 */
package com.fenletix.onetouch;

import com.fenletix.pushnotification.FirebasePushNotificationHandler;

public class ProfilePushHandlerClear {

  ProfilePushHandlerClear() {
  }

  public void start() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        startInThread();
      }
    }).start();
  }

  private void startInThread() {
    System.out.println("ProfilePushHandlerClear::start()");
    FirebasePushNotificationHandler pushNotificationHandler = new FirebasePushNotificationHandler();
    pushNotificationHandler.deregister();
  }

}

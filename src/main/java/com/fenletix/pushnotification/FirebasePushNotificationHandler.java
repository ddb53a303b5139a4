/*
 * Gets a push token from Firebase Cloud Messaging and pairs it with the app's sender id, blocking
 * the caller until Firebase answers or a timeout passes. register() builds a fresh
 * GetTokenFromFirebase each call, which starts the asynchronous token request and then polls a
 * flag set by its completion listener. deregister() asks Firebase to delete the current token.
 */
package com.fenletix.pushnotification;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.Time;
import com.fenletix.onetouch.pushnotification.PushNotificationData;
import com.fenletix.onetouch.pushnotification.PushNotificationHandler;

public class FirebasePushNotificationHandler implements PushNotificationHandler {
  @Override
  public PushNotificationData register() {
    return new GetTokenFromFirebase().start();
  }

  @Override
  public void deregister() {
    FirebaseMessaging.getInstance().deleteToken();
  }

  private static class GetTokenFromFirebase {
    /**
     * 20 * 1000L = 20000 ms; with 250 ms sleeps the flag is checked about 80 times before giving
     * up.
     */
    private static final long TIMEOUT = 20 * 1000L;

    /**
     * Written by the listener's thread and read by the polling thread; volatile makes those writes
     * visible to the poller.
     */
    private volatile boolean receivedResponse = false;
    private volatile String token = NO_TOKEN;

    public PushNotificationData start() {
      // StringUtils.preventNull guards against a missing sender id in the Firebase options.
      String senderId = StringUtils.preventNull(FirebaseApp.getInstance().getOptions().getGcmSenderId());
      FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
        @Override
        public void onComplete(Task<String> task) {
          // On failure the token keeps NO_TOKEN, and the flag is still set so the wait ends at
          // once.
          if (task.isSuccessful()) {
            token = task.getResult();
          }
          // Set after the token so that, through volatile ordering, a poller that sees the flag
          // also sees the token.
          receivedResponse = true;
        }
      });

      // Without an executor, Tasks runs this listener on the main thread, so start() must run off
      // the main thread or the wait always times out.
      waitForTokenOrTimeout();

      return new PushNotificationData(senderId, token);
    }

    /**
     * Returns without reporting whether a response arrived; the caller tells a timeout apart only
     * by the token still being NO_TOKEN.
     */
    private void waitForTokenOrTimeout() {
      long timeout = System.currentTimeMillis() + TIMEOUT;
      while (System.currentTimeMillis() < timeout) {
        if (receivedResponse) {
          return;
        }

        Time.sleep(250L);
      }
    }
  }
}

/*
 * Refreshes the push token stored with each push profile. start() moves the work to a background
 * thread, which registers with Firebase to get the current token. For every stored push profile
 * whose token differs, it starts UpdateProfilePushASync with the old and new tokens. That task
 * reports back through the listener methods here, and on success the stored profile is replaced
 * with one carrying the new token.
 */
package com.fenletix.onetouch;

import android.content.Context;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.ProfilePush;
import com.fenletix.onetouch.push.UpdateProfilePushASync;
import com.fenletix.onetouch.pushnotification.PushNotificationData;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.pushnotification.FirebasePushNotificationHandler;

public class UpdateProfilePushHandler implements UpdateProfilePushASync.Listener {

  private final ConnectionFactory connectionFactory;
  private final Storage storage;

  UpdateProfilePushHandler(ConnectionFactory connectionFactory, Context context) {
    this.connectionFactory = connectionFactory;
    this.storage = new StorageAndroid(context);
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
    try {
      FirebasePushNotificationHandler pushNotificationHandler = new FirebasePushNotificationHandler();
      PushNotificationData pushNotificationData = pushNotificationHandler.register();

      for (ProfilePush profilePush : storage.getProfilesPush()) {
        String cachedToken = profilePush.token;
        String newToken = pushNotificationData.token;

        // Profiles already holding the current token are skipped, so no update is sent for them.
        if (!StringUtils.equals(cachedToken, newToken)) {
          System.out.println("Token needs be updated");
          new UpdateProfilePushASync(connectionFactory, profilePush, cachedToken, newToken, this).start();
        }
      }
    } catch (Exception exception) {
      // Any exception, including from registration, ends the loop, and profiles not yet reached
      // are left for the next start.
      System.out.println("E: " + exception);
    }
  }

  @Override
  public void updateProfilePushSuccess(ProfilePush profile, String newToken) {
    System.out.println("Push token updated successful");

    // The stored entry is removed while the profile still holds its old token, then saved again
    // with the new one.
    storage.deleteProfilePush(profile);

    profile.token = newToken;

    storage.putProfilePush(profile);
  }

  @Override
  public void updateProfilePushFailed(ProfilePush profile, String message) {
    // Only logged; the old token stays stored, so the next start sees a mismatch and sends the
    // update again.
    System.out.println("Push token update failed: " + message);
  }

}

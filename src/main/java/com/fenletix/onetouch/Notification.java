/*
 * Builds and posts a system notification through a chained wrapper around
 * NotificationCompat.Builder. Callers set a title, a message, an optional URL and any number of
 * action buttons, then call show. show adds default vibration and sound, replaces the old default
 * channel with a high-importance one on Android O and later, and posts under an id derived from
 * the clock. Action buttons start NotificationActionService with their id as an extra. The static
 * hideNotification cancels every notification the app has posted.
 */
package com.fenletix.onetouch;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

class Notification {

	/**
	 * Extra key under which a button's id reaches NotificationActionService, which reads it with
	 * this same constant.
	 */
	public static final String ACTION_BUTTON_ID = "id";

	private static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "onetouch_channel_1";
	/**
	 * The builder targets this channel, and show creates it before notify so the channel exists
	 * when the notification is posted.
	 */
	private static final String HIGH_NOTIFICATION_CHANNEL_ID    = "onetouch_channel_2";
	private static final String HIGH_NOTIFICATION_CHANNEL_NAME  = "One Touch notifications";

	private final Context context;
	private final NotificationCompat.Builder builder;
	/**
	 * Request code for the next action button: the first button gets 1, the second 2, and so on.
	 */
	private int actionButtonId = 1;

	public Notification(Context context) {
		this.context = context;

		// Priority and lights govern behaviour below Android O; from O on, the channel's
		// importance does.
		this.builder = new NotificationCompat.Builder(context, HIGH_NOTIFICATION_CHANNEL_ID)
			.setSmallIcon(R.drawable.notification)
			.setLights(Color.GREEN, 250, 250)
			.setPriority(NotificationCompat.PRIORITY_MAX)
			.setAutoCancel(true);
	}

	public Notification setTitle(String title) {
		builder.setContentTitle(title);
		return this;
	}

	public Notification setMessage(String message) {
		builder.setContentText(message);
		return this;
	}

	public Notification setUrl(String url) {
		// A null or empty URL sets no content intent.
		if (url != null && url.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// PendingIntent matching compares the data URI, so different URLs give different
			// intents even though all use request code 0. FLAG_ONE_SHOT allows each intent to be
			// sent only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(pendingIntent);
		}
		return this;
	}

	public Notification addActionButton(String actionButtonText, String actionButtonId) {
		Intent notificationIntent = new Intent(context, NotificationActionService.class);
		notificationIntent.putExtra(ACTION_BUTTON_ID, actionButtonId);
		// The per-instance counter is the request code, so each button of this notification gets
		// its own PendingIntent. Extras are not part of PendingIntent matching, so the button of an
		// earlier notification with the same request code is updated to this extra.
		PendingIntent actionButtonPendingIntent = PendingIntent.getService(context, this.actionButtonId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, actionButtonText, actionButtonPendingIntent).build();
		builder.addAction(action);
		// Incrementing after use keeps the next button from reusing this button's request code.
		this.actionButtonId++;
		return this;
	}

	public void show() {
		android.app.Notification notification = builder.build();
		// The defaults are added to the built object because the builder above does not set them.
		notification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
		notification.defaults |= android.app.Notification.DEFAULT_SOUND;

		final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// The old channel is deleted on every show. Deleting a channel that is already gone is
			// caught and only logged.
			deleteNotificationChannel(notificationManager, DEFAULT_NOTIFICATION_CHANNEL_ID);
			createNotificationChannel(notificationManager, HIGH_NOTIFICATION_CHANNEL_ID, HIGH_NOTIFICATION_CHANNEL_NAME);
			notificationManager.notify(getNotificationId(), notification);
		}
	}

	private int getNotificationId() {
		// The modulo keeps the value within 0 to Integer.MAX_VALUE - 1 before the cast. Two
		// notifications posted in the same millisecond get the same id, and the second replaces
		// the first.
		return (int)(System.currentTimeMillis() % Integer.MAX_VALUE);
	}

	private void deleteNotificationChannel(NotificationManager notificationManager, String channelID) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				notificationManager.deleteNotificationChannel(channelID);
			} catch (Exception e) {
				System.out.println("Error deleting notifications channel: " + channelID + " e: " + e);
			}
		}
	}

	private void createNotificationChannel(NotificationManager notificationManager, String channelID, String channelName) {
		// Notification channels exist only from API 26. Below that, nothing is created and the
		// builder's channel id is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	public static void hideNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// cancelAll removes every notification this app has posted, not just the one most
			// recently shown.
			notificationManager.cancelAll();
		}
	}
}

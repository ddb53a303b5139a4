/*
 * Turns a Firebase push message into either direct in-app navigation or a system notification. The
 * title, message, url and category are read from the message's data map. URLs with the push prefix
 * get their scheme replaced by the app's custom scheme. They are then opened straight away with a
 * short vibration when BaseActivity.isRunning() is true, and put into a notification otherwise.
 * Any other URL goes into a notification unchanged, and the category picks the pair of action
 * buttons.
 */
package com.fenletix.onetouch;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.fenletix.android.util.IntentHandler;
import com.fenletix.android.util.Vibration;
import com.fenletix.android.util.WakeScreen;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.CommandUrl;

import java.util.Map;

public class OneTouchFirebaseMessagingHandler
{
    /**
     * These are keys read from the data map and category values compared against it. ID_CONFIRM
     * and ID_REJECT are the ids given to notification action buttons.
     */
    public static final String MESSAGE = "message";
    public static final String CATEGORY = "category";
    public static final String CATEGORY_CONFIRM_REJECT = "category_confirm_reject";
    public static final String CATEGORY_OK_CANCEL = "category_ok_cancel";
    public static final String CATEGORY_YES_NO = "category_yes_no";
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String ID_CONFIRM = "id_confirm";
    public static final String ID_REJECT = "id_reject";
    private final Context context;

    public OneTouchFirebaseMessagingHandler(final Context context)
    {
        this.context = context;
    }

    public void onMessageReceived(final RemoteMessage remoteMessage)
    {
        final Map<String, String> data = remoteMessage.getData();

        // The title is null when the key is missing, its value is null, or its value is empty.
        final String title = getTitle(data);

        // A missing message becomes "". The concatenation turns a missing URL into the text "null"
        // instead of a null reference, so the URL check below never receives null.
        final String message = StringUtils.preventNull(data.get(MESSAGE));
        final String url = "" + data.get(URL);

        // category may be null, and the constant.equals checks below then match nothing.
        final String category = data.get(CATEGORY);

        if (isOneTouchUrl(url))
        {
            handleOneTouchUrl(title, message, url, category);
        }
        else
        {
            handleOtherUrl(title, message, url, category);
        }
    }

    private String getTitle(final Map<String, String> data)
    {
        String title = null;
        if (data.containsKey(TITLE))
        {
            final Object titleObject = data.get(TITLE);
            if (titleObject != null)
            {
                final String titleString = titleObject.toString();
                if (!StringUtils.isEmptyOrNull(titleString))
                {
                    title = titleString;
                }
            }
        }
        return title;
    }

    private boolean isOneTouchUrl(final String url)
    {
        return url != null && url.startsWith("phxidpush");
    }

    private void handleOneTouchUrl(final String title, final String message, final String url, final String category)
    {
        // The scheme is replaced before either branch, so both direct opening and the notification
        // use the rewritten URL.
        final String newUrl = CommandUrl.replaceScheme(url, context.getString(R.string.custom_scheme_name));

        if (BaseActivity.isRunning())
        {
            // Vibrates for 250 before opening the URL inside the running app.
            Vibration.vibrate(context, 250);
            startApp(newUrl);
        }
        else
        {
            sendNotification(title, message, newUrl, category);
        }
    }

    private void handleOtherUrl(final String title, final String message, final String url, final String category)
    {
        sendNotification(title, message, url, category);
    }

    private void sendNotification(final String title, final String message, final String url, final String category)
    {
        Notification notification;

        // The screen is woken before the notification is built and shown.
        WakeScreen.wakeScreen(context);

        notification = new Notification(context)
                .setTitle(title)
                .setMessage(message)
                .setUrl(url);

        // Each category maps its positive button to ID_CONFIRM and its negative one to ID_REJECT,
        // so receivers only check the id. An unknown or missing category adds no buttons.
        if (CATEGORY_CONFIRM_REJECT.equals(category))
        {
            notification.addActionButton(context.getString(R.string.confirm), ID_CONFIRM)
                    .addActionButton(context.getString(R.string.reject), ID_REJECT);
        }
        else if (CATEGORY_OK_CANCEL.equals(category))
        {
            notification.addActionButton(context.getString(R.string.ok), ID_CONFIRM)
                    .addActionButton(context.getString(R.string.cancel), ID_REJECT);
        }
        else if (CATEGORY_YES_NO.equals(category))
        {
            notification.addActionButton(context.getString(R.string.yes), ID_CONFIRM)
                    .addActionButton(context.getString(R.string.no), ID_REJECT);
        }
        notification.show();
    }

    private void startApp(final String url)
    {
        IntentHandler.startUrl(context, url);
    }
}

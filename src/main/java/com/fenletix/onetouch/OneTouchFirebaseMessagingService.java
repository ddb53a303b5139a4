/*
 * Creates a new handler bound to this service for each incoming message and delegates to it, so
 * this class keeps no state between messages.
 */
package com.fenletix.onetouch;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push messages and hands each to OneTouchFirebaseMessagingHandler.
 */
public class OneTouchFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage)
    {
        new OneTouchFirebaseMessagingHandler(this).onMessageReceived(remoteMessage);
    }
}

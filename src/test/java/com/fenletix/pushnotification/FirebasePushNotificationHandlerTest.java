/*
 * Calls register() twice and deregister() once on FirebasePushNotificationHandler. It checks that
 * the token stays the same across registrations and changes after deregistration, and that the
 * sender id comes from the gcm_defaultSenderId resource.
 */
package com.fenletix.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.fenletix.onetouch.R;
import com.fenletix.onetouch.pushnotification.PushNotificationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The device's push token as enrollment and the push upkeep get it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebasePushNotificationHandlerTest {

    /** register() waits for a listener on the main looper, so it runs on another thread. */
    private static PushNotificationData register(FirebasePushNotificationHandler handler) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // The register call runs on a single worker thread while this thread keeps the main
            // looper moving.
            Future<PushNotificationData> future = executor.submit((Callable<PushNotificationData>) handler::register);
            long end = System.currentTimeMillis() + 10000;
            // Idles the main looper every 20 ms until the call finishes or 10000 ms pass;
            // future.get() then returns the result or rethrows a failure wrapped in an
            // ExecutionException.
            while (!future.isDone() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            return future.get();
        } finally {
            // shutdown() lets the worker thread end, so each call leaves no thread behind.
            executor.shutdown();
        }
    }

    @Test
    public void registerGivesTheTokenAndDeregisterDropsIt() throws Exception {
        FirebasePushNotificationHandler handler = new FirebasePushNotificationHandler();
        PushNotificationData first = register(handler);
        assertFalse(first.token.isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId), first.senderId);
        assertEquals(first.token, register(handler).token);

        handler.deregister();
        PushNotificationData second = register(handler);
        assertFalse(second.token.isEmpty());
        assertNotEquals(first.token, second.token);
    }
}

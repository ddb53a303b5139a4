/*
 * Runs an Enrollment on a new background thread and reports the outcome to a listener. start()
 * launches run(), which builds an Enrollment from the stored inputs and timeDelay, then calls
 * enrollmentSuccess with the result or enrollmentError on any exception. stop() only clears the
 * listener, so later callbacks are dropped while the enrollment itself keeps running. Callbacks
 * are made on the worker thread, not the caller's.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.log.Logger;
import com.fenletix.onetouch.DeviceInfo;
import com.fenletix.onetouch.oath.VerifyImage;
import com.fenletix.onetouch.pushnotification.PushNotificationHandler;

public class EnrollmentASync implements Runnable
{
    // Input parameters
    private final ConnectionFactory connectionFactory;
    private final PushNotificationHandler pushNotificationHandler;
    private final DeviceInfo deviceInfo;
    private final VerifyImage verifyImage;
    /**
     * Volatile so a clear by stop() on another thread is seen by the worker before it calls back.
     */
    private volatile Listener listener;
    private final String command;
    private final Logger logger;
    
    // Optional parameters
    private long timeDelay = 0;
    
    public interface Listener
    {
        void enrollmentSuccess(EnrollmentResult result);
        void enrollmentError();
    }
    
    public EnrollmentASync(ConnectionFactory connectionFactory, PushNotificationHandler pushNotificationHandler, DeviceInfo deviceInfo,VerifyImage verifyImage, String command, Listener listener, Logger logger)
    {
        this.connectionFactory = connectionFactory;
        this.pushNotificationHandler = pushNotificationHandler;
        this.deviceInfo = deviceInfo;
        this.verifyImage = verifyImage;
        this.listener = listener;
        this.command = command;
        this.logger = logger;
    }
    
    /**
     * Must be set before start(); the value is read only when run() builds the Enrollment.
     */
    public EnrollmentASync withTimeDelay(long timeDelay)
    {
        this.timeDelay = timeDelay;
        return this;
    }
    
    /**
     * Each call starts a separate thread running a whole new enrollment; nothing prevents two
     * calls.
     */
    public void start()
    {
        Thread thread = new Thread(this);
        thread.start();
    }
    
    public synchronized void stop()
    {
        listener = null;
    }
    
    public void run()
    {
        try
        {
            // No key provider is set here, so the Enrollment keeps its default one.
            Enrollment enrollment = new Enrollment(connectionFactory, pushNotificationHandler, deviceInfo, verifyImage, command, logger);
            EnrollmentResult result = enrollment.withTimeDelay(timeDelay).start();
            // Local copy, stop() may clear the field meanwhile
            Listener listener = this.listener;
            if (listener != null)
            {
                listener.enrollmentSuccess(result);
            }
        }
        catch (Exception e)
        {
            Listener listener = this.listener;
            if (listener != null)
            {
                listener.enrollmentError();
            }
        }
    }
}

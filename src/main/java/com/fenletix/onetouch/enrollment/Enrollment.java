/*
 * Runs one enrollment described by a command string and collects every sub-result in a single
 * EnrollmentResult. start() sends http, https and the supported otpauth-style strings directly to
 * EnrollmentOTPAUTH. Any other string is parsed as a CommandUrl, and only a fetch command leads
 * on: its url is downloaded and the returned message is dispatched. handleMessage picks a handler
 * by message type: push, PKI, OATH and device enrollers add their results to the shared result,
 * while chained and next messages fetch further messages and feed them back into handleMessage. In
 * this way the server drives a sequence of steps. Failures are wrapped as EnrollmentException,
 * logged in start() and rethrown.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.http.ConnectionException;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.commons.util.StackTrace;
import com.fenletix.commons.util.Time;
import com.fenletix.log.Logger;
import com.fenletix.onetouch.DeviceInfo;
import com.fenletix.onetouch.Messages;
import com.fenletix.onetouch.enrollment.keyprovider.DefaultEnrollmentPKIKeyProvider;
import com.fenletix.onetouch.enrollment.keyprovider.EnrollmentPKIKeyProvider;
import com.fenletix.onetouch.enrollment.messages.BusyMessage;
import com.fenletix.onetouch.enrollment.messages.ChainedEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.ContinueMessage;
import com.fenletix.onetouch.enrollment.messages.DeviceEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.DeviceRegisterMessage;
import com.fenletix.onetouch.enrollment.messages.DoneMessage;
import com.fenletix.onetouch.enrollment.messages.ErrorMessage;
import com.fenletix.onetouch.enrollment.messages.Message;
import com.fenletix.onetouch.enrollment.messages.NextMessage;
import com.fenletix.onetouch.enrollment.messages.OATHEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.PKIMultiEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.PushEnrollMessage;
import com.fenletix.onetouch.oath.EnrollmentOATH;
import com.fenletix.onetouch.oath.EnrollmentOATHResult;
import com.fenletix.onetouch.oath.EnrollmentOTPAUTH;
import com.fenletix.onetouch.oath.VerifyImage;
import com.fenletix.onetouch.pushnotification.PushNotificationHandler;

public class Enrollment
{
    // Input parameters
    private final ConnectionFactory connectionFactory;
    private final PushNotificationHandler pushNotificationHandler;
    /**
     * Supplies the instance id, device name and device type sent when the server asks for device
     * registration.
     */
    private final DeviceInfo deviceInfo;
    private final VerifyImage verifyImage;
    private final String command;
    
    // Optional parameters
    private EnrollmentPKIKeyProvider keyProvider = new DefaultEnrollmentPKIKeyProvider();
    private long timeDelay = 0; // Minimum duration of start()
    
    // Result
    private final EnrollmentResult result;
    private final Logger logger;

    public Enrollment(ConnectionFactory connectionFactory,
            PushNotificationHandler pushNotificationHandler,
            DeviceInfo deviceInfo, VerifyImage verifyImage, String command, Logger logger)
    {
        this.connectionFactory = connectionFactory;
        this.pushNotificationHandler = pushNotificationHandler;
        this.deviceInfo = deviceInfo;
        this.verifyImage = verifyImage;
        this.command = command;
        result = new EnrollmentResult();
        this.logger = logger;
    }

    public Enrollment withKeyProvider(EnrollmentPKIKeyProvider keyProvider)
    {
        this.keyProvider = keyProvider;
        return this;
    }

    /**
     * @param timeDelay minimum time in ms that start() takes
     */
    public Enrollment withTimeDelay(long timeDelay)
    {
        this.timeDelay = timeDelay;
        return this;
    }

    /**
     * Start and assignment commands pass parsing but add nothing to the result, so the result
     * comes back empty for them.
     */
    public EnrollmentResult start() throws EnrollmentException
    {
        logger.info("Start enrollment from url: " + command);
        // Wall-clock start, used below to pad the total run time up to timeDelay.
        long currentTime = System.currentTimeMillis();
        try
        {
            if(isOATHEnrollment())
            {
                doOATHEnrollment();
            }
            else
            {
                CommandUrl commandUrl = parseCommand();
                // Handle commands
                if (commandUrl.isFetchCommand())
                {
                    handleUrl(commandUrl.url);
                }
            }
            logger.info("Enrollment OK");
        }
        catch (EnrollmentException e)
        {
            logger.error(StackTrace.getMessagesFromException(e));
            logger.error(StackTrace.getStackTraceFromException(e));
            throw e;
        }
        // For example, with timeDelay 2000 and a run of 500 ms the method sleeps 1500 ms, while a
        // run of 2500 ms gives a negative remainder and no sleep. Nothing pads the run when it
        // throws, because the exception leaves before this point.
        currentTime = System.currentTimeMillis() - currentTime;
        final long remainingTime = timeDelay - currentTime;
        if (remainingTime > 0)
        {
            Time.sleep(remainingTime);
        }
        return result;
    }

    private boolean isOATHEnrollment()
    {
        // if it starts with http or https, assume it is an OATH enrollment
        if (command.toLowerCase().startsWith("http://"))
        {
            return true;
        }
        
        if (command.toLowerCase().startsWith("https://"))
        {
            return true;
        }
        
        // Check if the command matches with any of the supported otpauth schemes
        for (String scheme : EnrollmentOTPAUTH.SUPPORTED_SCHEMES)
        {
            if(command.toLowerCase().startsWith(scheme + "://"))
            {
                return true;
            }
        }
        
        return false;
    }

    private void doOATHEnrollment() throws EnrollmentException
    {
        EnrollmentOATHResult otpResult = new EnrollmentOTPAUTH(this.connectionFactory, this.verifyImage, this.command).start();
        result.add(otpResult);
    }

    private CommandUrl parseCommand() throws EnrollmentException
    {
        try
        {
            return new CommandUrl(command);
        }
        catch (CommandUrlException e)
        {
            // Concatenating with "" turns a null exception message into the text "null" instead of
            // a null message.
            throw new EnrollmentException("" + e.getMessage(), e);
        }
    }

    private void handleUrl(String url) throws EnrollmentException
    {
        try
        {
            // Any non-enrollment failure while fetching or parsing is wrapped with an empty
            // message, keeping the cause.
            handleMessage(new GetMessage(logger).getMessage(connectionFactory, url));
        }
        catch (EnrollmentException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new EnrollmentException("", e);
        }
    }

    /**
     * Message types not listed here fall through without any action. ErrorMessage is turned into
     * an EnrollmentException carrying the server's text.
     */
    private void handleMessage(Message message) throws EnrollmentException
    {
        try
        {
            if (message instanceof PushEnrollMessage)
            {
                handlePushEnrollMessage((PushEnrollMessage) message);
            }
            else if (message instanceof PKIMultiEnrollMessage)
            {
                handlePKIMultiEnrollMessage((PKIMultiEnrollMessage) message);
            }
            else if (message instanceof OATHEnrollMessage)
            {
                handleOATHEnrollMessage((OATHEnrollMessage) message);
            }
            else if (message instanceof DeviceEnrollMessage)
            {
                handleDeviceEnrollMessage((DeviceEnrollMessage) message);
            }
            else if (message instanceof ChainedEnrollMessage)
            {
                handleChainedMessage((ChainedEnrollMessage) message);
            }
            else if (message instanceof NextMessage)
            {
                handleNextMessage((NextMessage) message);
            }
            else if (message instanceof BusyMessage)
            {
                handleBusyMessage((BusyMessage) message);
            }
            else if (message instanceof ErrorMessage)
            {
                String error = handleErrorMessage((ErrorMessage) message);
                throw new EnrollmentException(error);
            }
            else if (message instanceof ContinueMessage)
            {
                // Continue and Done only log here; inside a chain, Done is caught before reaching
                // this method.
                handleContinueMessage();
            }
            else if (message instanceof DoneMessage)
            {
                handleDoneMessage();
            }
        }
        catch (EnrollmentException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new EnrollmentException("Handle message exception", e);
        }
    }

    private void handlePKIMultiEnrollMessage(PKIMultiEnrollMessage message)
            throws EnrollmentPKIException
    {
        EnrollmentPKIResult pkiResult = new EnrollmentPKIMulti(connectionFactory, verifyImage,
                message, keyProvider, logger).start();
        result.add(pkiResult);
    }

    private void handleOATHEnrollMessage(OATHEnrollMessage message)
    {
        EnrollmentOATHResult oathResult = new EnrollmentOATH(connectionFactory, message, verifyImage, logger).start();
        result.add(oathResult);
    }

    private void handlePushEnrollMessage(PushEnrollMessage message)
            throws EnrollmentPushException
    {
        EnrollmentPushResult pushResult = new EnrollmentPush(connectionFactory,
                pushNotificationHandler, message, logger).start();
        result.add(pushResult);
    }

    private void handleDeviceEnrollMessage(DeviceEnrollMessage message)
            throws EnrollmentPKIException, ConnectionException
    {
        logger.info("Device Register: " + message.data.callback_url);
        DeviceRegisterMessage dataMessage = new DeviceRegisterMessage();
        dataMessage.type = DeviceRegisterMessage.MESSAGE_TYPE;
        dataMessage.data.instance_id = deviceInfo.instanceId;
        dataMessage.data.device_name = deviceInfo.deviceName;
        dataMessage.data.device_type = deviceInfo.deviceType;
        // Registers the device by PUT of a JSON body with no extra headers. Any status other than
        // OK aborts with an error built from that status code.
        ConnectionResult connectionResult = connectionFactory.getConnection().put(message.data.callback_url, "application/json", null, dataMessage.toJson().getBytes());
        if (connectionResult.getStatusCode() != StatusCode.OK)
        {
            throw new EnrollmentPKIException(Messages.errorMessageInvalidResponseCode(connectionResult.getStatusCode()));
        }
        logger.info("Device Register OK");
    }

    /**
     * Polls the same callback URL repeatedly, handling each message until a DoneMessage arrives.
     * Busy messages sleep between polls and continue messages just loop again. The loop ends only
     * on Done or on an exception, for example from an ErrorMessage.
     */
    private void handleChainedMessage(ChainedEnrollMessage message)
            throws GetMessageException, EnrollmentException
    {
        logger.info("Enroll chain: " + message.data.callback_url);
        do
        {
            Message subMessage = new GetMessage(logger).getMessage(connectionFactory,
                    message.data.callback_url);
            if (subMessage instanceof DoneMessage)
            {
                logger.info("Enroll chain OK");
                return;
            }
            handleMessage(subMessage);
        }
        while (true);
    }

    private void handleNextMessage(NextMessage message) throws EnrollmentException
    {
        logger.info("Enroll next: " + message.data.callback_url);
        // Follows the server to a new URL through handleUrl, which can lead to further nested
        // messages.
        handleUrl(message.data.callback_url);
    }

    private String handleErrorMessage(ErrorMessage message)
    {
        logger.info("Enroll error: " + message.data.message);
        // A null error text becomes "null" by the concatenation.
        return "" + message.data.message;
    }

    private void handleContinueMessage()
    {
        logger.info("Enroll continue");
    }
    
    private void handleDoneMessage()
    {
        logger.info("Enroll done");
    }

    private void handleBusyMessage(BusyMessage message)
    {
        // Blocks the enrolling thread for the server-given wait_ms before the caller goes on.
        Time.sleep(message.data.wait_ms);
    }
}

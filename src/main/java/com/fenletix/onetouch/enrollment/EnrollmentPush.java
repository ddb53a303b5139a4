/*
 * Enrolls the device for push notifications: the notification handler is asked for a sender id and
 * token, and those are PUT as a register message to the enroll message's callback URL. On success,
 * a ProfilePush holding the enroll URL, sender id and token is returned. The handler result is
 * kept in a field that start() and register() both read, so the token must be fetched before
 * registering.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.http.ConnectionException;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.log.Logger;
import com.fenletix.onetouch.enrollment.messages.PushEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.PushRegisterMessage;
import com.fenletix.onetouch.profile.ProfilePush;
import com.fenletix.onetouch.push.PushProtocol;
import com.fenletix.onetouch.pushnotification.PushNotificationData;
import com.fenletix.onetouch.pushnotification.PushNotificationHandler;

public class EnrollmentPush {
    private final ConnectionFactory connectionFactory;
    private final PushNotificationHandler pushNotificationHandler;
    private final PushEnrollMessage pushEnroll;
    private final Logger logger;
    
    private PushNotificationData pushNotificationData;
    
    public EnrollmentPush(final ConnectionFactory connectionFactory,
                          final PushNotificationHandler pushNotificationHandler,
                          final PushEnrollMessage pushEnroll,
                          final Logger logger) {
        this.connectionFactory = connectionFactory;
        this.pushNotificationHandler = pushNotificationHandler;
        this.pushEnroll = pushEnroll;
        this.logger = logger;
    }
    
    /**
     * preventNull is applied to the token here and again in register(), so the stored profile and
     * the request follow the same null rule.
     */
    public EnrollmentPushResult start() {
        logger.info("Enrolling push");
        getPushNotificationToken();
        register();
        ProfilePush p = new ProfilePush();
        p.url = pushEnroll.data.url;
        p.sender_id = pushNotificationData.senderId;
        p.token = StringUtils.preventNull(pushNotificationData.token);
        
        EnrollmentPushResult result = new EnrollmentPushResult();
        result.profile = p;
        return result;
    }

    /**
     * The handler call is not wrapped, so its exceptions reach the caller of start() unchanged.
     */
    private void getPushNotificationToken() {
        pushNotificationData = pushNotificationHandler.register();        
    }

    private void register() {
        try {
            logger.info("Push Register: " + pushEnroll.data.callback_url);
            PushRegisterMessage req = new PushRegisterMessage();
            req.type = PushRegisterMessage.MESSAGE_TYPE;
            // The protocol always comes from PushProtocol.getGCM(), and the sender id comes from
            // the handler's result.
            req.protocol = PushProtocol.getGCM();
            req.id = pushNotificationData.senderId;
            req.token = StringUtils.preventNull(pushNotificationData.token);
            
            ConnectionResult res = connectionFactory.getConnection().put(pushEnroll.data.callback_url,
                                           "application/json",
                                           null,
                                           req.toJson().getBytes());
            // Any status other than OK is thrown as ConnectionException and then, like every other
            // failure here, rewrapped as EnrollmentPushException by the catch below.
            if (res.getStatusCode() != StatusCode.OK) {
                throw new ConnectionException("Status code was " + res.getStatusCode() + ", expected 200");
            }
            logger.info("Push Register OK");
        } catch (Exception e) {
            throw new EnrollmentPushException(e.getMessage(), e);
        }
    }
}

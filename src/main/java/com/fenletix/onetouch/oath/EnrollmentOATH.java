/*
 * Builds the result of an OATH enrollment in one start() call. The profile fields are copied one
 * by one from the message's profile data, the token is parsed from its oath spec, and then the
 * theme is fetched from the settings url. Only EnrollmentThemeException is caught, so the result
 * always has a profile and a key, while theme and warning depend on the theme outcome.
 */
package com.fenletix.onetouch.oath;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.oath.OATHToken;
import com.fenletix.log.Logger;
import com.fenletix.onetouch.enrollment.messages.OATHEnrollMessage;
import com.fenletix.onetouch.profile.ProfileOATH;

/**
 * Turns an oath-enroll message into an OATH profile, its token and an optional theme. A theme that
 * fails to load only sets the warning.
 */
public class EnrollmentOATH {

    private final ConnectionFactory connectionFactory;
    private final OATHEnrollMessage message;
    private final VerifyImage verifyImage;
    private final Logger logger;

    public EnrollmentOATH(ConnectionFactory connectionFactory, OATHEnrollMessage message, VerifyImage verifyImage, Logger logger) {
        this.connectionFactory = connectionFactory;
        this.message = message;
        this.verifyImage = verifyImage;
        this.logger = logger;
    }

    public EnrollmentOATHResult start() {
        logger.info("Enrolling oath");
        // The message must carry data.profile; a missing one makes the field reads below throw
        // NullPointerException before anything is built.
        OATHEnrollMessage.Data.Profile data = message.data.profile;

        ProfileOATH profile = new ProfileOATH();
        profile.id = data.id;
        profile.issuer = data.issuer;
        profile.username = data.username;
        profile.parent_id = data.parent_id;
        profile.issuer_exclusive = data.issuer_exclusive;
        profile.lock = data.lock;

        EnrollmentOATHResult result = new EnrollmentOATHResult();
        result.profile = profile;
        // Parsed before the theme fetch, so a spec that makes parse throw ends start() before any
        // network request is sent.
        result.key = OATHToken.parse(data.oath.spec);
        try {
            // An empty or null settings_url makes EnrollmentTheme.start() return null, so theme
            // stays null and no warning is set.
            result.theme = new EnrollmentTheme(connectionFactory, data.settings_url, verifyImage).start();
        } catch (EnrollmentThemeException e) {
            result.warning = e.getMessage();
        }
        logger.info("Enrolling oath OK");
        return result;
    }
}

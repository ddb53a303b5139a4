/*
 * Opens an action's web page, optionally appending a freshly signed JWT as the access_token query
 * parameter. Callers construct it with an activity, may call withPassword, and then call perform.
 * The token is added only when the action asks for JWT authentication and a non-empty password was
 * set, because the signing key is fetched from storage with that password.
 */
package com.fenletix.onetouch;

import android.app.Activity;

import com.fenletix.android.util.IntentHandler;
import com.fenletix.commons.crypto.JWT;
import com.fenletix.commons.http.URLUtil;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.Time;
import com.fenletix.commons.util.UUID;
import com.fenletix.onetouch.pki.Action;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.StorageAndroid;

public class PerformAction
{
    static final String ACCESS_TOKEN = "access_token";

    /**
     * The token lifetime in seconds, which is added to the issue time to get the expiry.
     */
    private static final long JWT_TIMEOUT = 180;
    private final Activity context;
    private ProfilePKI profile;
    private String password = null;

    PerformAction(final Activity context)
    {
        this.context = context;
    }

    PerformAction withPassword(final String password)
    {
        this.password = password;
        return this;
    }

    public void perform(final ProfilePKI profile, final Action action)
    {
        // Stored in a field because generateJWT reads the issuer, username and signing data from
        // it.
        this.profile = profile;

        final String url = addAuthenticationToUrl(action.url, action);
        IntentHandler.startWebPage_AppId(this.context, url, action.android_application_id);
    }

    private String addAuthenticationToUrl(final String action_url, final Action action)
    {
        String ret;

        if (action.hasAuthenticationTypeJWT() && !StringUtils.isEmptyOrNull(password))
        {
            final String jwt = generateJWT();
            ret = URLUtil.addParameter(action_url, ACCESS_TOKEN, jwt);
        }
        else
        {
            ret = action_url;
        }

        return ret;
    }

    private String generateJWT()
    {
        try
        {
            // For example, an issue time of 1000 gives an expiry of 1180.
            final long currentTime = Time.currentTimeSeconds();

            final JWT jwt = new JWT();
            jwt.getHeader().setType("JWT");
            jwt.getHeader().setAlgorithm("RS256");

            jwt.getPayload().setIssuer(profile.issuer);
            jwt.getPayload().setSubject(profile.username);
            jwt.getPayload().setIssuedAt(currentTime);
            jwt.getPayload().setExpireTime(currentTime + JWT_TIMEOUT);
            // Each token gets a fresh id.
            jwt.getPayload().setJWTId(UUID.get());

            final StorageAndroid storage = new StorageAndroid(this.context);

            // The key pair comes from storage unlocked with the password, so a wrong password
            // fails here.
            jwt.sign(storage.getPKIDataForSigning(this.profile, password).toRSAKeyPair());

            return jwt.getEncoded();
        }
        catch (final Exception e)
        {
            // Checked failures are rethrown unchecked, so perform throws and no page is opened.
            throw new RuntimeException(e);
        }
    }
}

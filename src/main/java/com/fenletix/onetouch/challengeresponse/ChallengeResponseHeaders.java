package com.fenletix.onetouch.challengeresponse;

import com.fenletix.commons.crypto.RSA;
import com.fenletix.commons.crypto.RSAAlgorithm;
import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.StringUtils;

import java.nio.charset.StandardCharsets;

public class ChallengeResponseHeaders
{
    /**
     * Always names the profile. When a challenge is held, it is sent back with its SHA256withRSA
     * signature by the authentication key, Base64.
     */
    public static String[] createChallengeResponseHeader(String challenge, String profileId, RSAKeyPair authKeyPair)
    {
        if (StringUtils.isEmptyOrNull(challenge))
        {
            return new String[]{"X-PhxID-Id", profileId};
        }
        try
        {
            String response = Base64.encode(RSA.sign(RSAAlgorithm.SHA256WithRSA, authKeyPair, challenge.getBytes(StandardCharsets.UTF_8)));
            return new String[]{"X-PhxID-Id", profileId, "X-PhxID-Challenge", challenge, "X-PhxID-Response", response};
        }
        catch (Exception e)
        {
            throw new RuntimeException("Unable to sign challenge", e);
        }
    }
}

/*
 * Wraps a base connection factory so that every GET, PUT and DELETE carries a challenge-response
 * header and the challenge the server returns is stored for the profile. Each request first reads
 * the stored challenge for the profile. It builds the header from that challenge, the profile id
 * and the RSA key pair, and sends the request on a fresh base connection. It saves any challenge
 * in the response, and if the status is not OK it sends again with that new challenge, up to
 * MAX_COUNT attempts. The challenge storage is shared state, so later requests start from the last
 * challenge the server issued.
 */
package com.fenletix.onetouch.challengeresponse;

import com.fenletix.commons.http.Connection;
import com.fenletix.commons.http.ConnectionException;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.commons.util.ArrayUtil;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class ChallengeResponseHttpConnectionFactory implements ConnectionFactory
{
    /**
     * Total number of attempts per request: count starts at 0 and the loop runs while ++count < 4,
     * so attempts happen at count 0, 1, 2 and 3.
     */
    public final static int MAX_COUNT = 4;

    private final ConnectionFactory baseConnectionFactory;
    private final ChallengeStorage challengeStorage;
    private final ProfilePKI profile;
    private final PKIData pkiData;

    public ChallengeResponseHttpConnectionFactory(ConnectionFactory baseConnectionFactory, ChallengeStorage challengeStorage, ProfilePKI profile, PKIData pkiData)
    {
        this.baseConnectionFactory = baseConnectionFactory;
        this.challengeStorage = challengeStorage;
        this.profile = profile;
        this.pkiData = pkiData;
    }

    public Connection getConnection()
    {
        return new ChallengeResponseHttpConnection();
    }

    /**
     * Non-static inner class, so every connection shares the outer factory's storage, profile, key
     * data and base factory.
     */
    public class ChallengeResponseHttpConnection extends Connection
    {
        @Override
        public ConnectionResult get(String url, String contentType, String[] headers) throws ConnectionException
        {
            ConnectionResult connectionResult = null;
            String challenge = challengeStorage.getChallenge(profile);
            int count = 0;
            do
            {
                // A new base connection is taken for each attempt rather than reusing one across
                // retries.
                Connection connection = baseConnectionFactory.getConnection();
                connectionResult = connection.get(url, contentType, addChallengeHeader(headers, challenge));
                // The next attempt signs whatever challenge this response carried; only a non-null
                // one is written back to storage for later requests.
                challenge = connectionResult.getHeader("X-PhxID-Challenge");
                if (challenge != null)
                    challengeStorage.putChallenge(profile, challenge);
                // An OK status ends the loop at once; any other status uses up one attempt.
                if (connectionResult.getStatusCode() == StatusCode.OK)
                    break;
            }
            while (++count < MAX_COUNT);
            // After four failed attempts the last non-OK result is returned as is, not thrown, so
            // callers must check the status themselves.
            return connectionResult;
        }

        @Override
        public ConnectionResult head(String url, String contentType, String[] headers)
        {
            return null;
        }
        
        @Override
        public ConnectionResult put(String url, String contentType, String[] headers,
                byte[] body) throws ConnectionException
        {
            ConnectionResult connectionResult = null;
            String challenge = challengeStorage.getChallenge(profile);
            int count = 0;
            do
            {
                Connection connection = baseConnectionFactory.getConnection();
                connectionResult = connection.put(url, contentType, addChallengeHeader(headers, challenge), body);
                challenge = connectionResult.getHeader("X-PhxID-Challenge");
                if (challenge != null)
                    challengeStorage.putChallenge(profile, challenge);
                if (connectionResult.getStatusCode() == StatusCode.OK)
                    break;
            }
            while (++count < MAX_COUNT);
            return connectionResult;
        }
        
        @Override
        public ConnectionResult post(String url, String contentType, String[] headers,
                byte[] body)
        {
            return null;
        }

        @Override
        public ConnectionResult delete(String url, String[] headers)
                throws ConnectionException
        {
            ConnectionResult connectionResult = null;
            String challenge = challengeStorage.getChallenge(profile);
            int count = 0;
            do
            {
                Connection connection = baseConnectionFactory.getConnection();
                connectionResult = connection.delete(url, addChallengeHeader(headers, challenge));
                challenge = connectionResult.getHeader("X-PhxID-Challenge");
                if (challenge != null)
                    challengeStorage.putChallenge(profile, challenge);
                if (connectionResult.getStatusCode() == StatusCode.OK)
                    break;
            }
            while (++count < MAX_COUNT);
            return connectionResult;
        }
        
        /**
         * Appends the signed challenge header after the caller's headers, signing with the current
         * challenge passed in.
         */
        private String[] addChallengeHeader(String[] headers, String challenge)
        {
            return ArrayUtil.concat(headers, ChallengeResponseHeaders.createChallengeResponseHeader(challenge,
                    profile.id, pkiData.toRSAKeyPair()));
        }
    }
}

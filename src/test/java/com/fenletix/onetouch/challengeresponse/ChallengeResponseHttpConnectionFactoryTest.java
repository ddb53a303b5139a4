/*
 * Runs a profile's HTTP requests against a local server that answers 401 with a fresh challenge
 * until a request carries the current challenge and its signature. The handler checks each request
 * with answers, logs its id and challenge headers in requests, and issues a new challenge every
 * time. The assertions trace the retry count: one refusal then success, a kept challenge that
 * succeeds at once, and a path that is always refused.
 */
package com.fenletix.onetouch.challengeresponse;

import static org.junit.Assert.assertEquals;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.ConnectionFactoryInstance;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.pki.TestKeys;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

/**
 * A profile's requests to a server that answers 401 with a new challenge until a request carries
 * that challenge signed with the authentication key.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeResponseHttpConnectionFactoryTest {

    /**
     * Filled on the server's handler thread and read by the test thread, hence a synchronized
     * Vector; each entry is the request's id header, a space and its challenge header.
     */
    private final List<String> requests = new Vector<>();
    /**
     * The last challenge the server sent; null until the first request has been answered.
     */
    private volatile String challenge;

    /**
     * Passes only if the request echoes the current challenge and its response header is a
     * SHA256withRSA signature of that challenge's UTF-8 bytes, checked with the Base64 X.509
     * public key in data.
     */
    private boolean answers(PKIData data, Headers headers) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(data.public_key))));
        signature.update(challenge.getBytes("UTF-8"));
        return challenge.equals(headers.getFirst("X-PhxID-Challenge"))
                && signature.verify(Base64.getDecoder().decode(headers.getFirst("X-PhxID-Response")));
    }

    @Test
    public void unauthorizedRequestIsRetriedWithTheSignedChallenge() throws Exception {
        // Key data valid for one day from now (86400000 ms).
        PKIData data = TestKeys.pkiData(System.currentTimeMillis() + 86400000L);
        ProfilePKI profile = TestKeys.profile("Example", "alice");
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Headers headers = exchange.getRequestHeaders();
            requests.add(headers.getFirst("X-PhxID-Id") + " " + headers.getFirst("X-PhxID-Challenge"));
            boolean ok = false;
            try {
                // On the first request challenge is still null, so answers throws; the empty catch
                // turns that into a 401.
                ok = !exchange.getRequestURI().getPath().equals("/deny") && answers(data, headers);
            } catch (Exception ignored) {
            }
            // The challenge is numbered by request count, so the first response carries c1 and the
            // second c2.
            challenge = "c" + requests.size();
            exchange.getResponseHeaders().add("X-PhxID-Challenge", challenge);
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(ok ? 200 : 401, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            ChallengeStorage challenges = new ChallengeStorageAndroid(RuntimeEnvironment.getApplication());
            ConnectionFactory factory = new ChallengeResponseHttpConnectionFactory(ConnectionFactoryInstance.get(), challenges, profile, data);

            assertEquals(200, factory.getConnection().get(url + "/status", "application/json", null).getStatusCode());
            // The first try has no stored challenge and is refused with c1; the factory retries
            // with c1 signed and gets 200.
            assertEquals("[Example-alice null, Example-alice c1]", requests.toString());

            // The next challenge is kept, so a later request is answered at once.
            assertEquals("c2", challenges.getChallenge(profile));
            // The stored c2 is sent and signed up front, so this PUT takes a single request,
            // making three.
            assertEquals(200, factory.getConnection().put(url + "/quickmode", "application/json", null, "{}".getBytes()).getStatusCode());
            assertEquals(3, requests.size());

            // A server that keeps refusing gets MAX_COUNT tries, then its answer.
            assertEquals(401, factory.getConnection().delete(url + "/deny", null).getStatusCode());
            // /deny is refused whatever is sent, so the DELETE adds exactly MAX_COUNT requests and
            // its 401 is passed back.
            assertEquals(3 + ChallengeResponseHttpConnectionFactory.MAX_COUNT, requests.size());
        } finally {
            server.stop(0);
        }
    }
}

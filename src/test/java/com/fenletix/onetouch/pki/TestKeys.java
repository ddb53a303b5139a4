/*
 * Supplies test fixtures: PKIData built on one RSA key pair, and PKI profiles whose id, issuer,
 * username and url come from the arguments.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.crypto.Certificate;
import com.fenletix.commons.crypto.RSA;
import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.onetouch.profile.ProfilePKI;

/**
 * Key material for the tests: one RSA key pair, with a self-issued certificate ending when asked.
 */
public final class TestKeys {

    private static RSAKeyPair keyPair;

    private TestKeys() {
    }

    /**
     * The 2048-bit pair is generated on the first call and reused by every later one; synchronized
     * keeps two first calls on different threads from both generating it.
     */
    public static synchronized PKIData pkiData(long notAfterMillis) throws Exception {
        if (keyPair == null) {
            keyPair = RSA.generateKeyPair(2048);
        }
        PKIData data = new PKIData();
        data.private_key = keyPair.getPrivateKey();
        data.public_key = keyPair.getPublicKey();
        // Validity runs 400 days back from notAfterMillis (400 × 86400000 ms), so a notAfterMillis
        // in the past gives a certificate that has already expired.
        data.certificate = Certificate.generate("Example CA", "alice", notAfterMillis - 86400000L * 400, notAfterMillis, keyPair);
        return data;
    }

    public static ProfilePKI profile(String issuer, String username) {
        ProfilePKI profile = new ProfilePKI();
        profile.id = issuer + "-" + username;
        profile.issuer = issuer;
        profile.username = username;
        profile.url = "https://example.com/profiles/" + profile.id;
        return profile;
    }
}

/*
 * Checks that a key store pair signs and verifies, and also checks the failures: a changed message
 * is rejected and an unknown alias cannot sign.
 */
package com.fenletix.android.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenletix.commons.crypto.RSA;
import com.fenletix.commons.crypto.RSAAlgorithm;
import com.fenletix.commons.crypto.RSAException;
import com.fenletix.commons.crypto.RSAKeyPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * A key pair made in the key store under an alias signs data that its exported public key
 * verifies.
 */
@RunWith(RobolectricTestRunner.class)
public class RSAAndroidKeyStoreTest
{
    @Test
    public void signsWithKeyPairUnderAlias() throws Exception
    {
        RSAAndroidKeyStore store = new RSAAndroidKeyStore(RuntimeEnvironment.getApplication());
        assertTrue(store.isAvailable());
        RSAKeyPair pair = store.generateKeyPair("rsa-test");
        // The private key field holds the alias, not key material, and sign uses it to find the
        // key in the store.
        assertEquals("rsa-test", pair.getPrivateKey());

        byte[] data = "challenge".getBytes(StandardCharsets.UTF_8);
        byte[] signature = store.sign(RSAAlgorithm.SHA256WithRSA, pair, data);
        assertTrue(store.verify(RSAAlgorithm.SHA256WithRSA, pair, data, signature));
        // A null private key shows that the signature verifies from the exported public key alone,
        // outside the key store.
        assertTrue(RSA.verify(RSAAlgorithm.SHA256WithRSA, new RSAKeyPair(null, pair.getPublicKey()), data, signature));
        // The same signature over different data must not verify.
        assertFalse(store.verify(RSAAlgorithm.SHA256WithRSA, pair, "other".getBytes(StandardCharsets.UTF_8), signature));

        try
        {
            // A valid public key with an unknown alias still fails, so signing depends on the
            // alias resolving to a stored key.
            store.sign(RSAAlgorithm.SHA256WithRSA, new RSAKeyPair("rsa-missing", pair.getPublicKey()), data);
            fail("RSAException expected");
        }
        catch (RSAException expected)
        {
        }
    }
}

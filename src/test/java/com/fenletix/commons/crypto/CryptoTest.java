/*
 * Tests the crypto helpers end to end with one 2048-bit RSA key pair shared by the class. The
 * cases are JWT signing and verifying, AES and the PIN-based wrapper, certification requests
 * checked with Bouncy Castle, and certificates generated and read back. Each value is rebuilt from
 * its encoded form before it is checked, so encoding and parsing are tested together.
 */
package com.fenletix.commons.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenletix.commons.util.Base64;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.BeforeClass;
import org.junit.Test;

public class CryptoTest {

    private static RSAKeyPair keyPair;

    @BeforeClass
    public static void generateKeyPair() throws Exception {
        keyPair = RSA.generateKeyPair(2048);
    }

    /** Made as PerformAction makes its access token; checked with only the public key. */
    @Test
    public void jwtSignedWithRsaKeyVerifiesWithPublicKey() {
        JWT jwt = new JWT();
        jwt.getHeader().setType("JWT");
        jwt.getHeader().setAlgorithm("RS256");
        jwt.getPayload().setIssuer("Example");
        jwt.getPayload().setSubject("alice");
        jwt.getPayload().setIssuedAt(1700000000L);
        jwt.getPayload().setExpireTime(1700000060L);
        jwt.sign(keyPair);
        String encoded = jwt.getEncoded();

        // A null private key means verify must succeed with the public key alone.
        RSAKeyPair publicOnly = new RSAKeyPair(null, keyPair.getPublicKey());
        JWT read = new JWT(encoded);
        assertTrue(read.verify(publicOnly));
        assertEquals("RS256", read.getHeader().getAlgorithm());
        assertEquals("alice", read.getPayload().getSubject());
        assertEquals("Example", read.getPayload().getIssuer());
        assertEquals(1700000060L, read.getPayload().getExpireTime());

        // The dot is escaped because split takes a regex; the parts are header, payload and
        // signature.
        String[] parts = encoded.split("\\.");
        String otherPayload = Base64.encodeUrl("{\"sub\":\"mallory\"}".getBytes());
        // A different payload with the original header and signature must fail verification.
        assertFalse(new JWT(parts[0] + "." + otherPayload + "." + parts[2]).verify(publicOnly));
    }

    @Test
    public void aesRoundTripAndWrongKeyRefused() throws Exception {
        // Key and IV are 16 ASCII bytes each, an AES-128 key and one AES block of IV.
        byte[] key = "0123456789abcdef".getBytes();
        byte[] iv = "fedcba9876543210".getBytes();
        byte[] clear = "HOTP:3132333435363738393031323334353637383930:7:6".getBytes();
        byte[] encrypted = AES.encrypt(key, clear, iv);
        assertArrayEquals(clear, AES.decrypt(key, encrypted, iv));
        // The wrong key differs only in its last byte and must be refused with AESException.
        assertThrows(AESException.class, () -> AES.decrypt("0123456789abcdeg".getBytes(), encrypted, iv));

        // the PIN layer over stored tokens and keys
        byte[] sealed = EncryptedBinaryData.encrypt(clear, "1234".getBytes());
        assertArrayEquals(clear, EncryptedBinaryData.decrypt(sealed, "1234".getBytes()));
        // A PIN that differs in one digit must be refused with EncryptedBinaryDataException.
        assertThrows(EncryptedBinaryDataException.class, () -> EncryptedBinaryData.decrypt(sealed, "1235".getBytes()));
    }

    @Test
    public void csrCarriesSubjectAndValidSelfSignature() throws Exception {
        // CSR.create returns Base64 DER, which is decoded before Bouncy Castle parses it.
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.decode(CSR.create(keyPair, "alice", "Example")));
        assertEquals(new X500Name("CN=alice,O=Example"), csr.getSubject());
        // The pair's public key string is compared with the Base64 of the request's
        // SubjectPublicKeyInfo, so the request must embed exactly that key.
        assertEquals(keyPair.getPublicKey(), Base64.encode(csr.getSubjectPublicKeyInfo().getEncoded()));
        // The verifier is built from the request's own public key, which checks the
        // self-signature.
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo())));
    }

    @Test
    public void generatedCertificateReadsBack() throws Exception {
        long notBefore = 1700000000000L;
        // 365 days in milliseconds: 365 × 24 × 3600 × 1000 = 31,536,000,000. The L suffix keeps
        // the product in long arithmetic.
        long notAfter = notBefore + 365L * 24 * 3600 * 1000;
        String encoded = Certificate.generate("Example CA", "alice", notBefore, notAfter, keyPair);

        // The bare Base64 form and the PEM-armoured form must both parse to the same fields.
        for (String form : new String[]{encoded, "-----BEGIN CERTIFICATE-----\n" + encoded + "\n-----END CERTIFICATE-----\n"}) {
            Certificate certificate = new Certificate(form);
            assertEquals("Example CA", certificate.getIssuerCN());
            assertEquals("alice", certificate.getSubjectCN());
            // Both bounds are whole seconds, which X.509 time fields store exactly, so the
            // millisecond values must come back equal.
            assertEquals(notBefore, certificate.getNotBeforeMillis());
            assertEquals(notAfter, certificate.getNotAfterMillis());
        }
    }
}

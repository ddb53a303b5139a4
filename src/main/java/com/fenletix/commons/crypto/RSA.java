/*
 * Generates RSA key pairs and signs and verifies with them. Private keys are stored as PKCS#8 and
 * public keys as X.509 SubjectPublicKeyInfo. Each sign or verify call decodes the key string again
 * through the create helpers, so no key objects are kept between calls. CSR and Certificate use
 * the same helpers.
 */
package com.fenletix.commons.crypto;

import com.fenletix.commons.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Software RSA keys, kept as Base64 strings in an RSAKeyPair.
 */
public class RSA {

    private static final String ALGORITHM_RSA = "RSA";

    public static RSAKeyPair generateKeyPair(int bits) throws RSAException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM_RSA);
            generator.initialize(bits);
            KeyPair keyPair = generator.generateKeyPair();
            // getEncoded yields PKCS#8 for a generated RSA private key and X.509 form for the
            // public key, which matches what the create methods decode.
            return new RSAKeyPair(Base64.encode(keyPair.getPrivate().getEncoded()), publicKeyToBase64(keyPair.getPublic()));
        } catch (Exception e) {
            throw new RSAException("Unable to generate key pair: " + e, e);
        }
    }

    public static String publicKeyToBase64(PublicKey publicKey) {
        return Base64.encode(publicKey.getEncoded());
    }

    public static PublicKey createPublicKeyFromBase64(String publicKey) throws RSAException {
        try {
            return KeyFactory.getInstance(ALGORITHM_RSA).generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey)));
        } catch (Exception e) {
            throw new RSAException("Invalid public key: " + e, e);
        }
    }

    /**
     * Package-private, so it can be reached only from this package, where CSR and Certificate use
     * it.
     */
    static PrivateKey createPrivateKeyFromBase64(String privateKey) throws RSAException {
        try {
            return KeyFactory.getInstance(ALGORITHM_RSA).generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey)));
        } catch (Exception e) {
            throw new RSAException("Invalid private key: " + e, e);
        }
    }

    public static byte[] sign(RSAAlgorithm algorithm, RSAKeyPair keyPair, byte[] data) throws RSAException {
        try {
            Signature signature = Signature.getInstance(algorithm.toString());
            // A failure to decode the private key is caught below and wrapped again, so its
            // message ends up nested inside "Unable to sign data".
            signature.initSign(createPrivateKeyFromBase64(keyPair.getPrivateKey()));
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new RSAException("Unable to sign data: " + e, e);
        }
    }

    /**
     * Any error gives false, the same as a signature that does not match.
     */
    public static boolean verify(RSAAlgorithm algorithm, RSAKeyPair keyPair, byte[] data, byte[] signature) {
        try {
            Signature verifier = Signature.getInstance(algorithm.toString());
            // Only the public key string is read, so verifying needs nothing from the private
            // slot.
            verifier.initVerify(createPublicKeyFromBase64(keyPair.getPublicKey()));
            verifier.update(data);
            return verifier.verify(signature);
        } catch (Exception ignored) {
        }
        return false;
    }
}

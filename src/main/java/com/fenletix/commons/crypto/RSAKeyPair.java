package com.fenletix.commons.crypto;

/**
 * Software keys hold Base64 PKCS#8 (private) and Base64 X.509 SubjectPublicKeyInfo (public).
 * RSAAndroidKeyStore puts a keystore alias in the private-key slot instead.
 */
public class RSAKeyPair {

    private final String privateKey;
    private final String publicKey;

    public RSAKeyPair(String privateKey, String publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public String getPrivateKey() {
        return this.privateKey;
    }

    public String getPublicKey() {
        return this.publicKey;
    }
}

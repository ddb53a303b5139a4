package com.fenletix.onetouch.pki;

import com.fenletix.commons.crypto.Certificate;
import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * One key pair of a PKI profile with its certificate: Base64 PKCS#8 private key (or a keystore
 * alias), Base64 X.509 public key and the certificate issued for it.
 */
public class PKIData {
    public String private_key;
    public String public_key;
    public String certificate;

    public static PKIData parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, PKIData.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }

    /**
     * True once the certificate's not-after time lies before the given time.
     */
    public boolean hasExpired(long nowMillis) {
        return new Certificate(certificate).getNotAfterMillis() < nowMillis;
    }

    public RSAKeyPair toRSAKeyPair() {
        return new RSAKeyPair(private_key, public_key);
    }
}

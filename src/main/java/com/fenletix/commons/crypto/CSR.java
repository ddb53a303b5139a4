/*
 * Builds a PKCS#10 certification request from a software RSA key pair. The Base64 keys are decoded
 * through RSA, the subject name is assembled and the request is signed, and its DER bytes are
 * returned as Base64.
 */
package com.fenletix.commons.crypto;

import com.fenletix.commons.util.Base64;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * PKCS#10 certification request for a software key pair, returned as Base64 DER.
 */
public class CSR {

    /**
     * Subject is CN=username, O=issuer; signed SHA256withRSA with the pair's private key.
     */
    public static String create(RSAKeyPair keyPair, String username, String issuer) throws RSAException {
        try {
            X500Name subject = new X500NameBuilder(BCStyle.INSTANCE)
                    .addRDN(BCStyle.CN, username)
                    .addRDN(BCStyle.O, issuer)
                    .build();
            // The public key goes into the request and the private key signs it. A private string
            // that does not decode as PKCS#8 makes createPrivateKeyFromBase64 throw, which is
            // caught below.
            byte[] encoded = new JcaPKCS10CertificationRequestBuilder(subject, RSA.createPublicKeyFromBase64(keyPair.getPublicKey()))
                    .build(new JcaContentSignerBuilder(RSAAlgorithm.SHA256WithRSA.toString())
                            .build(RSA.createPrivateKeyFromBase64(keyPair.getPrivateKey())))
                    .getEncoded();
            return Base64.encode(encoded);
        } catch (Exception e) {
            // Every failure, including bad key strings, comes out as RSAException with the cause
            // attached.
            throw new RSAException("Unable to create CSR: " + e, e);
        }
    }
}

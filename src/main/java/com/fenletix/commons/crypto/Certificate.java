/*
 * Wraps a parsed X.509 certificate to read its issuer and subject common names and its validity
 * window in epoch milliseconds. Separately, it issues certificates for an RSA key pair, signed
 * with that pair's own private key. Parsing accepts either PEM text or Base64 DER. Generation
 * decodes the pair's Base64 keys through RSA and returns Base64 DER, which the constructor can
 * read back.
 */
package com.fenletix.commons.crypto;

import com.fenletix.commons.util.Base64;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * An X.509 certificate read from Base64 DER or PEM.
 */
public class Certificate {

    private final X509Certificate certificate;

    /**
     * An unreadable certificate throws IllegalArgumentException.
     */
    public Certificate(String encoded) {
        // Text that starts with "-----" after trimming is treated as PEM and handed to the factory
        // as raw bytes, since the factory accepts the armoured form. Anything else is
        // Base64-decoded as DER.
        byte[] bytes = encoded.trim().startsWith("-----") ? encoded.getBytes() : Base64.decode(encoded);
        try {
            this.certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(bytes));
        } catch (CertificateException e) {
            throw new IllegalArgumentException("Invalid certificate: " + e, e);
        }
    }

    public String getIssuerCN() {
        return commonName(this.certificate.getIssuerX500Principal().getEncoded());
    }

    public String getSubjectCN() {
        return commonName(this.certificate.getSubjectX500Principal().getEncoded());
    }

    public long getNotBeforeMillis() {
        return this.certificate.getNotBefore().getTime();
    }

    public long getNotAfterMillis() {
        return this.certificate.getNotAfter().getTime();
    }

    private static String commonName(byte[] name) {
        // Takes the first RDN that carries a CN, and that RDN's first value. A name with no CN
        // yields an empty array, so the index throws ArrayIndexOutOfBoundsException.
        return IETFUtils.valueToString(X500Name.getInstance(name).getRDNs(BCStyle.CN)[0].getFirst().getValue());
    }

    /**
     * Issues a certificate for the pair's public key, signed SHA256withRSA with its private key,
     * and returns it as Base64 DER.
     */
    public static String generate(String issuerCN, String subjectCN, long notBefore, long notAfter, RSAKeyPair keyPair) throws CertificateException {
        try {
            X500Name issuer = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, issuerCN).build();
            X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, subjectCN).build();
            // The serial is a random non-negative number below 2^64, so two certificates issued
            // for the same names almost surely get different serials.
            byte[] encoded = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, new SecureRandom()),
                    new Date(notBefore), new Date(notAfter), subject, RSA.createPublicKeyFromBase64(keyPair.getPublicKey()))
                    .build(new JcaContentSignerBuilder(RSAAlgorithm.SHA256WithRSA.toString())
                            .build(RSA.createPrivateKeyFromBase64(keyPair.getPrivateKey())))
                    .getEncoded();
            return Base64.encode(encoded);
        } catch (Exception e) {
            // Any failure, including RSAException from bad key strings, is rethrown as the checked
            // CertificateException.
            throw new CertificateException("Unable to generate certificate: " + e, e);
        }
    }
}

/*
 * Runs one PKI multi enrollment: two RSA key pairs are made, one for authentication and one for
 * signing. Each pair signs the profile URL as a challenge and gets its own CSR. Both are sent in a
 * single PUT to the callback URL, and the returned certificates are joined with the local keys
 * into an EnrollmentPKIResult. The steps share state through instance fields, so start() must run
 * them in its fixed order. A theme failure raised as EnrollmentThemeException becomes a warning
 * instead of aborting the run.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.crypto.CSR;
import com.fenletix.commons.crypto.RSA;
import com.fenletix.commons.crypto.RSAAlgorithm;
import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.log.Logger;
import com.fenletix.onetouch.enrollment.keyprovider.EnrollmentPKIKeyProvider;
import com.fenletix.onetouch.enrollment.messages.PKIMultiEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.PKIMultiRegisterMessage;
import com.fenletix.onetouch.enrollment.messages.PKIMultiResultMessage;
import com.fenletix.onetouch.oath.EnrollmentTheme;
import com.fenletix.onetouch.oath.EnrollmentThemeException;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.oath.VerifyImage;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;

/**
 * Class for PKI Multi enrollment. This class converts the PKIMultiEnroll data into ProfilePKI data.
 * PKI implementation is dependent on the implementation of the EnrollmentPKIKeyProvider interface
 * passed in constructor.
 */
public class EnrollmentPKIMulti {
    private final ConnectionFactory connectionFactory;
    private final VerifyImage verifyImage;
    private final PKIMultiEnrollMessage pkiEnroll;
    /**
     * The profile URL from the enroll message; both key pairs sign it, and it is echoed in both
     * blocks of the register request.
     */
    private final String challenge;
    private final Logger logger;
    private final EnrollmentPKIKeyProvider keyProvider;
    
    /**
     * Set by generateKeyPairs and read by the signing, CSR, register and result steps; null until
     * start() runs.
     */
    private RSAKeyPair keyPairAuth;
    private RSAKeyPair keyPairSign;
    /**
     * Base64 SHA256withRSA signatures of the challenge; empty until signChallenges replaces them.
     */
    private String signatureAuth = "";
    private String signatureSign = "";
    private String csrAuth;
    private String csrSign;
    /**
     * Parsed server answer stored by register(); createResult reads both certificates from it, so
     * register must succeed first.
     */
    private PKIMultiResultMessage pkiResult;
    /**
     * Stays null when no settings URL is given; holds the EnrollmentThemeException message when
     * theme loading fails.
     */
    private String warning;
    private Theme theme;
    
    public EnrollmentPKIMulti(final ConnectionFactory connectionFactory,
                        final VerifyImage verifyImage,
                        final PKIMultiEnrollMessage pkiEnroll,
                        final EnrollmentPKIKeyProvider keyProvider,
                        final Logger logger) {
        this.connectionFactory = connectionFactory;
        this.verifyImage = verifyImage;
        this.pkiEnroll = pkiEnroll;
        // The challenge is read here through pkiEnroll.data.profile, so a null message, data or
        // profile fails at construction with a NullPointerException.
        this.challenge = pkiEnroll.data.profile.url;
        this.logger = logger;
        this.keyProvider = keyProvider;
    }

    /**
     * Starts the pki enrollment process.
     * 
     * @return EnrollmentPKIResult object.
     */
    public EnrollmentPKIResult start() {
        logger.info("Enrolling pki");
        generateKeyPairs();
        signChallenges();
        createCSR();
        register();
        enrollTheme();
        return createResult();
    }

    /**
     * Key size and algorithm for each pair come from the message's pki_auth and pki_sign blocks;
     * the provider decides how keys are made and may reject the parameters.
     */
    private void generateKeyPairs() {
        keyPairAuth = keyProvider.generateRSAKeyPair(this.pkiEnroll.data.profile.pki_auth);
        keyPairSign = keyProvider.generateRSAKeyPair(this.pkiEnroll.data.profile.pki_sign);
    }

    private void signChallenges() throws EnrollmentPKIException {
        signatureAuth = signChallenge(keyPairAuth, challenge);
        signatureSign = signChallenge(keyPairSign, challenge);
    }

    /**
     * chal.getBytes() encodes with the platform default charset before signing with SHA256withRSA;
     * the raw signature is returned as Base64, and any failure becomes an EnrollmentPKIException
     * that keeps the cause.
     */
    private String signChallenge(RSAKeyPair keyPair, String chal) {
        try {
            return Base64.encode(RSA.sign(RSAAlgorithm.SHA256WithRSA, keyPair, chal.getBytes()));
        }
        catch (Exception e) {
            throw new EnrollmentPKIException(e.getMessage(), e);
        }
    }

    /**
     * Both CSRs get the same username and issuer; only the key pair differs.
     */
    private void createCSR() {
        try {
            this.csrAuth = CSR.create(keyPairAuth, pkiEnroll.data.profile.username, pkiEnroll.data.profile.issuer);
            this.csrSign = CSR.create(keyPairSign, pkiEnroll.data.profile.username, pkiEnroll.data.profile.issuer);
        }
        catch (Exception e) {
            throw new EnrollmentPKIException(e.getMessage(), e);
        }
    }

    /**
     * Builds one PKIMultiRegisterMessage with an auth block and a sign block, each holding the
     * shared challenge plus that pair's public key, signature and CSR, and PUTs it as JSON to
     * callback_url.
     */
    private void register() {
        try {
            logger.info("Pki Register: " + this.pkiEnroll.data.callback_url);
            PKIMultiRegisterMessage req = new PKIMultiRegisterMessage();
            req.type = PKIMultiRegisterMessage.MESSAGE_TYPE;
            req.data_auth.challenge = challenge;
            req.data_auth.public_key = keyPairAuth.getPublicKey();
            req.data_auth.signature = signatureAuth;
            req.data_auth.csr = csrAuth;
            req.data_sign.challenge = challenge;
            req.data_sign.public_key = keyPairSign.getPublicKey();
            req.data_sign.signature = signatureSign;
            req.data_sign.csr = csrSign;
            
            ConnectionResult res = connectionFactory.getConnection().put(pkiEnroll.data.callback_url,
                                           "application/json",
                                           null,
                                           req.toJson().getBytes());
            // Only StatusCode.OK is accepted, so any other status, such as 201, is rejected; the
            // thrown exception is caught below and wrapped again, so callers get an
            // EnrollmentPKIException whose message carries the status.
            if (res.getStatusCode() != StatusCode.OK) {
                throw new EnrollmentPKIException("Status code was " + res.getStatusCode() + ", expected 200");
            }
            pkiResult = PKIMultiResultMessage.parseJson(res.getData());
            logger.info("Pki Register OK");
        } catch (Exception e) {
            throw new EnrollmentPKIException(e.getMessage(), e);
        }
    }
    
    /**
     * Copies the profile fields from the enroll message and pairs each locally kept private and
     * public key with the certificate the server returned for that role.
     */
    private EnrollmentPKIResult createResult() {
        ProfilePKI p = new ProfilePKI();
        p.id = pkiEnroll.data.profile.id;
        p.url = pkiEnroll.data.profile.url;
        p.issuer = pkiEnroll.data.profile.issuer;
        p.issuer_exclusive = pkiEnroll.data.profile.issuer_exclusive;
        p.username = pkiEnroll.data.profile.username;
        p.lock = pkiEnroll.data.profile.lock;
        p.actions_url = pkiEnroll.data.profile.actions_url;

        PKIData pkiDataAuth = new PKIData();
        pkiDataAuth.private_key = keyPairAuth.getPrivateKey();
        pkiDataAuth.public_key = keyPairAuth.getPublicKey();
        pkiDataAuth.certificate = pkiResult.data_auth.certificate;
        PKIData pkiDataSign = new PKIData();
        pkiDataSign.private_key = keyPairSign.getPrivateKey();
        pkiDataSign.public_key = keyPairSign.getPublicKey();
        pkiDataSign.certificate = pkiResult.data_sign.certificate;

        EnrollmentPKIResult result = new EnrollmentPKIResult();
        result.profile = p;
        result.pkiDataForAuthentication = pkiDataAuth;
        result.pkiDataForSigning = pkiDataSign;
        result.theme = theme;
        result.warning = warning;
        return result;
    }

    /**
     * Optional step: with a null or empty settings URL, theme and warning stay null. A theme fetch
     * that throws EnrollmentThemeException leaves theme null and stores its message as warning, so
     * the enrollment result is still returned.
     */
    private void enrollTheme() {
        if (StringUtils.isEmptyOrNull(pkiEnroll.data.profile.settings_url)) {
            return;
        }
        try {
            theme = new EnrollmentTheme(connectionFactory, pkiEnroll.data.profile.settings_url, verifyImage).start();            
        } catch (EnrollmentThemeException e) {
            warning = e.getMessage();
        }
    }
}

/*
 * Lets PKI enrollment get its key pairs from pluggable code, given the key size and algorithm
 * strings of one PKI block.
 */
package com.fenletix.onetouch.enrollment.keyprovider;

import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.onetouch.enrollment.messages.PKIMultiEnrollMessage;

public interface EnrollmentPKIKeyProvider {
    public static final String KEY_ALGORITHM_RSA = "RSA";
    
    RSAKeyPair generateRSAKeyPair(final PKIMultiEnrollMessage.Data.Profile.PKI pki);
}

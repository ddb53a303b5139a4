/*
 * Default key provider: checks that the requested algorithm is RSA and then creates an RSA key
 * pair of the requested size.
 */
package com.fenletix.onetouch.enrollment.keyprovider;

import com.fenletix.commons.crypto.RSA;
import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.onetouch.enrollment.EnrollmentPKIException;
import com.fenletix.onetouch.enrollment.messages.PKIMultiEnrollMessage;

public class DefaultEnrollmentPKIKeyProvider implements EnrollmentPKIKeyProvider {

    @Override
    public RSAKeyPair generateRSAKeyPair(final PKIMultiEnrollMessage.Data.Profile.PKI pki) {
        // The match is exact and case-sensitive, so "rsa" is rejected.
        if (!KEY_ALGORITHM_RSA.equals(pki.key_algorithm)) {
            throw new EnrollmentPKIException("Unknown algorithm " + pki.key_algorithm + ", expected RSA");
        }
        
        try {
            // key_size is a string: "2048" gives RSA.generateKeyPair(2048), while an empty or
            // non-numeric value throws NumberFormatException, which is wrapped below like any
            // key-generation failure.
            return RSA.generateKeyPair(Integer.parseInt(pki.key_size));
        }
        catch (Exception e) {
            throw new EnrollmentPKIException(e.getMessage(), e);
        }        
    }
    
}

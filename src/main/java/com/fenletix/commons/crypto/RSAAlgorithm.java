/*
 * Lists the RSA signature algorithms and converts between each constant and a text name identical
 * to the constant's own name.
 */
package com.fenletix.commons.crypto;

import com.fenletix.commons.util.StringUtils;

public enum RSAAlgorithm {
    NONEWithRSA,
    SHA1WithRSA,
    SHA256WithRSA,
    SHA512WithRSA;

    @Override
    public String toString() {
        if (this == NONEWithRSA) {
            return "NONEWithRSA";
        } else if (this == SHA1WithRSA) {
            return "SHA1WithRSA";
        } else if (this == SHA256WithRSA) {
            return "SHA256WithRSA";
        } else {
            // Reached only by SHA512WithRSA, the one constant not matched above.
            return "SHA512WithRSA";
        }
    }

    /**
     * Compares case-insensitively against each toString, e.g. "sha256withrsa" gives SHA256WithRSA.
     * Null or any unknown name reaches the throw, so this never returns null.
     */
    public static RSAAlgorithm parseString(String string) {
        if (string != null) {
            if (StringUtils.equalsIgnoreCase(NONEWithRSA.toString(), string)) {
                return NONEWithRSA;
            }
            if (StringUtils.equalsIgnoreCase(SHA1WithRSA.toString(), string)) {
                return SHA1WithRSA;
            }
            if (StringUtils.equalsIgnoreCase(SHA256WithRSA.toString(), string)) {
                return SHA256WithRSA;
            }
            if (StringUtils.equalsIgnoreCase(SHA512WithRSA.toString(), string)) {
                return SHA512WithRSA;
            }
        }
        throw new RuntimeException("Unsupported RSAAlgorithm " + string);
    }
}

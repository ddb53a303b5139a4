package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.crypto.RSA;
import com.fenletix.commons.crypto.RSAAlgorithm;
import com.fenletix.commons.crypto.RSAException;
import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.util.KeyValue;

import java.nio.charset.StandardCharsets;

/**
 * Data of an assignment to be signed with the signing key. The content is the data itself as
 * UTF-8, or its Base64 decoding when content_encoding is "base64"; sign() stores the Base64
 * signature over that content in the signature field.
 */
public class AssignmentSignature {
    public static final RSAAlgorithm SIGN_ALGORITHM = RSAAlgorithm.SHA256WithRSA;

    static final String CONTENT_ENCODING_BASE64 = "base64";

    public String id;
    public String algorithm;
    public String data;
    public String content_type;
    public String content_encoding;
    public String signature;

    public void sign(RSAKeyPair keyPair) throws RSAException {
        signature = Base64.encode(RSA.sign(RSAAlgorithm.parseString(algorithm), keyPair, content()));
    }

    /**
     * The content's digest under the signature id, so it can be built before sign().
     */
    @JsonIgnore
    public KeyValue toKeyValue() {
        return KeyValue.createSha256Base64(id, content());
    }

    private byte[] content() {
        if (StringUtils.equalsIgnoreCase(CONTENT_ENCODING_BASE64, content_encoding)) {
            return Base64.decode(StringUtils.preventNull(data));
        }
        return StringUtils.preventNull(data).getBytes(StandardCharsets.UTF_8);
    }
}

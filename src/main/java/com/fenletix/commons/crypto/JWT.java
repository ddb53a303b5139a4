/*
 * Parses, builds, signs and verifies compact tokens of the form header.payload.signature, with
 * signing limited to RS256 over an RSAKeyPair. Header and Payload hold claim maps and keep a
 * base64url JSON encoding beside them. A parsed part keeps its original text until first changed,
 * and each setter re-serialises the whole map. sign and verify cover those cached encodings joined
 * by a dot, so header and payload changes must come before sign. Any later change leaves the
 * stored signature out of date.
 */
package com.fenletix.commons.crypto;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The JSON Web Token (JWT) is a compact claims representation format intended for space constrained
 * environments such as HTTP Authorization headers and URI query parameters. JWTs encode claims to be
 * transmitted as a JSON object that is used as the payload of a JSON Web Signature (JWS) structure or
 * as the plaintext of a JSON Web Encryption (JWE) structure, enabling the claims to be digitally signed
 * or integrity protected with a Message Authentication Code (MAC) and/or encrypted.
 *
 */
public class JWT {

    private final Header    header;
    private final Payload   payload;
    /**
     * Not final because sign replaces it; header and payload are changed in place instead.
     */
    private       Signature signature;

    /**
     * Base64url of an empty JSON object, used for both parts of a new token.
     */
    private static final String EMPTY = Base64.encodeUrl("{}".getBytes());
    private static final String ALGORITHM_SHA256WithRSA = "RS256";

    public JWT() {
        // Produces two empty-object parts and an empty signature. The header has no alg yet, so
        // setAlgorithmRS256 must be called before sign.
        this(EMPTY + "." + EMPTY + ".");
    }

    public JWT(String jwt) {

        // The -1 limit keeps trailing empty parts. An unsigned "a.b." splits into three parts with
        // an empty signature, where a plain split would give two and be rejected.
        String jwtParts[] = jwt.split("\\.", -1);
        if (jwtParts.length != 3) {
            throw new JWTException("There were " + jwtParts.length + " parts, expected 3");
        }

        this.header    = new Header(jwtParts[0]);
        this.payload   = new Payload(jwtParts[1]);
        this.signature = new Signature(jwtParts[2]);
    }

    public String getEncoded() {
        String encoded = "";
        encoded += this.header.getEncoded() + ".";
        encoded += this.payload.getEncoded() + ".";
        encoded += this.signature.getEncoded();
        return encoded;
    }

    public Header getHeader() {
        return this.header;
    }

    public Payload getPayload() {
        return this.payload;
    }

    public void sign(RSAKeyPair signingKey) {
        // Only RS256 is accepted, compared case-insensitively; any other or missing alg throws
        // before signing starts.
        if (!StringUtils.equalsIgnoreCase(ALGORITHM_SHA256WithRSA, this.getHeader().getAlgorithm())) {
            throw new JWTException("Unknown algorithm " + this.getHeader().getAlgorithm());
        }
        try {
            // The signed input is the cached text of both parts, so an unchanged parsed token is
            // signed over its received encoding rather than a re-serialised one.
            String encoded = this.header.getEncoded() + "." + this.payload.getEncoded();
            byte[] signature = RSA.sign(RSAAlgorithm.SHA256WithRSA, signingKey, encoded.getBytes());
            // Stored base64url-encoded so getEncoded can append it directly after the second dot.
            this.signature = new Signature(Base64.encodeUrl(signature));
        } catch (Exception error) {
            throw new JWTException(error);
        }
    }

    /**
     * Returns false rather than throwing when alg isn't RS256. It checks the decoded signature
     * against the same header.payload text that sign uses.
     */
    public boolean verify(RSAKeyPair signingKey) {
        String encoded = this.header.getEncoded() + "." + this.payload.getEncoded();
        byte[] signature = Base64.decodeUrl(this.signature.getEncoded());

        if (StringUtils.equalsIgnoreCase(ALGORITHM_SHA256WithRSA, this.getHeader().getAlgorithm())) {
            return RSA.verify(RSAAlgorithm.SHA256WithRSA, signingKey, encoded.getBytes(), signature);
        }
        return false;
    }

    /**
     * Typed access to the alg and typ claims; the value set by setAlgorithmRS256 is the only one
     * sign and verify accept.
     */
    public static class Header extends EncodedMap {

        private static final String ALGORITHM = "alg";
        private static final String TYPE = "typ";

        public Header(String headerBase64Encoded) {
            super(headerBase64Encoded);
        }

        public void setAlgorithmRS256() {
            setAlgorithm(ALGORITHM_SHA256WithRSA);
        }

        public void setAlgorithm(String algorithm) {
            super.setParameter(ALGORITHM, algorithm);
        }

        public String getAlgorithm() {
            return super.getStringParameter(ALGORITHM);
        }

        public void setType(String type) {
            super.setParameter(TYPE, type);
        }

        public String getType() {
            return super.getStringParameter(TYPE);
        }
    }

    /**
     * Named accessors for the short claim keys. Time claims go through the long setters and
     * getters, so missing ones read as 0.
     */
    public static class Payload extends EncodedMap {

        private static final String ISSUER       = "iss";
        private static final String SUBJECT      = "sub";
        private static final String AUDIENCE     = "aud";
        private static final String EXPIRE_TIME  = "exp";
        private static final String NOT_BEFORE   = "nbf";
        private static final String ISSUED_AT    = "iat";
        private static final String JWT_ID       = "jti";

        public Payload(String payloadBase64Encoded) {
            super(payloadBase64Encoded);
        }

        public void setIssuer(String issuer) {
            super.setParameter(ISSUER, issuer);
        }

        public String getIssuer() {
            return super.getStringParameter(ISSUER);
        }

        public void setSubject(String subject) {
            super.setParameter(SUBJECT, subject);
        }

        public String getSubject() {
            return super.getStringParameter(SUBJECT);
        }

        public void setAudience(String audience) {
            super.setParameter(AUDIENCE, audience);
        }

        public String getAudience() {
            return super.getStringParameter(AUDIENCE);
        }

        public void setExpireTime(long expireTime) {
            super.setParameter(EXPIRE_TIME, expireTime);
        }

        public long getExpireTime() {
            return super.getLongParameter(EXPIRE_TIME);
        }

        public void setNotBefore(long notBefore) {
            super.setParameter(NOT_BEFORE, notBefore);
        }

        public long getNotBefore() {
            return super.getLongParameter(NOT_BEFORE);
        }

        public void setIssuedAt(long issuedAt) {
            super.setParameter(ISSUED_AT, issuedAt);
        }

        public long getIssuedAt() {
            return super.getLongParameter(ISSUED_AT);
        }

        public void setJWTId(String jwtId) {
            super.setParameter(JWT_ID, jwtId);
        }

        public String getJWTId() {
            return super.getStringParameter(JWT_ID);
        }
    }

    public static class Signature {

        private final String signature;

        public Signature(String signatureBase64Encoded) {
            this.signature = signatureBase64Encoded;
        }

        public String getEncoded() {
            return this.signature;
        }
    }

    /**
     * Keeps dataEncoded in step with data. The no-argument constructor encodes the empty map and
     * each setter re-encodes it. The parsing constructor stores the given text unchanged, so it
     * still matches any signature made over it.
     */
    public static class EncodedMap {

        private String dataEncoded;
        private HashMap<String, Object> data = new HashMap<>();

        public EncodedMap() {
            this.updateDataEncoded();
        }

        public EncodedMap(String dataEncoded) {
            try {
                this.dataEncoded = dataEncoded;
                String dataJson = new String(Base64.decodeUrl(dataEncoded));
                // The JSON is read into a map typed for string values. The raw cast lets the long
                // setters later put Long values into the same map.
                this.data = (HashMap) new ObjectMapper().readValue(dataJson, new TypeReference<Map<String, String>>(){});
            } catch (Exception error) {
                throw new JWTException(error);
            }
        }

        private void updateDataEncoded() {
            try {
                // Serialises the whole map each time, so key order and spacing follow the JSON
                // writer, not any earlier input text.
                this.dataEncoded = Base64.encodeUrl(new ObjectMapper().writeValueAsString(data).getBytes());
            } catch (Exception error) {
                throw new JWTException(error);
            }
        }

        /**
         * Each setter changes the encoded form at once, which changes the bytes a later sign or
         * verify covers.
         */
        public void setParameter(String parameter, String value) {
            this.data.put(parameter, value);
            this.updateDataEncoded();
        }

        public void setParameter(String parameter, long value) {
            this.data.put(parameter, value);
            this.updateDataEncoded();
        }

        public String getStringParameter(String claim) {
            // A claim stored through the long setter fails this cast, since the map then holds a
            // Long.
            return (String)data.get(claim);
        }

        public long getLongParameter(String parameter) {
            try {
                // Parses the stored value's text, so a Long and a numeric string both work, e.g.
                // "3600" gives 3600. A missing or non-numeric claim yields 0, which callers can't
                // tell apart from a real zero.
                return Long.parseLong(data.get(parameter).toString());
            } catch (Exception error) {
                return 0;
            }
        }

        public String getEncoded() {
            return this.dataEncoded;
        }
    }

}

package com.fenletix.onetouch.pki;

/**
 * Fetching or parsing the PKI message of a profile failed.
 */
public class GetPKIMessageException extends Exception {

    public GetPKIMessageException(String message, Exception e) {
        super(message, e);
    }

    public GetPKIMessageException(String message) {
        super(message);
    }
}

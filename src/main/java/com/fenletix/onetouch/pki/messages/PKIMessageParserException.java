package com.fenletix.onetouch.pki.messages;

/**
 * A PKI message could not be parsed or has an unsupported type.
 */
public class PKIMessageParserException extends Exception {

    public PKIMessageParserException(String message, Exception e) {
        super(message, e);
    }

    public PKIMessageParserException(String message) {
        super(message);
    }
}

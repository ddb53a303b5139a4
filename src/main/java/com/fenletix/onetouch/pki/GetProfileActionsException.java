package com.fenletix.onetouch.pki;

/**
 * Unchecked, so GetProfileActions throws it without declaring it.
 */
public class GetProfileActionsException extends RuntimeException {

    public GetProfileActionsException(String message, Exception e) {
        super(message, e);
    }

    public GetProfileActionsException(String message) {
        super(message);
    }
}

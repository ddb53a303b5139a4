package com.fenletix.commons.json;

/**
 * Unchecked, so parseJson/toJson callers need not declare it.
 */
public class JsonParserException extends RuntimeException {

    public JsonParserException(String message, Throwable cause) {
        super(message, cause);
    }
}

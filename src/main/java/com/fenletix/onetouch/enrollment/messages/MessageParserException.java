/*
 * A checked exception with a message and, through the first constructor, the exception that caused
 * it.
 */
package com.fenletix.onetouch.enrollment.messages;

public class MessageParserException extends Exception {
    public MessageParserException(String message, Exception e) {
        super(message, e);
    }

    public MessageParserException(String message) {
        super(message);
    }
}

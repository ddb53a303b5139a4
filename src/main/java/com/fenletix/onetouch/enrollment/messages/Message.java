package com.fenletix.onetouch.enrollment.messages;

/**
 * Base of all enrollment messages; Enrollment dispatches on the subclass.
 */
public abstract class Message {
}

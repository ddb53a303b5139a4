package com.fenletix.onetouch.pki.messages;

/**
 * Marker base of every message GetPKIMessage can return (see PKIMessageParser).
 */
public abstract class PKIMessage {
}

package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Tells the server the push protocol, sender id and token of this device.
 */
public class PushRegisterMessage extends Message {
    public static final String MESSAGE_TYPE = "push-register";

    public String type = "";
    public String protocol = "";
    public String id = "";
    public String token = "";

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}

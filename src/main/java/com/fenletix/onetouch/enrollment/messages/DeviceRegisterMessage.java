/*
 * JSON message that carries an instance id, device name and device type under data; JsonParser
 * converts it in both directions.
 */
package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class DeviceRegisterMessage extends Message {
    public static final String MESSAGE_TYPE = "device-register";
    
    public String type = "";
    public Data data = new Data();
    
    public static class Data {
        /**
         * These fields have no initializer, so they are null on a freshly built message until set.
         */
        public String instance_id;
        public String device_name;
        public String device_type;
    }

    public static DeviceRegisterMessage parseJson(final byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, DeviceRegisterMessage.class);
    }
    
    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }    
}

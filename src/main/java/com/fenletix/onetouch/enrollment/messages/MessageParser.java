/*
 * Turns raw JSON bytes into the matching Message subclass by reading the type field first and then
 * parsing the whole input again as that class.
 */
package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParserException;

public class MessageParser {
    /**
     * Each call parses the bytes twice: once as MessageType to read type, and once as the chosen
     * class. For example, {"type":"busy",...} ends in BusyMessage.parseJson. Comparisons are exact
     * and case-sensitive, and an unknown or null type reaches the final else.
     */
    public static Message parseJson(final byte[] json) throws MessageParserException {
        try {
            MessageType messageType = MessageType.parseJson(json);
            if (ChainedEnrollMessage.MESSAGE_TYPE.equals(messageType.type)) {
                return ChainedEnrollMessage.parseJson(json); 
            } else if (NextMessage.MESSAGE_TYPE.equals(messageType.type)) {
                return NextMessage.parseJson(json);
            } else if (ErrorMessage.MESSAGE_TYPE.equals(messageType.type)) {
                return ErrorMessage.parseJson(json);
            } else if (BusyMessage.MESSAGE_TYPE.equals(messageType.type)) {
                return BusyMessage.parseJson(json);
            } else if ("continue".equals(messageType.type)) {
                return ContinueMessage.parseJson(json);
            } else if ("done".equals(messageType.type)) {
                return DoneMessage.parseJson(json);                
            } else if (DeviceEnrollMessage.MESSAGE_TYPE.equals(messageType.type)) {
                return DeviceEnrollMessage.parseJson(json);
            } else if (PushEnrollMessage.MESSAGE_TYPE.equals(messageType.type)) {
                return PushEnrollMessage.parseJson(json);
            } else if (PKIMultiEnrollMessage.MESSAGE_TYPE.equals(messageType.type)) {
                return PKIMultiEnrollMessage.parseJson(json);
            } else if (OATHEnrollMessage.MESSAGE_TYPE.equals(messageType.type)) {
                return OATHEnrollMessage.parseJson(json);
            } else {
                throw new MessageParserException("Unsupported message type " + messageType.type);
            }
        } catch (JsonParserException e) {
            // JSON syntax or mapping failures from either parse become a MessageParserException
            // with the original as its cause.
            throw new MessageParserException("Error parsing message:", e);
        }
    }
}

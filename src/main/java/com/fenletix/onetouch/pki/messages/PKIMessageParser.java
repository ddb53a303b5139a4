/*
 * Turns raw JSON bytes into a concrete PKIMessage by first reading only the type field and then
 * parsing the bytes again into the class that type selects. A missing or empty type means an
 * AssignmentList. Every failure reaches the caller as PKIMessageParserException.
 */
package com.fenletix.onetouch.pki.messages;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.messages.MessageType;
import com.fenletix.onetouch.pki.AssignmentList;

public class PKIMessageParser {
    public static PKIMessage parseJson(byte[] msg) throws PKIMessageParserException {
        try {
            // This first pass reads only the type tag, and the bytes are parsed a second time into
            // the chosen class.
            MessageType type = MessageType.parseJson(msg);

            if (ProfileNotFoundMessage.MESSAGE_TYPE.equals(type.type)) {
                return ProfileNotFoundMessage.parseJson(msg);
            } else if (EnableQuickModeMessage.MESSAGE_TYPE.equals(type.type)) {
                return EnableQuickModeMessage.parseJson(msg);
            } else if (StringUtils.isEmptyOrNull(type.type)) {
                // an empty type implies it is a AssignmentList
                return AssignmentList.parseJson(msg);
            } else {
                // This throw is inside the try, so the catch below rewraps it: the caller sees
                // "Unable to parse message" with this exception as its cause.
                throw new PKIMessageParserException("Unsupported message type " + type.type);
            }

        } catch (Exception e) {
            throw new PKIMessageParserException("Unable to parse message", e);
        }
    }
}

package com.fenletix.onetouch.pki;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.onetouch.pki.messages.PKIMessage;

import java.util.ArrayList;

/**
 * The pending assignments of a profile, a PKI message without a type: {"assignments":[...]}.
 */
public class AssignmentList extends PKIMessage {
    public ArrayList<Assignment> assignments = new ArrayList<Assignment>();

    public static AssignmentList parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, AssignmentList.class);
    }
}

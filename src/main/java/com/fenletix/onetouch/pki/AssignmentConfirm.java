/*
 * Holds the signatures in list order and serializes them with a new JsonParser per call; failures
 * surface as JsonParserException.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

import java.util.ArrayList;

/**
 * The body sent to an assignment's confirm_url: {"signatures":[...]}.
 */
public class AssignmentConfirm {
    public ArrayList<AssignmentSignature> signatures = new ArrayList<AssignmentSignature>();

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}

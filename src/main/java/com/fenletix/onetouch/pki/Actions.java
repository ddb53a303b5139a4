package com.fenletix.onetouch.pki;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The actions of a profile, read from its actions_url as {"actions":[...]}.
 */
public class Actions {
    public ArrayList<Action> actions = new ArrayList<Action>();

    public static Actions parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, Actions.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }

    /**
     * Equal when the lists hold equal actions in the same order.
     */
    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) return true;
        if (!(otherObject instanceof Actions)) return false;
        return Objects.equals(actions, ((Actions) otherObject).actions);
    }
}

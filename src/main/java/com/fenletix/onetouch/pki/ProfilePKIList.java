/*
 * Carries a mixed list of profiles as JSON. ProfilePKIListDeserializer reads it, and JsonParser
 * writes it from the public array field.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.onetouch.profile.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of profiles, PKI and OATH mixed, as JSON {"array":[...]} for intent extras.
 */
@JsonDeserialize(using = ProfilePKIListDeserializer.class)
public class ProfilePKIList {
    /**
     * Starts as an empty list, so a default-constructed or deserialized instance never needs a
     * null check before it is used.
     */
    public List<Profile> array = new ArrayList<Profile>();

    public ProfilePKIList() {
    }

    public ProfilePKIList(List<Profile> array) {
        // Keeps the caller's list itself, so any later change to that list shows up in this
        // object.
        this.array = array;
    }

    public static ProfilePKIList parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, ProfilePKIList.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}

package com.fenletix.onetouch.profile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenletix.commons.crypto.Hash;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.HEX;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.util.TrueFalse;

/**
 * Base of PKI and OATH profiles. The JSON carries "profile_type" ("pki" or "oath"), so parseJson
 * returns the matching subclass.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "profile_type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ProfilePKI.class, name = ProfilePKI.PROFILE_TYPE),
        @JsonSubTypes.Type(value = ProfileOATH.class, name = ProfileOATH.PROFILE_TYPE)})
public abstract class Profile implements Comparable<Profile> {

    public String id;
    public String issuer;
    public String username;
    public TrueFalse issuer_exclusive;
    public ProfileLock lock = new ProfileLock();
    /**
     * Incorrect password attempts in a row; stored with the profile.
     */
    public int incorrect_attempts_count = 0;

    private final String profileType;

    Profile(String profileType) {
        this.profileType = profileType;
    }

    public static Profile parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, Profile.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }

    /**
     * Base name of every file of this profile. The type keeps a PKI profile and its linked OATH
     * profile apart when they share issuer and username.
     */
    @JsonIgnore
    public String getFileNameHash() {
        String fileNameString = profileType + ":" + issuer + ":" + username;
        return HEX.toHex(Hash.sha256(fileNameString.getBytes()));
    }

    public boolean isIssuerEqual(Profile other) {
        return other != null && StringUtils.equals(issuer, other.issuer);
    }

    public boolean isIssuerAndUsernameEqual(Profile other) {
        return isIssuerEqual(other) && StringUtils.equals(username, other.username);
    }

    /**
     * Alphabetical by the displayed issuer, then by the displayed username, ignoring case.
     */
    @Override
    public int compareTo(Profile other) {
        int result = ProfileUtil.getIssuer(this).compareToIgnoreCase(ProfileUtil.getIssuer(other));
        if (result == 0) {
            result = ProfileUtil.getUserName(this).compareToIgnoreCase(ProfileUtil.getUserName(other));
        }
        return result;
    }

    public void registerIncorrectAttempt() {
        incorrect_attempts_count++;
    }

    public void registerCorrectAttempt() {
        incorrect_attempts_count = 0;
    }

    public int attemptsLeft() {
        return maxAttempts() - incorrect_attempts_count;
    }

    public boolean shouldEraseData() {
        return hasAttemptsLimit() && attemptsLeft() <= 0;
    }

    public boolean shouldShowIncorrectAttempt() {
        return hasAttemptsLimit() && incorrect_attempts_count > 0;
    }

    private boolean hasAttemptsLimit() {
        return maxAttempts() > 0;
    }

    /**
     * lock.incorrect_attempts as a number; "", "0" or anything unparsable means no limit (0).
     */
    private int maxAttempts() {
        try {
            return Math.max(0, Integer.parseInt(lock.incorrect_attempts.trim()));
        } catch (Exception e) {
            return 0;
        }
    }
}

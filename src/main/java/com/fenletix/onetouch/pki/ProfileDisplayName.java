/*
 * Builds text labels for a profile from its issuer and username, treating null and empty strings
 * alike.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.Profile;

public class ProfileDisplayName
{
	/**
	 * With both set, issuer "Bank" and username "user1" give "Bank (user1)"; otherwise whichever
	 * is set is used, else "???".
	 */
	public static String get(Profile profile) {
		if (!StringUtils.isEmptyOrNull(profile.username) && !StringUtils.isEmptyOrNull(profile.issuer)) {
			return profile.issuer + " (" + profile.username + ")";
		}
		else if (!StringUtils.isEmptyOrNull(profile.username)) {
			return profile.username;
		}
		else if (!StringUtils.isEmptyOrNull(profile.issuer)) {
			return profile.issuer;
		}
		else {
			return "???";
		}
	}

	/**
	 * Prefers the issuer; with neither set it returns a single space.
	 */
	public static String getShort(Profile profile) {
		if (!StringUtils.isEmptyOrNull(profile.issuer)) {
			return profile.issuer;
		}
		else if (!StringUtils.isEmptyOrNull(profile.username)) {
			return profile.username;
		}
		else {
			return " ";
		}
	}
}

/*
 * Four fixed Padding instances stand in for an enumeration, each tied to a lowercase string. parse
 * maps a string to its instance and toString maps back, so parse(p.toString()) returns p for each
 * constant. Comparing by identity works because the private constructor allows no other instances.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.util.StringUtils;

public class Padding
{
	static final String SMALL_VALUE = "small";
	static final String MEDIUM_VALUE = "medium";
	static final String LARGE_VALUE = "large";
	static final String DYNAMIC_VALUE = "dynamic";

	public static final Padding SMALL = new Padding();
	public static final Padding MEDIUM = new Padding();
	public static final Padding LARGE = new Padding();
	public static final Padding DYNAMIC = new Padding();

	private Padding() {
	}

	public String toString() {
		if (this == SMALL) {
			return SMALL_VALUE;
		}
		else if (this == MEDIUM) {
			return MEDIUM_VALUE;
		}
		else if (this == LARGE) {
			return LARGE_VALUE;
		}
		else if (this == DYNAMIC) {
			return DYNAMIC_VALUE;
		}
		else {
			return SMALL_VALUE;
		}
	}

	/**
	 * Matching ignores case, so "Medium" and "MEDIUM" both give MEDIUM, while "huge" gives SMALL.
	 */
	public static Padding parse(String value) {
		if (StringUtils.equalsIgnoreCase(SMALL_VALUE, value)) {
			return SMALL;
		}
		else if (StringUtils.equalsIgnoreCase(MEDIUM_VALUE, value)) {
			return MEDIUM;
		}
		else if (StringUtils.equalsIgnoreCase(LARGE_VALUE, value)) {
			return LARGE;
		}
		else if (StringUtils.equalsIgnoreCase(DYNAMIC_VALUE, value)) {
			return DYNAMIC;
		}
		else {
			// If null or unrecognised, default to small.
			return SMALL;
		}
	}
}

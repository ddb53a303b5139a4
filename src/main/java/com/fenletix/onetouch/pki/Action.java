/*
 * JSON model of an action attached to an assignment, read and written through the project's
 * JsonParser. Fields start as empty strings, and methods marked @JsonIgnore are left out of
 * Jackson serialization. isSupportedAction accepts only the open type, so a scan_qr action is
 * recognised by isTypeScanQR but is not reported as supported.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.StringUtils;

public class Action {
	// Type
	public static final String TYPE_OPEN = "open";
	public static final String TYPE_SCAN_QR = "scan_qr";

	// Authentication
	public static final String AUTHENTICATION_JWT = "JWT";


	// API
	public String type = "";
	
	public String url = "";
	public String android_application_id = "";

	public String title = "";
	public String text = "";
	public String icon = "";

	public String authentication = "";


	public static Action parseJson(byte[] json) throws JsonParserException {
    	JsonParser jsonParser = new JsonParser();
        return jsonParser.parse(json, Action.class);
	}

	public String toJson() throws JsonParserException {
    	JsonParser jsonParser = new JsonParser();
        return jsonParser.toJson(this);
	}

	@JsonIgnore
	public boolean isSupportedAction() {
		return isTypeOpen();
	}

	@JsonIgnore
	public boolean requiresAuthentication() {
		return hasAuthenticationTypeJWT();
	}

	@JsonIgnore
	public boolean hasAuthenticationTypeJWT() {
		// Authentication is trimmed and matched case-insensitively, so " jwt " counts as JWT. The
		// type checked in isTypeOpen and isTypeScanQR is not trimmed.
		return authentication != null && StringUtils.equalsIgnoreCase(AUTHENTICATION_JWT, authentication.trim());
	}

	@JsonIgnore
	public boolean isTypeOpen() {
		return StringUtils.equalsIgnoreCase(TYPE_OPEN, type);
	}

	@JsonIgnore
	public boolean isTypeScanQR() {
		return StringUtils.equalsIgnoreCase(TYPE_SCAN_QR, type);
	}

	@Override
	public String toString() {
		// Only four fields appear, so actions that differ in icon, authentication or application
		// id can print alike.
		return type + "," + title + "," + text + "," + url;
	}

	@Override
	public boolean equals(Object otherObject) {
		if (this == otherObject) return true;
		if (!(otherObject instanceof Action)) return false;
		Action other = (Action) otherObject;

		// android_application_id takes no part in equality; the other six fields must match
		// exactly, case included.
		if(! StringUtils.equals(this.type, other.type)) return false;
		if(! StringUtils.equals(this.title, other.title)) return false;
		if(! StringUtils.equals(this.text, other.text)) return false;
		if(! StringUtils.equals(this.icon, other.icon)) return false;
		if(! StringUtils.equals(this.url, other.url)) return false;
		if(! StringUtils.equals(this.authentication, other.authentication)) return false;

		return true;
	}
}

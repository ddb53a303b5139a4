/*
 * One form control as received in JSON, with a checked flag kept only in memory.
 * shouldBeIncludedInFormString and toKeyValue decide whether and how the control enters the
 * assignment form string.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.util.KeyValue;

public class AssignmentFormControl {
	// Types
	public static final String TYPE_LABEL = "label";
	public static final String TYPE_BUTTON = "button";
	public static final String TYPE_RADIO = "radio";
	public static final String TYPE_CHECK = "check";
	public static final String TYPE_PADDING = "padding";
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_PASSWORD = "password";
	public static final String TYPE_HTML = "html";

	// Actions
	public static final String ACTION_CONFIRM = "CONFIRM";
	public static final String ACTION_REJECT = "REJECT";


	// API
	public String type;
	public String id;
	public String value;
	public String action;
	public String style;

	// No JSON
	private boolean checked = false;

	public boolean nojson_isChecked() {
		return this.checked;
	}

	public void nojson_setChecked(boolean checked) {
		this.checked = checked;
	}



	@JsonIgnore
	public boolean shouldBeIncludedInFormString() {
		// Buttons, radios and checks count only when checked; every other type, padding included,
		// is always included.
		if(TYPE_BUTTON.equals(this.type) || TYPE_RADIO.equals(this.type) || TYPE_CHECK.equals(this.type)) {
			return nojson_isChecked();

		}

		return true;
	}

	@JsonIgnore
	public KeyValue toKeyValue() {
		// Image values are Base64-decoded, and html values are turned into bytes with the platform
		// default charset, before createSha256Base64. All other types pass the value itself. Null
		// values go through StringUtils.preventNull first.
		if(TYPE_IMAGE.equals(this.type)) {
			return KeyValue.createSha256Base64(id, Base64.decode(StringUtils.preventNull(value)));
		} else if(TYPE_HTML.equals(this.type)) {
			return KeyValue.createSha256Base64(id, StringUtils.preventNull(value).getBytes());
		}

		return KeyValue.create(id, StringUtils.preventNull(value));
	}
}

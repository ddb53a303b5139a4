/*
 * JSON model of a signing assignment: its form, attributes and signatures, with URLs for
 * confirming or rejecting it. The lookups scan form controls or signatures in list order and
 * return the first match. SIGNATURE_ID_FORM is the id under which the signed form data is kept
 * among the signatures.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.StringUtils;

import java.util.ArrayList;

public class Assignment {
	// Id
	public static final String SIGNATURE_ID_FORM = "form";


	// API
	public String id;
	public String status;

	public String confirm_url;
	public String reject_url;
	public String assigned_to;
	public Action completed = new Action();

	public AssignmentForm form = new AssignmentForm();
	public AssignmentAttribute[] attributes = new AssignmentAttribute[0];
	public ArrayList<AssignmentSignature> signatures = new ArrayList<>();



	public static Assignment parseJson(byte[] json) throws JsonParserException {
    	JsonParser jsonParser = new JsonParser();
        return jsonParser.parse(json, Assignment.class);
	}

	public String toJson() throws JsonParserException {
    	JsonParser jsonParser = new JsonParser();
        return jsonParser.toJson(this);
	}

	@JsonIgnore
	public boolean containsRejectButton() {
		// Type and action are compared case-sensitively, so a button with action "reject" does not
		// count.
		for(AssignmentFormControl formControl : form.controls) {
			if(AssignmentFormControl.TYPE_BUTTON.equals(formControl.type)) {
				if(AssignmentFormControl.ACTION_REJECT.equals(formControl.action)) {
					return true;
				}
			}
		}

		return false;
	}

	@JsonIgnore
	public String nomap_findFirstConfirmButton() {
		for(AssignmentFormControl formControl : form.controls) {
			if(AssignmentFormControl.TYPE_BUTTON.equals(formControl.type)) {
				if(AssignmentFormControl.ACTION_CONFIRM.equals(formControl.action)) {
					return formControl.id;
				}
			}
		}

		// When there is no confirm button, the result is an empty string, not null.
		return "";
	}

	@JsonIgnore
	public AssignmentSignature getSignatureById(String id) {
		for(AssignmentSignature signature : signatures) {
			// Ids match ignoring case; null is returned when none matches.
			if(StringUtils.equalsIgnoreCase(id, signature.id)) {
				return signature;
			}
		}

		return null;
	}
}

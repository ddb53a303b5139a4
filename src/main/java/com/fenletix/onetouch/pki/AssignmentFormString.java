/*
 * Builds the key-value form string for an assignment and a clicked button. All work happens in the
 * constructor, which appends profile id, assignment id, timestamp, form controls, attributes and
 * signatures in that order; toString returns the accumulated FormString. Form controls share their
 * checked flag with the Assignment. appendAssignmentForm therefore sets the flag only for the
 * clicked button while serialising, and clears every button again afterwards.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.util.FormString;
import com.fenletix.util.KeyValue;

public class AssignmentFormString {

	// Static
	static final String PROFILE_ID = "pid";
	static final String ASSIGNMENT_ID = "aid";
	static final String TIME_STAMP = "ts";


	// Members
	private final FormString keyPairList = new FormString();
	private final Assignment assignment;
	private final String buttonId;
	private final long timeStamp;
	private final String profileId;


	// Constructor
	public AssignmentFormString(Assignment assignment, String buttonId, long timeStamp, String profileId) throws AssignmentFormStringException {
		this.assignment = assignment;
		this.buttonId = buttonId;
		this.timeStamp = timeStamp;
		this.profileId = profileId;

		// Check Id
		if(assignment.id == null) {
			// Fails before anything is appended when the assignment has no id.
			throw new AssignmentFormStringException("AssignmentIdMissing");
		}

		// Add the data to the form
		appendProfileId();
		appendAssignmentId();
		appendTimeStamp();
		appendAssignmentForm();
		appendAssignmentAttributes();
		appendAssignmentSignatures();
	}

	// Result
	@Override
	public String toString() {
		return this.keyPairList.toString();
	}


	// Append
	private void appendProfileId() {
		this.keyPairList.add(KeyValue.create(PROFILE_ID, this.profileId));
	}

	private void appendAssignmentId() {
		this.keyPairList.add(KeyValue.create(ASSIGNMENT_ID, this.assignment.id));
	}

	private void appendTimeStamp() {
		// The timestamp is appended as its decimal text.
		this.keyPairList.add(KeyValue.create(TIME_STAMP, "" + this.timeStamp));
	}

	private void uncheckAllButtons() {
		for(AssignmentFormControl formControl : this.assignment.form.controls) {
			if(AssignmentFormControl.TYPE_BUTTON.equals(formControl.type)) {
				formControl.nojson_setChecked(false);
			}
		}
	}

	private void checkClickedButton() throws AssignmentFormStringException {
		for(AssignmentFormControl formControl : this.assignment.form.controls) {
			if(AssignmentFormControl.TYPE_BUTTON.equals(formControl.type)) {
				// buttonId must be non-null. Only the first button with this id is checked. If
				// none matches, the exception leaves every button unchecked, because
				// uncheckAllButtons already ran.
				if(this.buttonId.equals(formControl.id)) {
					formControl.nojson_setChecked(true);
					return;
				}
			}
		}

		throw new AssignmentFormStringException("Unknown button with id " + this.buttonId);
	}
	
	private void appendAssignmentForm() throws AssignmentFormStringException {
		uncheckAllButtons();
		checkClickedButton();

		for(AssignmentFormControl formControl : this.assignment.form.controls) {
			if(formControl.shouldBeIncludedInFormString()) {
				this.keyPairList.add(formControl.toKeyValue());
			}
		}

		// Clears the flag so that a later form string for another button starts with no button
		// checked; radio and check flags are left as they are.
		uncheckAllButtons();
	}

	private void appendAssignmentAttributes() {
		for(AssignmentAttribute attribute : this.assignment.attributes) {
			this.keyPairList.add(attribute.toKeyValue());
		}
	}

	private void appendAssignmentSignatures() {
		for(AssignmentSignature signature : this.assignment.signatures) {
			// The form signature is left out; ConfirmAssignment stores the form data itself in
			// that signature.
			if( ! Assignment.SIGNATURE_ID_FORM.equals(signature.id)) {
				this.keyPairList.add(signature.toKeyValue());
			}
		}
	}
}

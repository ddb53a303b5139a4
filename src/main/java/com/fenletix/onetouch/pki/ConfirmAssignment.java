/*
 * Confirms an assignment by signing it and uploading the signatures. start() runs three steps in
 * order. createFormSignature puts the form data into the form signature and hands the assignment's
 * signatures list to assignmentConfirm. sign signs each signature with the signing key, and
 * sendResponse serialises assignmentConfirm as JSON and PUTs it to confirm_url. The list is the
 * same object in both places, so signing in place changes what is sent. Requests go through a
 * challenge-response connection factory set up with the authentication key data.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.commons.http.Connection;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.Messages;
import com.fenletix.onetouch.challengeresponse.ChallengeResponseHttpConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class ConfirmAssignment {

	private final PKIData pkiDataSign;
	private final Assignment assignment;
	private final String formData;
	private final ChallengeResponseHttpConnectionFactory challengeResponseHttpConnectionFactory;
	private final AssignmentConfirm assignmentConfirm;


	public ConfirmAssignment(ConnectionFactory connectionFactory, ProfilePKI pki, PKIData pkiDataAuth, PKIData pkiDataSign, ChallengeStorage storage, Assignment assignment, String formData) {
		this.challengeResponseHttpConnectionFactory = new ChallengeResponseHttpConnectionFactory(connectionFactory, storage, pki, pkiDataAuth);
		this.pkiDataSign = pkiDataSign;
		this.assignment = assignment;
		this.formData = formData;
		assignmentConfirm = new AssignmentConfirm();
	}

	public void start() throws ConfirmAssignmentException {
		createFormSignature();
		sign();
		sendResponse();
	}

	private void createFormSignature() {
		// An existing form signature is reused and keeps its own algorithm; otherwise a new one
		// with SIGN_ALGORITHM is appended. Because the id is then set to form, a repeated run
		// finds it instead of adding another.
		AssignmentSignature formSignature = assignment.getSignatureById(Assignment.SIGNATURE_ID_FORM);
		if(formSignature == null) {
			formSignature = new AssignmentSignature();
			formSignature.algorithm = AssignmentSignature.SIGN_ALGORITHM.toString();
			assignment.signatures.add(formSignature);
		}
		
		formSignature.id = Assignment.SIGNATURE_ID_FORM;
		formSignature.data = formData;
		formSignature.content_type = "text/plain";
		formSignature.content_encoding = "none";

		assignmentConfirm.signatures = assignment.signatures;
	}

	private void sign() throws ConfirmAssignmentException {
		try {
			RSAKeyPair rsaKeyPair = pkiDataSign.toRSAKeyPair();
			// Every signature, the form one included, is signed with the same key pair; the first
			// failure aborts and is wrapped.
			for(AssignmentSignature signature : assignment.signatures) {
				signature.sign(rsaKeyPair);
			}
		} catch(Exception e) {
			throw new ConfirmAssignmentException(e.getMessage(), e);
		}
	}

	private void sendResponse() throws ConfirmAssignmentException {
		try {
			String assignmentAsJson = assignmentConfirm.toJson();
			Connection connection = challengeResponseHttpConnectionFactory.getConnection();
			// No extra headers are passed; the body is the JSON text encoded in the platform
			// default charset.
			ConnectionResult result = connection.put(assignment.confirm_url, "application/json", null, assignmentAsJson.getBytes());
			// Any status other than OK fails; that exception is caught below and rewrapped with
			// the same message.
			if(result.getStatusCode() != StatusCode.OK) {
				throw new ConfirmAssignmentException(Messages.errorMessageInvalidResponseCode(result.getStatusCode()));
			}
		} catch(Exception e) {
			throw new ConfirmAssignmentException(e.getMessage(), e);
		}
	}
}

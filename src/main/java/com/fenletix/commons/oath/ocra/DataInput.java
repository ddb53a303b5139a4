package com.fenletix.commons.oath.ocra;

import com.fenletix.commons.oath.OATHException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RFC 6287 DataInput: [C-]QFxx[-PH][-Snnn][-TG], e.g. C-QN08-PSHA1 or QA10-T1M.
 * <pre>
 * C    = a counter is used
 * QFxx = challenge question of format F (A, N or H) and length xx (64 when absent)
 * PH   = a password hashed with H (SHA1, SHA256 or SHA512) is used
 * Snnn = session information of nnn bytes is used
 * TG   = a timestamp with time step G (see TimeStep) is used
 * </pre>
 */
public class DataInput {

	private static final Pattern PATTERN = Pattern.compile(
			"(C-)?"+ // 1: counter
			"Q([ANH])(\\d{2})?"+ // 2: question format, 3: question length
			"(?:-P(SHA1|SHA256|SHA512))?"+ // 4: password hash function
			"(?:-S(\\d{3}))?"+ // 5: session length
			"(?:-T(\\w+))?" // 6: time step
			);
	private static final int GROUP_COUNTER = 1;
	private static final int GROUP_QUESTION_FORMAT = 2;
	private static final int GROUP_QUESTION_LENGTH = 3;
	private static final int GROUP_PASSWORD = 4;
	private static final int GROUP_SESSION = 5;
	private static final int GROUP_TIMESTEP = 6;

	private static final int MAX_QUESTION_LENGTH = 64;

	public enum ChallengeQuestionFormat {
		A,N,H
	}

	private final boolean counter;
	private final ChallengeQuestionFormat challengeQuestionFormat;
	private final int challengeQuestionLength;
	private final HashFunction passwordHashFunction;
	private final int sessionLength;
	private final TimeStep timeStep;

	public DataInput(String input){
		if(input == null || input.equals("")) throw new OATHException("DataInput must not be empty or null");
		Matcher m = PATTERN.matcher(input);
		if(!m.matches()) throw new OATHException("Invalid DataInput: %s", input);

		counter = m.group(GROUP_COUNTER) != null;
		challengeQuestionFormat = ChallengeQuestionFormat.valueOf(m.group(GROUP_QUESTION_FORMAT));
		challengeQuestionLength = m.group(GROUP_QUESTION_LENGTH) == null ? MAX_QUESTION_LENGTH : Integer.parseInt(m.group(GROUP_QUESTION_LENGTH));
		if(challengeQuestionLength > MAX_QUESTION_LENGTH) throw new OATHException("Invalid DataInput: %s (question length must be at most %d)", input, MAX_QUESTION_LENGTH);
		passwordHashFunction = m.group(GROUP_PASSWORD) == null ? null : HashFunction.valueOf(m.group(GROUP_PASSWORD));
		sessionLength = m.group(GROUP_SESSION) == null ? 0 : Integer.parseInt(m.group(GROUP_SESSION));
		timeStep = m.group(GROUP_TIMESTEP) == null ? null : new TimeStep(m.group(GROUP_TIMESTEP));
	}

	public boolean useCounter(){
		return counter;
	}

	public boolean usePassword(){
		return passwordHashFunction != null;
	}

	public boolean useSessionInformation(){
		return sessionLength > 0;
	}

	public boolean useTimestamp(){
		return timeStep != null;
	}

	public ChallengeQuestionFormat getChallengeQuestionFormat(){
		return challengeQuestionFormat;
	}

	public int getChallengeQuestionLength(){
		return challengeQuestionLength;
	}

	/**
	 * Null when the suite uses no password.
	 */
	public HashFunction getPasswordHashFunction(){
		return passwordHashFunction;
	}

	/**
	 * Session information length in bytes, 0 when not used.
	 */
	public int getSessionLength(){
		return sessionLength;
	}

	/**
	 * Null when the suite uses no timestamp.
	 */
	public TimeStep getTimeStep(){
		return timeStep;
	}
}

package com.fenletix.commons.oath.ocra;

import com.fenletix.commons.oath.OATHException;
import com.fenletix.commons.util.HEX;
import com.fenletix.commons.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * OCRA (formal notation)
 * OCRA must be a concat of the following inputs:
 * (See also OCRASuite, DataInput)
 * OCRASuite       = OCRASuite.getBytes()
 * Separator       = 0x00
 * Counter         = C: getCounterAsBytes() 8 bytes
 * Challenge       = Q: getQuestionAsBytes <- depends on OCRASuite.ChallengeQuestionFormat: A(lphanumeric),N(umeric),H(ex): padded to 128 bytes
 * Password        = P: getPasswordAsBytes() 20, 32 or 64 bytes depending on the password hash function
 * sessionInformation = S: getSessionInformationAsBytes() session length bytes
 * TimeStamp       = T: getTimeStampAsBytes() 8 bytes
 */
public class OCRATokenSpec {

	private final OCRASuite ocraSuite;
	private String key;
	private String counter;
	private String question;
	private String password;
	private String sessionInformation;
	private String timeStamp;

	/**
	 * Parse an OCRA Token Specification of the form:
	 * <pre>
	 * OCRA:[suite]:key:counter:question:password:sessionInformation:timeStamp
	 * </pre>
	 * Empty parts are left unset.
	 */
	public static OCRATokenSpec parse(String input){
		// The whole input must match, with every field separator present. A spec holding only key
		// and question reads OCRA:[suite]:key::question:::
		Matcher m = PATTERN.matcher(input);
		if(!m.matches())
			throw new OATHException("Invalid OCRA Token Specification: %s", input);

		OCRATokenSpec result = new OCRATokenSpec(m.group(PATTERN_IX_SUITE));

		// Empty groups are skipped, so the field stays null instead of failing its setter's
		// non-empty check. A field the suite uses then fails later, in getBytes.
		if( ! StringUtils.isEmptyOrNull(m.group(PATTERN_IX_KEY)))
			result.setKey(m.group(PATTERN_IX_KEY));

		if(!StringUtils.isEmptyOrNull(m.group(PATTERN_IX_COUNTER)))
			result.setCounter(m.group(PATTERN_IX_COUNTER));

		if(!StringUtils.isEmptyOrNull(m.group(PATTERN_IX_QUESTION)))
			result.setQuestion(m.group(PATTERN_IX_QUESTION));

		if(!StringUtils.isEmptyOrNull(m.group(PATTERN_IX_PASSWORD)))
			result.setPassword(m.group(PATTERN_IX_PASSWORD));

		if(!StringUtils.isEmptyOrNull(m.group(PATTERN_IX_SESSION)))
			result.setSessionInformation(m.group(PATTERN_IX_SESSION));

		if(!StringUtils.isEmptyOrNull(m.group(PATTERN_IX_TIMESTAMP)))
			result.setTimeStamp(m.group(PATTERN_IX_TIMESTAMP));

		return result;
	}


	/**
	 * Create a valid OCRA Token Spec instance.
	 * Validates all fields accordingly to the spec.
	 * @see #OCRATokenSpec(String, String, String, String, String, String, String, boolean) to create instances with invalid/incorrect values
	 */
	public OCRATokenSpec(
			String ocraSuite,
			String key, String counter, String question, String password, String sessionInformation, String timeStamp
			){
		this(ocraSuite, key, counter, question, password, sessionInformation, timeStamp, true);
	}

	/**
	 * Create an OCRA Token Spec instance.
	 * This methods allows to create incorrect instances which are usefure in testing.
	 * @param useSetter use <code>true</code> to get validated instances, <code>false</code> to use the 'hidden' properties 'question' to bypass validation
	 */
	public OCRATokenSpec(
			String ocraSuite,
			String key, String counter, String question, String password, String sessionInformation, String timeStamp,
			boolean useSetter
			){
		// The suite must be parsed first, because every setter validates against it. A bad suite
		// fails before any field is checked.
		this(ocraSuite);
		setKey(key);
		setCounter(counter);
		if(useSetter){
			setQuestion(question);
		} else {
			// Only the question skips validation here. getBytes still runs validate(), so an
			// invalid question stored this way makes getBytes throw.
			this.question = question;
		}
		setPassword(password);
		setSessionInformation(sessionInformation);
		setTimeStamp(timeStamp);
	}

	public OCRATokenSpec(String suite){
		ocraSuite = OCRASuite.parse(suite);
	}


	/**
	 * This method bytes as defined by the OCRA specification:
	 * <pre>
	 * byte[] ocraBytes =
	 *    SUITE     = OCRA Suite bytes
	 *    Separator = 0x00
	 *    C         = Counter (8 bytes, if used)
	 *    Q         = Challenge question (A|N|H format, 128 bytes)
	 *    P         = Password (hashed, if used)
	 *    S         = Session information (if used)
	 *    T         = Timestamp (8 bytes, if used)
	 * </pre>
	 */
	public byte[] getBytes(){
		// Re-validates every field, because the question may have been stored unchecked. Key and
		// question are always required, so getBytes throws if either is unset.
		validate();
		try {
			ByteArrayOutputStream ocraTokenSpecBytes = new ByteArrayOutputStream();

			// the ocra suite
			ocraTokenSpecBytes.write(ocraSuite.getBytes());

			// 1 byte separator
			ocraTokenSpecBytes.write(0);

			// C: counter (optional)
			if(ocraSuite.getDataInput().useCounter()){
				ocraTokenSpecBytes.write(getCounterAsBytes());
			}

			// Q: challenge question
			ocraTokenSpecBytes.write(getQuestionAsBytes());

			// P: Password (hash, optional)
			if(ocraSuite.getDataInput().usePassword()){
				ocraTokenSpecBytes.write(getPasswordAsBytes());
			}

			// S: Session infomartion (optional)
			if(ocraSuite.getDataInput().useSessionInformation()){
				ocraTokenSpecBytes.write(getSessionInformationAsBytes());
			}

			// T: Timestamp (TimeStamp, optional)
			if(ocraSuite.getDataInput().useTimestamp()){
				ocraTokenSpecBytes.write(getTimeStampAsBytes());
			}

			byte[] result = ocraTokenSpecBytes.toByteArray();
			// Cross-check against calcBinaryLength, so a field padded to the wrong size fails here
			// rather than yielding bytes of the wrong layout. The catch below rewraps this
			// exception like any other.
			if(result.length != calcBinaryLength()) throw new OATHException("Internal error: incorrect length of binary token spec");
			return result;
		} catch(Exception e){
			// Every failure surfaces as OATHException with this prefix. That includes validation
			// errors, the length check and IOException declared by the stream writes.
			throw new OATHException("Failed to get token spec bytes: %s", e, e.getMessage());
		}
	}

	/**
	 * Validate all fields including the OCRA Suite
	 */
	private void validate(){
		try{
			if(ocraSuite == null) throw new OATHException("OCRA Suite must not be null");
			validateKey(key);
			validateCounter(counter);
			validateQuestion(question);
			validatePassword(password);
			validateSessionInformation(sessionInformation);
			validateTimestamp(timeStamp);
		} catch(Exception e){
			throw new OATHException("Invalid OCRA Token Specification: %s", e, e.getMessage());
		}
	}

	/**
	 * Calculate hte binary lengtth OCRA's specification
	 */
	private int calcBinaryLength() {
		// Must stay in step with getBytes. The parts are: the suite text, 1 separator byte, 8
		// bytes for C, 128 for Q, the hash size for P, the session length for S and 8 for T. A
		// 20-character suite with a counter and a SHA1 password gives 20 + 1 + 8 + 128 + 20 = 177.
		// A password hash function other than the three listed adds nothing here.
		int result = 0;

		// OCRA Suite
		result += ocraSuite.toString().getBytes().length;

		if(ocraSuite.getDataInput().useCounter()) result += COUNTER_LENGTH;

		// Q always takes QUESTION_LENGTH bytes, even for a shorter question.
		result += QUESTION_LENGTH; // Question (always padded to this length)

		if(ocraSuite.getDataInput().usePassword()){
			if(ocraSuite.getDataInput().getPasswordHashFunction() == HashFunction.SHA1) result += PASSWORD_LENGTH_SHA1;
			else if(ocraSuite.getDataInput().getPasswordHashFunction() == HashFunction.SHA256) result += PASSWORD_LENGTH_SHA256;
			else if(ocraSuite.getDataInput().getPasswordHashFunction() == HashFunction.SHA512) result += PASSWORD_LENGTH_SHA512;
		}

		if(ocraSuite.getDataInput().useSessionInformation()) result += ocraSuite.getDataInput().getSessionLength();

		if(ocraSuite.getDataInput().useTimestamp()) result += TIMESTAMP_LENGTH;

		result++; // 0x00 separator

		return result;
	}

	public OCRASuite getOCRASuite() {
		return ocraSuite;
	}

	/**
	 * Getter for the Key
	 * @return a <code>String</code> containing a hexadecimal value representing the Key with a length of H bytes
	 */
	public String getKey() {
		return key;
	}
	public byte[] getKeyAsBytes() {
		return HEX.toBytes(key);
	}

	/**
	 * Setter for the Key. The value must be a hexadecimal representation of exactly H bytes
	 * @param key a <code>String</code> containing a hexadecimal value representing the Key with H bytes
	 */
	public void setKey(String key) {
		try {
			validateKey(key);
			this.key = key;
		} catch(Exception e){
			throw new OATHException("Invalid key: %s", e, e.getMessage());
		}
	}
	private void validateKey(String key){
		if(StringUtils.isEmptyOrNull(key))
			throw new OATHException("Key must not be empty or null");

		HEX.validateHex(key);

		// Hex characters halved give bytes, and the count must equal the crypto function's key
		// length, e.g. 40 hex characters for a 20-byte key.
		if(ocraSuite.getCryptoFunction().getHashFunction().keyLengthInBytes() != (key.length()/2))
			throw new OATHException("Invalid key length: %d (should be %d bytes)",
					(key.length()/2),
					ocraSuite.getCryptoFunction().getHashFunction().keyLengthInBytes());
	}

	// COUNTER
	/**
	 * Getter for the Counter
	 * @return the counter value as a decimal <code>String</code>
	 */
	public String getCounter() {
		return counter;
	}
	/**
	 * Get the Counter as an array of bytes
	 * @return the counter value as an array of 8 (unsigned) <code>byte</code>s
	 */
	public byte[] getCounterAsBytes(){
		if(counter != null){
			// Decimal to hex, then padded to COUNTER_LENGTH bytes: 255 becomes "FF" inside 8
			// bytes. Returns null when unset. getBytes calls this only when the suite uses a
			// counter, and validation then guarantees it is set.
			return HEX.toBytesWithPadding(
					new BigInteger(counter, 10).toString(16).toUpperCase(),
					COUNTER_LENGTH
					);
		}
		return null;
	}
	/**
	 * Setter for the Counter.
	 * @param counter the counter value as a decimal <code>String</code> (max 8 bytes, unsigned)
	 */
	public void setCounter(String counter) {
		validateCounter(counter);
		this.counter = counter;
	}
	private void validateCounter(String counter){
		// Checked only when the suite uses a counter. Otherwise any value, including null, is
		// accepted and never written by getBytes.
		if(ocraSuite.getDataInput().useCounter()){
			if(StringUtils.isEmptyOrNull(counter))
				throw new OATHException("Invalid counter (C): must not be empty or null");
			else if(!counter.matches("[0-9]+"))
				throw new OATHException("Invalid counter (C): %s (must an unsigned positive, decimal string matching /[0-9]+/)", counter);
			else{
				BigInteger counterValue;
				try{
					counterValue = new BigInteger(counter, 10);
				} catch(Exception e){
					throw new OATHException("Invalid counter (C): %s: %s", e, counter, e.getMessage());
				}
				// The range 0 to 2^64-1 keeps the value within the 8 bytes written for C.
				if(counterValue.compareTo(COUNTER_MIN_VALUE) < 0)
					throw new OATHException("Invalid counter (C): %s (cannot be less than %d)", counter, COUNTER_MIN_VALUE);
				else if(counterValue.compareTo(COUNTER_MAX_VALUE) > 0)
					throw new OATHException("Invalid counter (C): %s (cannot be greater than %d)", counter, COUNTER_MAX_VALUE);
			}
		}
	}

	// QUESTION
	/**
	 * Getter for the Challenge Question
	 */
	public String getQuestion() {
		return question;
	}
	/**
	 * Getter for the Challenge Question as an array of bytes
	 * <pre>
	 *  Q = Challenge questions   a string of         QUESTION_SIZE_CODE alphanumeric characters
	 *                            or numeric characters
	 *            A    =  Alpha-numeric (exactly "A" or optionally "A" followed by two digits)
	 *            N    =  Numeric (exactly "N" or optionally "N" followed by two digits)
	 *            H    =  Hex (exactly "H" or optionally "H" followed by two digits)
	 *            QUESTION_SIZE_CODE = decimal number expressing size of a question, e.g.:
	 *                    00 -- no question (hence Q is of 0 bytes),
	 *                    04 -- up to   4 bytes,
	 *                    64 -- up to  64 bytes,
	 *                    10 -- up to  10 bytes,
	 *                    a question size code that is absent, implies maximum size questions;
	 *                    QUESTION_SIZE_CODE must be between 0 and 64, with no leading zeros.
	 * </pre>
	 * The encoded value is right-padded to QUESTION_LENGTH bytes.
	 */
	public byte[] getQuestionAsBytes(){
		if(question != null){
				if(ocraSuite.getDataInput().getChallengeQuestionFormat() == DataInput.ChallengeQuestionFormat.A)
					return HEX.toBytesWithPaddingToTheRight(HEX.toHex(question.getBytes()), QUESTION_LENGTH);
				else if(ocraSuite.getDataInput().getChallengeQuestionFormat() == DataInput.ChallengeQuestionFormat.N)
					return HEX.toBytesWithPaddingToTheRight(new BigInteger(question, 10).toString(16).toUpperCase(), QUESTION_LENGTH);
				else if(ocraSuite.getDataInput().getChallengeQuestionFormat() == DataInput.ChallengeQuestionFormat.H)
					return HEX.toBytesWithPaddingToTheRight(question, QUESTION_LENGTH);
				else
					throw new OATHException("Invalid challenge question (Q) format: %s", ocraSuite.getDataInput().getChallengeQuestionFormat());
		}
		return null;
	}
	/**
	 * Challenge question.
	 * <pre>
	 * - A: alphanumeric characters, encoded as the hex of their bytes
	 * - N: decimal digits, encoded as the hex of the number (e.g. 123456 -> 0x1E240)
	 * - H: hex characters, encoded as-is
	 * </pre>
	 * The length must be the challenge question length of the suite or twice that length.
	 * @param question
	 */
	public void setQuestion(String question) {
		validateQuestion(question);
		this.question = question;
	}
	private void validateQuestion(String question){
		if(StringUtils.isEmptyOrNull(question))
			throw new OATHException("Invalid challenge question (Q): must not be empty or null");
		else {
			if(ocraSuite.getDataInput().getChallengeQuestionFormat() == DataInput.ChallengeQuestionFormat.A){
				if(!question.matches("[a-zA-Z0-9]+"))
					throw new OATHException("Invalid challenge question (Q): %s (must be alphanumeric)", question);
			} else if(ocraSuite.getDataInput().getChallengeQuestionFormat() == DataInput.ChallengeQuestionFormat.N){
				if(!question.matches("[0-9]+"))
					throw new OATHException("Invalid challenge question (Q): %s (must be numeric)", question);
			} else if(ocraSuite.getDataInput().getChallengeQuestionFormat() == DataInput.ChallengeQuestionFormat.H){
				if(!question.matches("[a-fA-F0-9]+"))
					throw new OATHException("Invalid challenge question (Q): %s (must be in hex)", question);
				HEX.validateHex(question);
			}
			// Accepted lengths are exactly the suite's question length or twice it. With a length
			// of 8, values of 8 or 16 characters pass and 12 is rejected. The question is required
			// whatever the suite uses, since getBytes always writes Q.
			if(question.length() < ocraSuite.getDataInput().getChallengeQuestionLength())
				throw new OATHException("Invalid challenge question (Q): %s (the value is too short: %d, should be %d chars long)",
						question,
						question.length(),
						ocraSuite.getDataInput().getChallengeQuestionLength()
						);
			else if(
					question.length() > ocraSuite.getDataInput().getChallengeQuestionLength() &&
					question.length() != (2*ocraSuite.getDataInput().getChallengeQuestionLength())
					)
				throw new OATHException("Invalid challenge question (Q): %s (the value is too long: %d, should be %d chars long)",
						question,
						question.length(),
						ocraSuite.getDataInput().getChallengeQuestionLength()
						);
		}
	}

	// PASSWORD
	public String getPassword() {
		return password;
	}
	public byte[] getPasswordAsBytes(){
		if(password != null){
			return HEX.toBytesWithPadding(password, getPasswordLength());
		}
		return null;
	}
	public void setPassword(String password) {
		validatePassword(password);
		this.password = password;
	}
	private void validatePassword(String password) {
		// As with the counter, checked only when the suite uses a password.
		if(ocraSuite.getDataInput().usePassword()){
			if(StringUtils.isEmptyOrNull(password))
				throw new OATHException("Invalid password (P): must not be empty or null");
			else {
				try {
					HEX.validateHex(password); // HEX validation
				} catch(Exception e){
					throw new OATHException("Invalid password (P): %s", e, e.getMessage());
				}

				// length
				if((password.length()/2) != ocraSuite.getDataInput().getPasswordHashFunction().keyLengthInBytes())
					throw new OATHException("Invalid password (P): %s (the encoded value must be %d bytes long when using %s)",
							password,
							ocraSuite.getDataInput().getPasswordHashFunction().keyLengthInBytes(),
							ocraSuite.getDataInput().getPasswordHashFunction()
							);
			}
		}
	}
	private int getPasswordLength(){
		// Any hash function other than these three is rejected.
		if(ocraSuite.getDataInput().getPasswordHashFunction() == HashFunction.SHA1) return PASSWORD_LENGTH_SHA1;
		else if(ocraSuite.getDataInput().getPasswordHashFunction() == HashFunction.SHA256) return PASSWORD_LENGTH_SHA256;
		else if(ocraSuite.getDataInput().getPasswordHashFunction() == HashFunction.SHA512) return PASSWORD_LENGTH_SHA512;
		else throw new OATHException("Invalid hash function: %s", ocraSuite.getDataInput().getPasswordHashFunction());
	}

	// SESSION INFORMATION
	public String getSessionInformation() {
		return sessionInformation;
	}
	public byte[] getSessionInformationAsBytes(){
		if(sessionInformation != null){
			return HEX.toBytesWithPadding(sessionInformation, ocraSuite.getDataInput().getSessionLength());
		}
		return null;
	}
	public void setSessionInformation(String session) {
		validateSessionInformation(session);
		this.sessionInformation = session;
	}
	private void validateSessionInformation(String session) {
		if(ocraSuite.getDataInput().useSessionInformation()){
			if(StringUtils.isEmptyOrNull(session))
				throw new OATHException("Invalid sessionInformation (S): must not be empty or null");
			else {
				try {
					HEX.validateHex(session);
				} catch(Exception e){
					throw new OATHException("Invalid sessionInformation (S): %s", e, e.getMessage());
				}
				// Must be exactly the suite's session length in bytes, e.g. 128 hex characters for
				// 64 bytes.
				if((session.length()/2) != ocraSuite.getDataInput().getSessionLength())
					throw new OATHException("Invalid sessionInformation (S): %s (the encoded value has an invalid length: %d bytes, should be: %d bytes)",
							session,
							(session.length()/2),
							ocraSuite.getDataInput().getSessionLength()
							);
			}
		}
	}

	// TIME STAMP
	public String getTimeStamp() {
		return timeStamp;
	}
	public byte[] getTimeStampAsBytes(){
		if(timeStamp != null) {
			return HEX.toBytesWithPadding(timeStamp, TIMESTAMP_LENGTH);
		}
		return null;
	}
	public void setTimeStamp(String timeStamp) {
		validateTimestamp(timeStamp);
		this.timeStamp = timeStamp;
	}
	/**
	  * T = Timestamp
	  * - the input must be HEX of at most TIMESTAMP_LENGTH bytes
	  * - shorter values are left-padded when encoded
	  */
	private void validateTimestamp(String timestamp) {
		if(ocraSuite.getDataInput().useTimestamp()){
			if(StringUtils.isEmptyOrNull(timestamp))
				throw new OATHException("Invalid timeStamp (T): must not be empty or null");
			else {
				try {
					HEX.validateHex(timestamp);
				} catch(Exception e){
					throw new OATHException("Invalid timeStamp (T): %s", e, e.getMessage());
				}
				// Up to 16 hex characters (8 bytes) are accepted.
				if((timestamp.length()/2) > TIMESTAMP_LENGTH)
					throw new OATHException("Invalid timeStamp (T): %s (the encoded value is too long: %d bytes, should be: %d bytes",
							timestamp,
							(timestamp.length()/2),
							TIMESTAMP_LENGTH
							);
			}
		}
	}

	@Override
	public String toString() {
		// Same layout as PATTERN, with unset fields printed empty.
		return String.format("OCRA:[%s]:%s:%s:%s:%s:%s:%s",
				(ocraSuite == null ? "" : ocraSuite),
				(key == null ? "" : key),
				(counter == null ? "" : counter),
				(question == null ? "" : question),
				(password == null ? "" : password),
				(sessionInformation == null ? "" : sessionInformation),
				(timeStamp == null ? "" : timeStamp)
				);
	}
	/**
	 * This method increments the <b>counter</b> as a BigInteger. If the counter has reached its max value
	 * (0xFFFFFFFFFFFFFFFF) the value will reset to zero.
	 * If DataInput.useCounter() is false, nothing will be done and no errors will be thrown
	 */
	public void incrementCounter() {
		if(ocraSuite.getDataInput().useCounter()){
			// A null counter throws NullPointerException here when the suite uses one. At
			// 18446744073709551615 (0xFFFFFFFFFFFFFFFF) the value wraps to 0.
			BigInteger c = new BigInteger(counter);
			if(c.compareTo(COUNTER_MAX_VALUE) < 0) c = c.add(new BigInteger("1"));
			else c = new BigInteger("0"); // restart from zero
			counter = c.toString(10).toUpperCase();
		}
	}

	/**
	 * Group indexes of PATTERN
	 */
	private static final int PATTERN_IX_SUITE = 1;
	private static final int PATTERN_IX_KEY = 2;
	private static final int PATTERN_IX_COUNTER = 3;
	private static final int PATTERN_IX_QUESTION = 4;
	private static final int PATTERN_IX_PASSWORD = 5;
	private static final int PATTERN_IX_SESSION = 6;
	private static final int PATTERN_IX_TIMESTAMP = 7;
	/**
	 * OCRA Token Specification: OCRA:[suite]:key:counter:question:password:sessionInformation:timeStamp
	 */
	private static final Pattern PATTERN = Pattern.compile(
			"OCRA:\\["+ // 0: open bracket
			"(OCRA-1:(?:.+):(?:.+))"+ // 1: OCRA Suite
			"]:"+ // close bracket
			"(.*):"+ // 2: Key
			"(.*):"+ // 3: Counter
			"(.*):"+ // 4: Challenge Question
			"(.*):"+ // 5: Password
			"(.*):"+ // 6: Session information
			"(.*)"+ // 7: Timestamp
			""
			);

	/**
	 * Counter min value: a 1-bytes hex value
	 */
	private final static BigInteger COUNTER_MIN_VALUE = new BigInteger("00", 16);
	/**
	 * Counter max value: a 8-bytes hex value (zero-padded for shorter values)
	 */
	private final static BigInteger COUNTER_MAX_VALUE = new BigInteger("FFFFFFFFFFFFFFFF", 16);

	/**
	 * OCRA spec define the challenge question as 128 bytes
	 */
	public static final int QUESTION_LENGTH = 128;
	/**
	 * Digest sizes in bytes of SHA-1, SHA-256 and SHA-512. A password is padded to the one
	 * matching the suite.
	 */
	public static final int PASSWORD_LENGTH_SHA1 = 20;
	public static final int PASSWORD_LENGTH_SHA256 = 32;
	public static final int PASSWORD_LENGTH_SHA512 = 64;
	public static final int TIMESTAMP_LENGTH = 8;
	public static final int COUNTER_LENGTH = 8;

}

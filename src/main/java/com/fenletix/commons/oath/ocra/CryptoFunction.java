/*
 * Parses and checks the CryptoFunction field of an OCRA suite with a full regex match, keeping the
 * hash function, the digit count and the original text. Bad input throws an OATHException from the
 * constructor, so a built instance always holds a valid pair.
 */
package com.fenletix.commons.oath.ocra;

import com.fenletix.commons.oath.OATHException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RFC 6287 CryptoFunction: HOTP-SHAx-t, e.g. HOTP-SHA256-8. t is 0 (no truncation, the full HMAC
 * as hex) or 4 to 10 digits.
 */
public class CryptoFunction {

	private static final Pattern PATTERN = Pattern.compile("HOTP-(SHA1|SHA256|SHA512)-(\\d{1,2})");
	private static final int GROUP_HASH = 1;
	private static final int GROUP_DIGITS = 2;

	private final HashFunction hashFunction;
	private final int codeDigits;
	private final String input;

	public CryptoFunction(String input){
		if(input == null || input.equals("")) throw new OATHException("CryptoFunction must not be empty or null");
		Matcher m = PATTERN.matcher(input);
		if(!m.matches()) throw new OATHException("Invalid CryptoFunction: %s", input);
		hashFunction = HashFunction.valueOf(m.group(GROUP_HASH));
		codeDigits = Integer.parseInt(m.group(GROUP_DIGITS));
		// The pattern allows one or two digits, so counts such as 3 or 11 get past the regex and
		// are rejected here. For example HOTP-SHA1-3 fails, while HOTP-SHA1-0 passes.
		if(codeDigits != 0 && (codeDigits < 4 || codeDigits > 10)) throw new OATHException("Invalid CryptoFunction: %s (digits must be 0 or 4 to 10)", input);
		this.input = input;
	}

	public HashFunction getHashFunction(){
		return hashFunction;
	}

	public int getCodeDigits(){
		return codeDigits;
	}

	@Override
	public String toString() {
		return input;
	}
}

/*
 * Splits a suite string on colons into exactly three fields and checks that the first one is
 * OCRA-1. It hands the other two to CryptoFunction and DataInput, whose constructors throw on bad
 * input. The constructor is private, so parse is the only way to build one.
 */
package com.fenletix.commons.oath.ocra;

import com.fenletix.commons.oath.OATHException;

/**
 * RFC 6287 OCRASuite: Algorithm:CryptoFunction:DataInput, e.g. OCRA-1:HOTP-SHA1-6:QN08.
 * Only version OCRA-1 exists.
 */
public class OCRASuite {

	private static final String ALGORITHM = "OCRA-1";

	private final String suite;
	private final CryptoFunction cryptoFunction;
	private final DataInput dataInput;

	public static OCRASuite parse(String input){
		if(input == null || input.equals("")) throw new OATHException("OCRA Suite must not be empty or null");
		// The -1 limit keeps trailing empty fields. So OCRA-1:HOTP-SHA1-6:QN08: gives four parts
		// and is rejected, rather than having its trailing colon dropped.
		String[] parts = input.split(":", -1);
		if(parts.length != 3) throw new OATHException("Invalid OCRA Suite: %s (expected Algorithm:CryptoFunction:DataInput)", input);
		if(!ALGORITHM.equals(parts[0])) throw new OATHException("Invalid OCRA Suite algorithm: %s (expected %s)", parts[0], ALGORITHM);
		return new OCRASuite(input, new CryptoFunction(parts[1]), new DataInput(parts[2]));
	}

	private OCRASuite(String suite, CryptoFunction cryptoFunction, DataInput dataInput){
		this.suite = suite;
		this.cryptoFunction = cryptoFunction;
		this.dataInput = dataInput;
	}

	public CryptoFunction getCryptoFunction(){
		return cryptoFunction;
	}

	public DataInput getDataInput(){
		return dataInput;
	}

	/**
	 * The suite text as bytes, the first field of the OCRA input.
	 */
	public byte[] getBytes(){
		return suite.getBytes();
	}

	@Override
	public String toString() {
		return suite;
	}
}

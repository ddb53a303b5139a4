package com.fenletix.commons.oath.ocra;

public enum HashFunction {
	SHA1(20),
	SHA256(32),
	SHA512(64);

	private final int keyLengthInBytes;

	HashFunction(int keyLengthInBytes){
		this.keyLengthInBytes = keyLengthInBytes;
	}

	/**
	 * Digest size in bytes: 20, 32 or 64.
	 */
	public int keyLengthInBytes(){
		return keyLengthInBytes;
	}

	/**
	 * The JCE Mac name, e.g. "HmacSHA256".
	 */
	public String toHmac(){
		return "Hmac" + name();
	}
}

/*
 * Formats an OTP for display by grouping its characters in a pattern picked by its length. For
 * example, "12345678" uses "xxx xxx xx" and becomes "123 456 78".
 */
package com.fenletix.onetouch.oath;

public class PrintOTP {

	/**
	 * Indexed by OTP length: each x takes the next character and each space is copied. nice()
	 * returns OTPs of length 11 and up unchanged.
	 */
	private static final String[] SPECIFICATION = new String[] {
		"",
		"x",
		"xx",
		"xxx"               ,
		"xxxx"              ,
		"xxx xx"            ,
		"xxx xxx"           ,
		"xxx xx xx"         ,
		"xxx xxx xx"        ,
		"xxx xxx xxx"       ,
		"xxx xxx xx xx"     ,
	};

	private final String otp;
	private int positionInOtp = 0;

	public PrintOTP(String otp) {
		this.otp = otp;
	}


	public String nice() {
		int otpLength = otp.length();
		if(otpLength >= SPECIFICATION.length) {
			return otp;
		}

		return createOtpFromSpec(SPECIFICATION[otpLength]);
	}

	private String createOtpFromSpec(String spec) {
		resetOtpDigits();

		String result = "";
		for(int i = 0; i < spec.length(); i++) {
			char c = spec.charAt(i);
			if(c == ' ') {
				result += " ";
			} else {
				result += getNextOtpDigit();
			}
		}

		return result;
	}

	private void resetOtpDigits() {
		positionInOtp = 0;
	}

	private String getNextOtpDigit() {
		String result = "" + otp.charAt(positionInOtp);
		positionInOtp++;

		return result;
	}
}

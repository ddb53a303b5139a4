/*
 * Turns an enrollment link into an OATH enrollment result. start() first replaces the url field
 * with the target found by RedirectHandler, then parses that URL as an otpauth or pocketpass URI
 * into a profile and a token, and tries to load a theme. getProfileLock and getSettingsUrl read
 * the url field, so they see the resolved URL only because start() reassigns it first. The warning
 * field gathers a non-fatal message and is copied into the result. getTheme runs after
 * getProfileLock, so a theme failure replaces a pin warning.
 */
package com.fenletix.onetouch.oath;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.URLUtil;
import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.oath.otpauth.OtpAuth;
import com.fenletix.commons.oath.otpauth.OtpAuthParser;
import com.fenletix.commons.util.URLCoder;
import com.fenletix.onetouch.enrollment.EnrollmentException;
import com.fenletix.onetouch.profile.ProfileLock;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.util.TrueFalseOptional;

public class EnrollmentOTPAUTH {

	public static final String PARAMETER_PIN = "pin";
	public static final String PARAMETER_SETTINGS_URL = "settingsurl";

	public static final String SCHEME_OTPAUTH = "otpauth";
	public static final String SCHEME_POCKETPASS = "pocketpass";
	public static final String[] SUPPORTED_SCHEMES = new String[] { SCHEME_OTPAUTH, SCHEME_POCKETPASS };


	private String warning = null;
	private final ConnectionFactory connectionFactory;
    private final VerifyImage verifyImage;
	private String url;


	public EnrollmentOTPAUTH(ConnectionFactory connectionFactory, VerifyImage verifyImage, String url) {
		this.connectionFactory = connectionFactory;
        this.verifyImage = verifyImage;
		this.url = url;
	}


	public EnrollmentOATHResult start() throws EnrollmentException {
		url = new RedirectHandler(connectionFactory, url).start();

		try {
			OtpAuth otpAuth = new OtpAuthParser().parse(url, SUPPORTED_SCHEMES);
			ProfileOATH profileOath = new ProfileOATH();
			profileOath.username = otpAuth.getAccountName();
			profileOath.issuer = otpAuth.getIssuer();
			profileOath.lock = getProfileLock();

			OATHToken oathToken = otpAuth.getOathToken();
			Theme theme = getTheme();

			EnrollmentOATHResult enrollmentOath = new EnrollmentOATHResult();
			enrollmentOath.profile = profileOath;
			enrollmentOath.key = oathToken;
			enrollmentOath.theme = theme;
			enrollmentOath.warning = this.warning;
			return enrollmentOath;
		} catch(Exception e) {
			// Any exception from parsing or building, other than theme errors handled in getTheme,
			// surfaces as an EnrollmentException carrying only its message.
			throw new EnrollmentException(e.getMessage());
		}
	}

	/**
	 * Theme loading is optional: on EnrollmentThemeException the message becomes the warning and
	 * the result's theme is null.
	 */
	private Theme getTheme() {
		try {
			String settingsUrl = getSettingsUrl();
			EnrollmentTheme enrollmentTheme = new EnrollmentTheme(connectionFactory, settingsUrl, verifyImage);
			return enrollmentTheme.start();
		} catch(EnrollmentThemeException e) {
			this.warning = e.getMessage();
			return null;
		}
	}

	private String getSettingsUrl() {
		String settingsUrl = getQueryParameter(url, PARAMETER_SETTINGS_URL);
		if(settingsUrl == null) {
			return null;
		}

		// Example: settingsurl=%20 decodes to a single space, trims to empty and is treated as
		// absent, so the method returns null.
		settingsUrl = URLCoder.decode(settingsUrl).trim();
		if(settingsUrl.length() == 0) {
			return null;
		}

		return settingsUrl;
	}

	private ProfileLock getProfileLock()  {
		ProfileLock profileLock = new ProfileLock();

		// With no pin parameter the lock keeps its ProfileLock defaults. An unrecognised value
		// also leaves the lock unchanged, but it sets the warning.
		String pinOrLock = getQueryParameter(url, PARAMETER_PIN);
		if(pinOrLock != null) {
			if(TrueFalseOptional.isCorrectValue(pinOrLock)) {
				profileLock.lock_required = TrueFalseOptional.parse(pinOrLock);
			} else {
				warning = EnrollmentTheme.createWarningMessageInvalidPinMode(pinOrLock);
			}
		}

		return profileLock;
	}

	private static String getQueryParameter(String url, String parameterName) {
		return URLUtil.getParameter(
			url.replace("otpauth://", "http://"),
			parameterName
		);
	}
}

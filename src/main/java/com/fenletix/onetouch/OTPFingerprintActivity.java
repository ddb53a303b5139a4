/*
 * Asks for a fingerprint before showing an OATH profile's one-time password. The profiles arrive
 * as JSON extras. On success, the stored fingerprint password is read and OTPActivity opens with
 * it, and this screen finishes. Choosing PIN instead opens OTPPasswordActivity. A fingerprint
 * error shows a dialog and keeps this screen open.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class OTPFingerprintActivity extends BaseFingerprintActivity {
	/**
	 * Only this class reads this key; OTPActivity uses its own key for the same profile.
	 */
	private static final String EXTRA_PROFILE = "profile";
	private static final String EXTRA_PROFILE_PKI = "profile_pki";
	private ProfileOATH profile;
	private ProfilePKI profilePki;
	private Storage storage;

	public static void navigateTo(Activity act, ProfileOATH profile, ProfilePKI profilePki) {
		try {
			Intent i = new Intent(act, OTPFingerprintActivity.class);
			i.putExtra(EXTRA_PROFILE, profile.toJson());
			if (profilePki != null) {
				i.putExtra(EXTRA_PROFILE_PKI, profilePki.toJson());
			}
			act.startActivity(i);
		} catch (Exception e) {
			Dialog.showError(act, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			storage = new StorageAndroid(this);
			profile = ProfileOATH.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
			if (getIntent().hasExtra(EXTRA_PROFILE_PKI)) {
				profilePki = ProfilePKI.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE_PKI)));
			}
			// Whether the PIN button is enabled depends on profile.lock.
			enableUsePinButton(profile.lock);
		} catch (Exception e) {
			Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	@Override
	public void fingerprintSuccess() {
		try {
			String password = storage.getFingerprintPassword(profile);
			OTPActivity.navigateTo(this, profile, profilePki, password);
			// Finishing here means Back from the code screen does not return to the fingerprint
			// prompt.
			finish();
		} catch (Exception e) {
			Dialog.showError(this, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	@Override
	public void fingerprintError(String message) {
		// The callback's message is not shown; a fixed string is shown instead.
		Dialog.showError(this, R.style.MyAlertDialogStyle, getString(R.string.fingerprint_authentication_error_message));
	}

	@Override
	public void fingerprintUsePINPressed() {
		OTPPasswordActivity.navigateTo(this, profile, profilePki);
		// Finishing here means this screen is replaced by the password screen.
		finish();
	}
}

/*
 * Shows the one-time password of an OATH profile, styled by the theme of the PKI profile when one
 * is passed, otherwise by the OATH profile's theme. onCreate parses the profiles from extras,
 * loads the token with the passed password and builds the screen. For an HOTP token, a code is
 * generated once and the token is stored back. For a TOTP token, a timer regenerates the code
 * three times a second while the activity is resumed and moves a progress bar. The last code
 * survives recreation through saved state, and a second timer closes the activity after 180
 * seconds.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenletix.android.util.Clipboard;
import com.fenletix.android.util.DataToBitmap;
import com.fenletix.android.util.Dialog;
import com.fenletix.commons.oath.HOTPToken;
import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.oath.TOTPToken;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.oath.PrintOTP;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.pki.ProfileDisplayName;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

import java.util.Timer;
import java.util.TimerTask;

public class OTPActivity extends BaseActivity {
	private static final String EXTRA_PROFILE = "profile_oath";
	private static final String EXTRA_PROFILE_PKI = "profile_pki";
	private static final String EXTRA_PASSWORD = "password";
	/**
	 * Key for the last shown code in saved state, so a recreated screen reuses it.
	 */
	private static final String INSTANCE_STATE_OTP = "otp";
	/**
	 * Passed to the close timer as 180 * 1000 = 180000 ms.
	 */
	public static final int HIDE_OTP_TIMEOUT_IN_SECONDS = 180;
	public static final int ID_COPY = 1;
	private ProfileOATH profile;
	private ProfilePKI profilePki;
	private Storage storage;
	private OATHToken token;
	private Theme theme;
	private String password;
	private Timer timer;
	private Timer hideOtpTimer;
	/**
	 * Last code generated or restored. copy and the HOTP branch of nextOtp read it.
	 */
	private String otp;

	public static void navigateTo(Activity act, ProfileOATH profileOATH, ProfilePKI profilePki, String password) {
		try {
			Intent i = new Intent(act, OTPActivity.class);
			// Serialisation failures are caught below and shown as an error dialog instead of
			// starting the activity.
			i.putExtra(EXTRA_PROFILE, profileOATH.toJson());
			if (profilePki != null) {
				i.putExtra(EXTRA_PROFILE_PKI, profilePki.toJson());
			}
			i.putExtra(EXTRA_PASSWORD, password);
			act.startActivity(i);
		} catch (Exception e) {
			Dialog.showError(act, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before setupUI so that, for HOTP, nextOtp shows this code instead of generating
		// a new one.
		otp = getOtpFromInstanceState(savedInstanceState);
		try {
			storage = new StorageAndroid(this);
			profile = ProfileOATH.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
			if (getIntent().hasExtra(EXTRA_PROFILE_PKI)) {
				profilePki = ProfilePKI.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE_PKI)));
			}
			password = getIntent().getStringExtra(EXTRA_PASSWORD);
			token = storage.getOATHToken(profile, password);
			theme = storage.getTheme(getLeadingProfile());
			setupUI();
			applyTheme();
		} catch (Exception e) {
			// After this dialog, the close timer below is still started.
			Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
		}
		startHideOtpTimer();
	}

	private Profile getLeadingProfile() {
		// The PKI profile, when present, decides the theme.
		if (profilePki != null) {
			return profilePki;
		} else {
			return profile;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(INSTANCE_STATE_OTP, otp);
	}

	private String getOtpFromInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			return savedInstanceState.getString(INSTANCE_STATE_OTP);
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The close timer is cancelled only on destroy, so it keeps running while the screen is
		// paused.
		stopHideOtpTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The TOTP refresh runs only while the activity is resumed; onPause stops it.
		startTotpTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTotpTimer();
	}

	private void setupUI() {
		setContentView(R.layout.otp_activity);
		((TextView) findViewById(R.id.text_view_account_name)).setText(ProfileDisplayName.get(profile));
		// These views stay hidden until the theme or the token type shows them.
		findViewById(R.id.background).setVisibility(View.INVISIBLE);
		findViewById(R.id.theme_logo).setVisibility(View.INVISIBLE);
		findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
		// A token of neither type leaves the code text empty.
		if (token instanceof HOTPToken) {
			setupUIHOTP();
		} else if (token instanceof TOTPToken) {
			setupUITOTP();
		}
	}

	private void setupUIHOTP() {
		nextOtp();
	}

	private void setupUITOTP() {
		findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
	}

	private void applyTheme() {
		if (theme != null) {
			applyThemeBackground();
			applyThemeLogo();
			ApplyStyle.applyStyleToTextView(findViewById(R.id.text_view_account_name), theme.getTextStyle());
			ApplyStyle.applyStyleToTextView(findViewById(R.id.text_view_otp), theme.getTextStyle());
			ApplyStyle.toProgressBar(findViewById(R.id.progress_bar), theme.getProgressBarStyle());
		}
	}

	private void applyThemeBackground() {
		try {
			byte[] imageBytes = isPortrait() ? theme.image_background_portrait : theme.image_background_landscape;
			if (imageBytes != null) {
				ImageView backgroundView = findViewById(R.id.background);
				if (backgroundView != null) {
					// The view is made visible before decoding, so if decoding fails the view is
					// shown empty.
					backgroundView.setVisibility(View.VISIBLE);
					Bitmap bitmap = DataToBitmap.convert(imageBytes);
					if (bitmap != null) {
						backgroundView.setImageBitmap(bitmap);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Exception: " + e);
		}
	}

	private void applyThemeLogo() {
		try {
			byte[] imageBytes = isPortrait() ? theme.image_logo_portrait : theme.image_logo_landscape;
			if (imageBytes != null) {
				ImageView logoView = findViewById(R.id.theme_logo);
				if (logoView != null) {
					logoView.setVisibility(View.VISIBLE);
					Bitmap bitmap = DataToBitmap.convert(imageBytes);
					if (bitmap != null) {
						logoView.setImageBitmap(bitmap);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Exception: " + e);
		}
	}

	private void nextOtp() {
		if (token instanceof HOTPToken) {
			// For HOTP, a new code is generated only when none was restored.
			if (otp == null) {
				otp = token.createOTP();
			}
			setOtpText(new PrintOTP(otp).nice());
			// The token is stored back on every call, including when the code was restored.
			storage.putOATHToken(profile, token, password);
		} else if (token instanceof TOTPToken) {
			otp = token.createOTP();
			setOtpText(new PrintOTP(otp).nice());
			// For example, a position of 0.42 gives a progress of 42.
			setProgressBar((int) (((TOTPToken) token).positionInTimeStepWindow() * 100.0f));
		} else {
			System.out.println("ERROR");
		}
	}

	private void setOtpText(final String otp) {
		// nextOtp is also called from the Timer thread, so view updates are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView output = findViewById(R.id.text_view_otp);
				output.setText(otp);
			}
		});
	}

	private void setProgressBar(final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressBar progressBar = OTPActivity.this.findViewById(R.id.progress_bar);
				if (progressBar != null) {
					progressBar.setProgress(progress);
				}
			}
		});
	}

	private void startTotpTimer() {
		if (token instanceof TOTPToken) {
			// The code is refreshed at once on resume. The timer then also fires at delay 0 and
			// every 333 ms after that.
			nextOtp();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					nextOtp();
				}
			}, 0, 333);
		}
	}

	private void stopTotpTimer() {
		if (timer != null) {
			// A cancelled Timer cannot be reused, so onResume creates a new one each time.
			timer.cancel();
			timer = null;
		}
	}

	private void startHideOtpTimer() {
		hideOtpTimer = new Timer();
		hideOtpTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				finish();
			}
		}, HIDE_OTP_TIMEOUT_IN_SECONDS * 1000);
	}

	private void stopHideOtpTimer() {
		if (hideOtpTimer != null) {
			hideOtpTimer.cancel();
			hideOtpTimer = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated calls from adding a second copy item.
		menu.clear();
		MenuItem itemCopy = menu.add(Menu.NONE, ID_COPY, Menu.NONE, getString(R.string.copy));
		itemCopy.setIcon(R.drawable.outline_file_copy_white_24);
		itemCopy.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ID_COPY) {
			copy();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void copy() {
		// Copies the last code generated or restored.
		clipboardCopy(otp);
		showCopiedDialog();
	}

	public void showCopiedDialog() {
		Dialog.show(this, R.style.MyAlertDialogStyle, getString(R.string.copy), getString(R.string.copied_message), getString(R.string.ok), new Dialog.Listener() {
			public void buttonPressed() {
			}
		});
	}

	private void clipboardCopy(String text) {
		new Clipboard(this).setText(text);
	}
}

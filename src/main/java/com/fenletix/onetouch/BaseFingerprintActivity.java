/*
 * Runs a fingerprint scan for subclasses and reports the outcome through fingerprintSuccess and
 * fingerprintError. Each onStart asks for the fingerprint permission. The result callback checks
 * hardware and enrollment, then starts authentication with a cipher bound to a keystore key that
 * requires user authentication. onStop cancels the scan. The bottom bar's center button calls
 * fingerprintUsePINPressed, and static debug flags let tests skip the scanner, fake the checks and
 * fire success on the latest instance.
 */
package com.fenletix.onetouch;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.fenletix.onetouch.profile.ProfileLock;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public abstract class BaseFingerprintActivity
extends BaseActivity {
  private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
  private static final String KEY_NAME = "use_fingerprint_key";
  private static final int FINGERPRINT_PERMISSION_REQUEST_CODE = 0;
  /**
   * Holds the last created activity and is cleared in onDestroy. Only forTest_triggerFingerprint
   * reads it.
   */
  private static BaseFingerprintActivity instance;
  private static boolean debugMode = false;
  private static boolean debugValue = false;

  private CancellationSignal cancellationSignal;
  /**
   * Gates every scanner callback, including success. It is cleared in onDestroy, so late callbacks
   * no longer reach the subclass.
   */
  private boolean displayErrorMessages = true;
  private BottomBar bottomBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.base_fingerprint_activity);
    bottomBar =
    new BottomBar(this, R.id.bottom_bar)
    .setOnClickListener(new BottomBar.OnClickListener() {
      @Override
      public void onCenterButtonClicked(BottomBar bottomBar) {
        fingerprintUsePINPressed();
      }
      @Override
      public void onLeftButtonClicked(BottomBar bottomBar) {
      }
      @Override
      public void onRightButtonClicked(BottomBar bottomBar) {
      }
    });
    instance = this;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    disableErrorMessages();
    instance = null;
  }

  public void enableUsePinButton(ProfileLock profileLock) {
    // Needs bottomBar, so subclasses must call this only after super.onCreate has run.
    bottomBar.setCenterButtonText(AppString.usePassword(BaseFingerprintActivity.this, profileLock));
  }

  @Override
  protected void onStart() {
    super.onStart();
    // In debug mode no permission request or scan happens, and tests drive success through
    // forTest_triggerFingerprint.
    if (!isDebugMode()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        requestPermission();
      } else {
        errorAndroidVersionTooLow();
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Because the scan is cancelled here, the flow restarts from the permission request on each
    // onStart.
    cancel();
  }

  private void cancel() {
    if (cancellationSignal != null) {
      cancellationSignal.cancel();
      cancellationSignal = null;
    }
  }

  private void requestPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // The answer arrives later in onRequestPermissionsResult. The request code is not checked
      // there, so any permission result on this activity drives the fingerprint flow.
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_FINGERPRINT}, FINGERPRINT_PERMISSION_REQUEST_CODE);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only the first entry is read. An empty result array counts as denied.
    boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    if (granted) {
      checkHardwareAndFingerprintEnrollment();
    } else {
      errorPermissionNotGranted();
    }
  }

  private void checkHardwareAndFingerprintEnrollment() {
    if (!checkHardware(this)) {
      errorFingerprintHardwareNotDetected();
    } else if (!checkEnrollment(this)) {
      errorNoFingerprintsEnrolled();
    } else {
      authenticate();
    }
  }

  /**
   * Each call generates an AES/CBC/PKCS7 key under the fixed alias, usable only after user
   * authentication, and inits an encrypting cipher with it for the scanner's CryptoObject. Any
   * exception is only printed, and then no callback reaches the subclass.
   */
  public void authenticate() {
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    try {
	      KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
	      keyStore.load(null);
	      KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
	      keyGenerator.init(
	          new KeyGenParameterSpec
	          .Builder(
	              KEY_NAME,
	              KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
	          )
	          .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
	          .setUserAuthenticationRequired(true)
	          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
	          .build()
	      );
	      keyGenerator.generateKey();
	      SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
	      Cipher cipher = Cipher.getInstance(
	          KeyProperties.KEY_ALGORITHM_AES + "/"
	          + KeyProperties.BLOCK_MODE_CBC + "/"
	          + KeyProperties.ENCRYPTION_PADDING_PKCS7);
	      cipher.init(Cipher.ENCRYPT_MODE, key);
	      FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
	      // The signal is stored so onStop can cancel this scan. Flags are 0 and the handler is
	      // null.
	      cancellationSignal = new CancellationSignal();
  	      FingerprintManagerCompat
  	      .from(this)
  	      .authenticate(
  	          cryptoObject,
  	          0,
  	          cancellationSignal,
  	          callback,
  	          null);
	    } catch (Exception e) {
	      System.out.println("Exception: " + e);
	    }
	  }
  }

  public void disableErrorMessages() {
    displayErrorMessages = false;
  }

  public abstract void fingerprintSuccess();
  public abstract void fingerprintError(String errString);

  // Error Actions

  private void errorAndroidVersionTooLow() {
    System.out.println("Requires android 6.0 to use fingerprint scanner");
  }

  private void errorPermissionNotGranted() {
    System.out.println("Permission not granted to use fingerprint scanner");
  }

  private void errorFingerprintHardwareNotDetected() {
    System.out.println("No fingerprint hardware detected");
  }

  private void errorNoFingerprintsEnrolled() {
    System.out.println("No fingerprints enrolled");
  }

  /**
   * The default only prints. Subclasses override it to offer the password route.
   */
  public void fingerprintUsePINPressed() {
    System.out.println("fingerprintUsePINPressed()");
  }

  // Callback

  private final FingerprintManagerCompat.AuthenticationCallback callback =
      new FingerprintManagerCompat.AuthenticationCallback() {

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
      if (displayErrorMessages) {
        // Concatenating with an empty string turns the CharSequence into a String, and a null
        // message becomes "null".
        fingerprintError("" + errString);
      }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
      if (displayErrorMessages) {
        // Help messages go through the same error path as real errors.
        fingerprintError("" + helpString);
      }
    }

    @Override
    public void onAuthenticationFailed() {
      if (displayErrorMessages) {
        // The platform supplies no text for a rejected finger, so a fixed "Failed" string is
        // passed.
        fingerprintError("Failed");
      }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
      // Success is also suppressed once displayErrorMessages is off.
      if (displayErrorMessages) {
        fingerprintSuccess();
      }
    }

  };

  public static boolean checkHardwareAndEnrollment(Context context) {
    // Lets other screens check availability without an instance of this activity. Both checks
    // honour debug mode.
    return checkHardware(context) && checkEnrollment(context);
  }

  private static boolean checkHardware(Context context) {
	// With debug mode on, hardware and enrollment both report debugValue, so tests can force
	// either outcome.
	if (debugMode) {
	  return debugValue;
	}
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return FingerprintManagerCompat.from(context).isHardwareDetected();
    }
    // Below Android 6.0 the scanner is treated as absent.
    return false;
  }

  private static boolean checkEnrollment(Context context) {
	if (debugMode) {
	  return debugValue;
	}
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }
    return false;
  }

  // For tests

  public static void setDebugMode(boolean debugValue) {
    // Stays on until resetDebugMode is called, and while it is on, onStart skips the whole scan
    // flow.
    debugMode = true;
    BaseFingerprintActivity.debugValue = debugValue;
  }

  public static void resetDebugMode() {
    debugMode = false;
  }

  public static void forTest_triggerFingerprint() {
	BaseFingerprintActivity fActivity = BaseFingerprintActivity.instance;
	// Calls fingerprintSuccess directly, bypassing the scanner and the displayErrorMessages gate.
	// It does nothing when no instance exists.
	if (fActivity != null) {
	  fActivity.fingerprintSuccess();
	}
  }

  public static boolean isDebugMode() {
    return debugMode;
  }

}

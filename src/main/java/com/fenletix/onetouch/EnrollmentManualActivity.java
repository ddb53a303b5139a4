/*
 * Lets the user type a profile name and secret key instead of scanning a code. The Continue button
 * in the bottom bar runs continuePressed. It checks the name, passes the key through
 * Base32.addPadding, and builds an otpauth spec string with OtpAuthParser.toSpec using type
 * "totp". That string goes to EnrollmentActivity just as scanned data would. An empty name, or a
 * key the parser rejects, shows an error dialog and leaves the screen open for correction.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.oath.otpauth.OtpAuthParser;
import com.fenletix.commons.oath.otpauth.OtpAuthParserException;
import com.fenletix.commons.util.Base32;

public class EnrollmentManualActivity extends BaseActivity {

    public static void navigateTo(final Activity activity) {
        activity.startActivity(new Intent(activity, EnrollmentManualActivity.class));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.install_profile));
        setContentView(R.layout.enrollment_manual_activity);
        EditText editTextName = findViewById(R.id.edit_text_name);
        // Puts the cursor in the name field so typing starts there.
        editTextName.requestFocus();

        // Only the center button does anything; the left and right handlers are empty.
        new BottomBar(this, R.id.bottom_bar)
        .setCenterButtonText(getString(R.string.continue_str))
        .setOnClickListener(new BottomBar.OnClickListener() {
            @Override
            public void onLeftButtonClicked(BottomBar bottomBar) {
            }

            @Override
            public void onCenterButtonClicked(BottomBar bottomBar) {
                continuePressed();
            }

            @Override
            public void onRightButtonClicked(BottomBar bottomBar) {
            }
        });
    }

    private void continuePressed() {
        try {
            String name = ((EditText) findViewById(R.id.edit_text_name)).getText().toString();

            // The name is checked before the key, so an empty name reports the name error even
            // when the key is also bad.
            if (!isNameValid(name)) {
                displayInvalidNameNameDialog();
                return;
            }

            String key  = ((EditText) findViewById(R.id.edit_text_key)).getText().toString();
            Base32 base32 = new Base32();
            key = base32.addPadding(key);

            OtpAuthParser parser = new OtpAuthParser();
            String specString = parser.toSpec(name, key, "totp", "otpauth");

            EnrollmentActivity.navigateTo(this, specString);
            finish();
        } catch (OtpAuthParserException e) {
            displayInvalidKeyDialog();
        }
    }

    private boolean isNameValid(String name) {
        // Any string with at least one character passes, including one made only of spaces.
        return name.length() > 0;
    }

    private void displayInvalidNameNameDialog() {
        showErrorDialog(getString(R.string.error_invalid_name));
    }

    private void displayInvalidKeyDialog() {
        showErrorDialog(getString(R.string.error_invalid_key));
    }

    /**
     * Shows a dialog with a title and a single OK button; it does not finish the activity, so the
     * user can edit and retry.
     */
    public void showErrorDialog(String text) {
        Dialog.show(this, R.style.MyAlertDialogStyle,
                getString(R.string.error),
                text,
                getString(R.string.ok));
    }
}

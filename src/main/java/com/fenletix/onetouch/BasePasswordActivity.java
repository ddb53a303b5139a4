/*
 * Screen for entering, setting or changing a profile password or PIN, using a lock passed in the
 * intent as JSON. Text typed into the field is mirrored into the current slot of a password array.
 * Each press of Enter, Done or OK moves to the next slot and then checks what has been collected
 * for the current mode: ENTER_PASSWORD uses one entry, NEW_PASSWORD two (new and repeat),
 * CHANGE_PASSWORD three (current, new and repeat). A failed check resets to the first slot and
 * briefly shows an error in the title. Results go to passwordVerify, passwordCompleted and
 * passwordChanged, which subclasses override.
 */
package com.fenletix.onetouch;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletix.android.util.Dialog;
import com.fenletix.android.util.RequestFocus;
import com.fenletix.android.util.Vibration;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.Regex;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.Time;
import com.fenletix.onetouch.profile.LockType;
import com.fenletix.onetouch.profile.ProfileLock;

public abstract class BasePasswordActivity extends BaseActivity {

    private static final String EXTRA_LOCK = "EXTRA_LOCK";

    /**
     * Callers must add the lock before starting the screen, because onCreate reads it back from
     * this extra.
     */
    public static void addProfileLock(Intent intent, ProfileLock profileLock) throws JsonParserException {
        intent.putExtra(EXTRA_LOCK, profileLock.toJson());
    }

    private static ProfileLock getProfileLock(Intent intent) throws JsonParserException {
        // A missing extra or bad JSON throws here; onCreate catches it and shows an error dialog.
        return ProfileLock.parseJson(StringUtils.getBytes(intent.getStringExtra(EXTRA_LOCK)));
    }

    /**
     * Milliseconds an error message stays in the title before the prompt returns.
     */
    public static final int TIMEOUT_ERROR_MESSAGE = 1000;

    enum PasswordMode {
        ENTER_PASSWORD, NEW_PASSWORD, CHANGE_PASSWORD
    }

    private PasswordMode passwordMode = PasswordMode.ENTER_PASSWORD;
    /**
     * Index of the slot being typed into. The modes use at most slots 0–2, and the index reaches
     * at most 3, which is still inside the ten-slot array.
     */
    private int passwordIndex = 0;
    private final String password[] = {"", "", "", "", "", "", "", "", "", ""};

    private ProfileLock lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            lock = getProfileLock(getIntent());
            // A PASSWORD lock gets the text layout and every other lock type gets the PIN layout.
            // Both layouts must contain password_edittext, title_text and bottom_bar.
            if (lock.lock_type == LockType.PASSWORD) {
                setContentView(R.layout.base_password_activity);
            } else {
                setContentView(R.layout.base_password_activity_pin);
            }

            EditText password_edittext = findViewById(R.id.password_edittext);
            password_edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change overwrites the current slot with the whole field content, so the
                    // slot always matches the field.
                    setPasswordText(s + "");
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            ((TextView) findViewById(R.id.password_edittext)).setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    enterKeyPressed();
                }
                // Every editor action is consumed, but only Done submits.
                return true;
            });
            findViewById(R.id.password_edittext).setOnKeyListener((v, keyCode, event) -> {
                // A hardware Enter submits only on key down, so the matching key up does not
                // submit a second time.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    enterKeyPressed();
                    return true;
                }
                return false;
            });
            new BottomBar(this, R.id.bottom_bar).
                    setCenterButtonText(getString(R.string.ok)).
                    setOnClickListener(new BottomBar.OnClickListener() {
                        @Override
                        public void onCenterButtonClicked(BottomBar bottomBar) {
                            enterKeyPressed();
                        }

                        @Override
                        public void onRightButtonClicked(BottomBar bottomBar) {
                        }

                        @Override
                        public void onLeftButtonClicked(BottomBar bottomBar) {
                        }

                    });

            // Must run after lock is set, because the prompt texts are built from it.
            reset();
            new RequestFocus((EditText) findViewById(R.id.password_edittext));

        } catch (Exception ex) {
            // Any failure during setup, including a bad lock, ends up here as an error dialog
            // showing the exception text.
            Dialog.showError(this, R.style.MyAlertDialogStyle, "" + ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new RequestFocus((EditText) findViewById(R.id.password_edittext));
    }

    public void setPasswordMode(PasswordMode passwordMode) {
        // Changing the mode starts again from slot 0 with the prompt for that mode.
        this.passwordMode = passwordMode;
        reset();
    }

    private void reset() {
        setPasswordIndex(0);
        clearPasswordEditText();
    }

    private void clearPasswordEditText() {
        EditText editText = findViewById(R.id.password_edittext);
        editText.setText("");
    }

    private void enterKeyPressed() {
        passwordFullyEntered();
    }

    private void setPasswordText(String passwordText) {
        password[passwordIndex] = passwordText;
    }

    /**
     * Clears the new slot and the field; clearing the field fires the TextWatcher, which writes ""
     * into the slot again. In CHANGE_PASSWORD, index 0 asks for the current password, 1 for the
     * new one, and 2 or more for the repeat.
     */
    private void setPasswordIndex(int passwordIndex) {
        this.passwordIndex = passwordIndex;
        if (passwordIndex < password.length) {
            password[passwordIndex] = "";
            clearPasswordEditText();
        }
        switch (passwordMode) {
            case ENTER_PASSWORD:
                setText(AppString.getEnterPasswordText(this, lock));
                break;
            case NEW_PASSWORD:
                if (passwordIndex == 0) {
                    setText(AppString.getEnterNewPasswordText(this, lock));
                } else {
                    setText(AppString.getRepeatNewPasswordText(this, lock));
                }
                break;
            case CHANGE_PASSWORD:
                if (passwordIndex == 0) {
                    setText(AppString.getEnterCurrentPasswordText(this, lock));
                } else if (passwordIndex == 1) {
                    setText(AppString.getEnterNewPasswordText(this, lock));
                } else {
                    setText(AppString.getRepeatNewPasswordText(this, lock));
                }
                break;
        }
    }

    /**
     * Last prompt shown, so the title can return to it after an error message.
     */
    private String text = "";

    private void setText(String text) {
        this.text = text;
        setTitleLabelText(text);
    }

    private void setTitleLabelText(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                ((TextView) findViewById(R.id.title_text)).setText(text);
            }
        });
    }

    private void passwordFullyEntered() {
        // The index moves on before the checks, so the entry just typed is at index − 1. In
        // NEW_PASSWORD, the first submit gives index 1 and shows the repeat prompt; the second
        // gives index 2 and compares slots 0 and 1.
        setPasswordIndex(this.passwordIndex + 1);
        switch (passwordMode) {
            case ENTER_PASSWORD:
                if (passwordVerify(password[0])) {
                    passwordCompleted(password[0]);
                } else {
                    reset();
                    showErrorText(AppString.getIncorrectPasswordText(this, lock));
                }
                break;
            case NEW_PASSWORD:
                if (passwordIndex == 2) {
                    // The entries must match first; only then is the new password checked against
                    // the lock's expression.
                    if (!password[0].equals(password[1])) {
                        reset();
                        showErrorText(AppString.getPasswordsDontMatchText(this, lock));
                    } else if (!checkPasswordRegexp(password[0])) {
                        reset();
                        showErrorText(AppString.passwordDontMeetRequirements(this, lock));
                    } else {
                        passwordCompleted(password[1]);
                    }
                }
                break;
            case CHANGE_PASSWORD:
                // After the first entry, the current password is checked at once; if it is
                // correct, the screen simply moves on to the new-password prompt.
                if (passwordIndex == 1) {
                    if (!passwordVerify(password[0])) {
                        reset();
                        showErrorText(AppString.getIncorrectPasswordText(this, lock));
                    }
                } else if (passwordIndex == 3) {
                    if (!password[1].equals(password[2])) {
                        reset();
                        showErrorText(AppString.getPasswordsDontMatchText(this, lock));
                    } else if (!checkPasswordRegexp(password[1])) {
                        reset();
                        showErrorText(AppString.passwordDontMeetRequirements(this, lock));
                    } else {
                        // The old password comes from slot 0 and the new one from slot 2, which
                        // equals slot 1 at this point.
                        passwordChanged(password[0], password[2]);
                    }
                }
                break;
        }
    }

    private boolean checkPasswordRegexp(String password) {
        // The lock's own lock_expression decides what counts as a valid new password.
        return Regex.matches(password, lock.lock_expression);
    }

    /**
     * Vibrates and shows the error in the title, then after TIMEOUT_ERROR_MESSAGE ms puts back the
     * stored prompt. Callers run reset first, so the prompt put back is the one for slot 0.
     */
    public void showErrorText(final String text) {
        Vibration.vibrate(BasePasswordActivity.this);
        setTitleLabelText(text);
        new Thread(new Runnable() {
            public void run() {
                Time.sleep(TIMEOUT_ERROR_MESSAGE);
                runOnUiThread(new Runnable() {
                    public void run() {
                        setTitleLabelText(BasePasswordActivity.this.text);
                    }
                });
            }
        }).start();
    }

    //
    // Callbacks
    //

    public boolean passwordVerify(String password) {
        System.out.println("NOT IMPLEMENTED");
        return false;
    }

    public void passwordCompleted(String password) {
        System.out.println("NOT IMPLEMENTED");
    }

    public void passwordChanged(String oldPassword, String newPassword) {
        System.out.println("NOT IMPLEMENTED");
    }
}

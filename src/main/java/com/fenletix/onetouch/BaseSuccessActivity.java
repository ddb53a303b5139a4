/*
 * Shows a result screen with a title, a message and one Continue button that closes it. Callers
 * pass the texts as intent extras through navigateTo, and onCreate reads them back. An optional
 * warning message, when present, adds a warning icon to the action bar, and tapping it opens a
 * dialog showing that text.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.fenletix.android.util.Dialog;

public class BaseSuccessActivity extends BaseActivity {
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_WARNING_MESSAGE = "warningMessage";
    /**
     * Menu item id used both when adding the warning item and when matching the selected item.
     */
    public static final int ID_WARNING = 12345;
    /**
     * Null when no warning was passed; this alone decides whether the warning item is added to the
     * menu.
     */
    private String warningMessage;

    public static void navigateTo(Activity activity, String message, String title) {
        // Passes a null warning, so the screen shows no warning item.
        navigateTo(activity, message, title, null);
    }

    public static void navigateTo(Activity activity, String message, String title, String warningMessage) {
        try {
            Intent intent = new Intent(activity, BaseSuccessActivity.class);
            intent.putExtra(EXTRA_MESSAGE, message);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_WARNING_MESSAGE, warningMessage);
            activity.startActivity(intent);
        } catch (Exception e) {
            System.out.println("Could not start activity BaseSuccessActivity, " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_success_activity);

        setMessage(getIntent().getStringExtra(EXTRA_MESSAGE));
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        // Only the center button is given text, so it is the only visible button, and the left and
        // right callbacks do nothing.
        new BottomBar(this, R.id.bottom_bar).setCenterButtonText(getString(R.string.continue_str))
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

        // Read from the same intent as the message and title; onCreateOptionsMenu checks it to
        // decide whether to add the warning item.
        warningMessage = getIntent().getStringExtra(EXTRA_WARNING_MESSAGE);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.message_text_view)).setText(message);
    }

    private void continuePressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so that building the menu again never adds a second warning item.
        menu.clear();
        if (warningMessage != null) {
            menu.add(0, ID_WARNING, 0, getString(R.string.warning)).setIcon(R.drawable.ic_warning_white_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ID_WARNING) {
            showWarningDialog();
            return true;
        } else {
            // Any other item id goes to the base activity's handling.
            return super.onOptionsItemSelected(item);
        }
    }

    private void showWarningDialog() {
        // The dialog has a single OK button whose listener does nothing, so pressing it only
        // closes the dialog.
        Dialog.show(this, R.style.MyAlertDialogStyle, getString(R.string.warning), warningMessage, getString(R.string.ok), new Dialog.Listener() {
            @Override
            public void buttonPressed() {

            }
        });
    }
}

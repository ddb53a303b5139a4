/*
 * Serves as the entry screen for enrollment. It shows scan instructions, and Continue opens the QR
 * scanner. An options menu item opens manual key entry instead. Both routes finish this screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class EnrollmentSelectMethodActivity extends BaseInformationActivity {
    /**
     * This is the id given to the added menu item, and onOptionsItemSelected checks for it again.
     */
    public static final int ID_MANUAL_ENROLLMENT = 1423;

    public static void navigateTo(final Activity activity) {
        Intent intent = new Intent(activity, EnrollmentSelectMethodActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMessage(getString(R.string.scan_qr_text));
    }

    @Override
    protected void continuePressed() {
        // Passes false because this screen finishes itself on the next line.
        EnrollmentScanQRActivity.navigateTo(this, false);
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Clearing first means a repeated call rebuilds the menu instead of adding a second
        // manual-entry item.
        menu.clear();
        MenuItem item = menu.add(Menu.NONE, ID_MANUAL_ENROLLMENT, Menu.NONE, getString(R.string.type_key));
        item.setIcon(R.drawable.ic_keyboard_white_24dp);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == ID_MANUAL_ENROLLMENT) {
            EnrollmentManualActivity.navigateTo(this);
            this.finish();
            return true;
        } else {
            // Any other item is handled by the base class.
            return super.onOptionsItemSelected(item);
        }
    }
}

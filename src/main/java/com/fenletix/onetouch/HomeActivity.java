package com.fenletix.onetouch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenletix.android.util.ExtraApplicationId;
import com.fenletix.android.util.IntentHandler;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.CommandUrl;
import com.fenletix.onetouch.enrollment.CommandUrlException;
import com.fenletix.onetouch.pki.LaunchMode;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.GlobalSettings;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.onetouch.storage.UpgradePocketPassStorage;

import java.util.List;

/**
 * The main entry of the app and also the activity for the navigation drawer.
 */
public class HomeActivity extends BaseNavigationDrawerActivity
        implements HomeActivityEmptyScreen.Listener, HomeActivityProfilesScreen.Listener {
    /**
     * Menu groups, used to create a separator between groups.
     */
    public static final int FIRST_GROUP = 1;
    public static final int SECOND_GROUP = 2;
    public static final int THIRD_GROUP = 3;

    /**
     * Ordinary menu ids.
     */
    public static final int ID_INSTALL_PROFILE = 96;
    public static final int ID_SETTINGS = 97;
    public static final int ID_ABOUT = 98;
    public static final int ID_LICENSES = 99;

    /**
     * Keep track of our screen.
     */
    private HomeActivityScreen screen;

    /**
     * Starts the home screen with no data URL, so handleIntent finds nothing and returns without
     * acting.
     */
    public static void navigateTo(Context fromContext) {
        Intent i = new Intent(fromContext, HomeActivity.class);
        fromContext.startActivity(i);
    }

    /**
     * The URL travels as the intent data. handleIntent either runs it as a command or hands the
     * original string to enrollment.
     */
    public static void navigateTo(Context fromContext, String url) {
        Intent i = new Intent(fromContext, HomeActivity.class);
        i.setData(Uri.parse(url));
        fromContext.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Migrate old files from PocketPass.
        new UpgradePocketPassStorage(this).start();

        setTitle(R.string.app_name);

        addMenu();

        new UpdateProfilePushHandler(ConnectionFactoryInstance.get(), this).start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hide any notification shown by the app.
        Notification.hideNotification(this);

        // Profiles can be added or removed in other activities, so the options menu is rebuilt on
        // every return.
        this.invalidateOptionsMenu();

        // Set up the content view.
        screen = createScreen();
        screen.start();

        // This must run after the screen is created, because a start command calls
        // screen.setReturnCommand. Handling it earlier would hit a null screen on the first
        // resume.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is not stored with setIntent. handleIntent also resets the stored intent, so
        // the following onResume finds no data and does not handle this URL twice.
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling and cards, and clears the screen's activity reference. A stopped screen is
        // never started again.
        screen.stop();
    }

    /**
     * The choice uses hasProfiles, so expired PKI profiles count only when the show-expired
     * setting is on.
     */
    private HomeActivityScreen createScreen() {
        if (this.hasProfiles()) {
            return new HomeActivityProfilesScreen(this, this);
        } else {
            return new HomeActivityEmptyScreen(this, this);
        }
    }

    /**
     * Check if this user has any valid profiles.
     *
     * @return true if the user has one or more profiles.
     */
    public boolean hasProfiles() {
        // OATH profiles count regardless of expiry. A user with only expired PKI profiles and any
        // OATH profile still gets the profiles screen.
        return getProfiles().size() > 0 || getOATHProfiles().size() > 0;
    }

    /**
     * Check if this user has any PKI profiles.
     *
     * @return true if the user has one or more PKI profiles.
     */
    public boolean hasPKIProfiles() {
        return getProfiles().size() > 0;
    }

    private List<ProfileOATH> getOATHProfiles() {
        StorageAndroid storage = new StorageAndroid(this);

        // All OATH profiles are returned, regardless of expiration.
        return storage.getProfilesOATH();
    }


    /*
     * Gets the PKI profiles for this application.
     *
     * @return a list of profiles.
     */
    private List<ProfilePKI> getProfiles() {
        // Storage and the setting are read on every call, so a changed setting takes effect at the
        // next resume.
        Storage storage = new StorageAndroid(this);

        if (new GlobalSettings(this).getShowExpiredProfiles()) {
            // Return all profiles (including expired ones)
            return storage.getProfilesPKI();
        } else {
            // Only return currently valid profiles (non-expired ones)
            return ProfileUtil.getValidProfiles(storage,
                                                System.currentTimeMillis());
        }
    }

    private void handleIntent(Intent intent) {
        String url = IntentHandler.getDataFromIntent(intent);
        String srcPackage = ExtraApplicationId.getFromIntent(intent); // Possibly null.
        // The extras are read before this reset. The reset also comes before parsing, so a URL
        // that fails to parse is not retried on the next onResume.
        setIntent(new Intent()); // Reset the intent so it is not handled again.

        if (url == null) {
            return;
        }

        // Any incoming scheme is rewritten before parsing. The fallback paths pass the original
        // url, not the rewritten one.
        try {
            // We need to convert the url scheme to one we can handle.
            // In this case we convert the url prefix to phxidpush://
            String commandUrlString = CommandUrl.replaceScheme(url, "phxidpush");

            // Intentionally throws an exception if we can't parse.
            CommandUrl commandUrl = new CommandUrl(commandUrlString);

            // Assignment
            if (commandUrl.isAssignmentCommand()) {
                ConnectToAssignmentNavigationHandler handler = new ConnectToAssignmentNavigationHandler(this);
                handler.handle(commandUrl, srcPackage, LaunchMode.LINK);

            // Start
            } else if (commandUrl.isStartCommand()) {
                // A start command without a return_url does nothing. It is neither remembered nor
                // sent to enrollment.
                if (!StringUtils.isEmptyOrNull(commandUrl.return_url)) {
                    // We remember the return command since it was passed to us in the launch URL
                    screen.setReturnCommand(commandUrl, srcPackage);
                }

            // Unknown command, this may not even be a command, so we just try to enroll
            } else {
                // Simply try to enroll the url
                EnrollmentConfirmActivity.navigateTo(this, url);
            }

        // Exception happens once we can't parse the url as our command.
        } catch (CommandUrlException e) {
            // Simply try to enroll the url
            EnrollmentConfirmActivity.navigateTo(this, url);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Menu                                                                                    ///
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void addMenu() {
        // Called once from onCreate. Calling it again would add duplicate items. The ids must stay
        // distinct, because menuItemSelected dispatches on them.
        Menu menu = this.getMenu();

        // The integer arguments to add() are group ID, menu ID and menu order.
        // Items in different groups are separated in the navigation drawer.

        MenuItem item = menu.add(FIRST_GROUP, ID_INSTALL_PROFILE, 0, ViewId.navigationDrawerButton(getString(R.string.install_profile)));
        item.setIcon(R.drawable.outline_add_black_24);

        item = menu.add(SECOND_GROUP, ID_SETTINGS, 0, ViewId.navigationDrawerButton(getString(R.string.settings)));
        item.setIcon(R.drawable.ic_settings_black_24dp);

        item = menu.add(THIRD_GROUP, ID_ABOUT, 0, ViewId.navigationDrawerButton(AppString.about(this)));
        item.setIcon(R.drawable.ic_info_outline_black_24dp);

        item = menu.add(THIRD_GROUP, ID_LICENSES, 0, ViewId.navigationDrawerButton(getString(R.string.licenses)));
        item.setIcon(R.drawable.ic_lock_open_black_24dp);
    }

    @Override
    public void menuItemSelected(MenuItem selectedItem) {
        // Ids that match none of the menu constants are ignored.
        if (selectedItem.getItemId() == ID_INSTALL_PROFILE) {
            startInstallation();
        } else if (selectedItem.getItemId() == ID_SETTINGS) {
            GlobalSettingsActivity.navigateTo(this);
        } else if (selectedItem.getItemId() == ID_ABOUT) {
            AboutActivity.navigateTo(this);
        } else if (selectedItem.getItemId() == ID_LICENSES) {
            LicensesActivity.navigateTo(this);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Methods called by child screens                                                         ///
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Called by child screen to start scanning a QR code.
     */
    public void startScanQR() {
        EnrollmentScanQRActivity.navigateTo(this, false);
    }

    /**
     * Called by child screen.
     */
    @Override
    public void emptyScreenStartInstallationClicked() {
        startInstallation();
    }

    private void startInstallation() {
        EnrollmentSelectMethodActivity.navigateTo(this);
    }

    /**
     * Called by child screen when a profile has expired now.
     */
    @Override
    public void profileExpiredNow() {
        // Refresh menu.
        invalidateOptionsMenu();

        // Recreate the UI since we may now have all profiles expired or not.
        screen.stop();
        // The old screen is stopped first so its polling and cards end. The new screen re-reads
        // profiles against the current time and may switch to the empty screen.
        screen = createScreen();
        screen.start();
    }
}

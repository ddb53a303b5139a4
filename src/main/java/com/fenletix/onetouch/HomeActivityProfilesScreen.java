package com.fenletix.onetouch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenletix.android.util.SharedPreferencesUtil;
import com.fenletix.onetouch.enrollment.CommandUrl;
import com.fenletix.onetouch.pki.Action;
import com.fenletix.onetouch.pki.Actions;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.AssignmentList;
import com.fenletix.onetouch.pki.PKIClient;
import com.fenletix.onetouch.pki.PKIClientListener;
import com.fenletix.onetouch.pki.ProfileAndDataUtil;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.ActionsCache;
import com.fenletix.onetouch.storage.ActionsCacheAndroid;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.FileNames;
import com.fenletix.onetouch.storage.GlobalSettings;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.android.EnableTransitionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the top-level profiles as cards and polls the PKI server for status, actions and
 * assignments. It also keeps the scroll position across rebuilds.
 */
public class HomeActivityProfilesScreen implements HomeActivityScreen, ProfileCard.Listener {
    /**
     * Listener for this screen to communicate with parent Activity.
     */
    public interface Listener {
        void profileExpiredNow();
    }

    private static final String SHARED_PREFERENCES_NAME = "HomeActivityProfilesScreenPrefs";
    private static final String SCROLL_POS_Y = "scroll_pos_y";
    /**
     * 10000 ms, i.e. one poll every 10 seconds.
     */
    private static final int POLL_INTERVAL_IN_MILLISECONDS = 10000;

    private final ProfileUIMapper profileUIMapper = new ProfileUIMapper();
    private final Storage storage;
    private final ActionsCache actionsCache;
    private final List<ProfileCard> cards = new ArrayList<>();
    private HomeActivity activity;
    private ScrollView scrollView;
    private PKIClient pkiClient;
    private HomeActivityProfilesScreen.Listener listener;
    /**
     * Ensures the saved scroll position is applied at most once per setupUI.
     */
    private boolean hasUpdatedPosition = false;

    HomeActivityProfilesScreen(HomeActivity activity, HomeActivityProfilesScreen.Listener listener) {
        this.activity = activity;
        this.listener = listener;
        storage = new StorageAndroid(activity);
        actionsCache = new ActionsCacheAndroid(activity);
    }

    @Override
    public void start() {
        // The UI is set up first so PKI cards are registered in profileUIMapper before polling
        // reports anything. Status for an unregistered profile finds no card and is dropped.
        setupUI();
        startPollingForAssignments();
        this.startCards();
    }

    @Override
    public synchronized void stop() {
        // Runs before activity is cleared, since the preference write needs the activity.
        storeScrollViewPosition();
        stopPollingForAssignments();
        this.stopCards();
        this.activity = null;
    }

    private void startPollingForAssignments() {
        // PKIClient is created and started on a background thread, so reading profiles from
        // storage happens off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (HomeActivityProfilesScreen.this) {
                    // A screen stopped before this runs starts no client.
                    if (activity == null) {
                        return;
                    }
                    pkiClient =
                            new PKIClient(ConnectionFactoryInstance.get(),
                                          ProfileAndDataUtil.getFromStorage(storage),
                                          new ChallengeStorageAndroid(activity),
                                          profileUIMapper,
                                          POLL_INTERVAL_IN_MILLISECONDS);
                    pkiClient.start();
                }
            }
        }).start();
    }

    private void stopPollingForAssignments() {
        // Null if the background thread has not yet assigned the client. stop() holds the lock
        // that thread takes, so it then sees the cleared activity and starts none.
        if (pkiClient != null) {
            pkiClient.stop();
            pkiClient = null;
        }
    }

    private void startCards() {
        for (ProfileCard card : cards) {
            card.start();
        }
    }

    private void stopCards() {
        for (ProfileCard card : cards) {
            card.stop();
        }
    }

    @Override
    public void setReturnCommand(CommandUrl commandUrl, String applicationId) {
        setReturnCommandUrl(commandUrl, applicationId);
    }

    /**
     * Set up the content of this screen.
     */
    private void setupUI() {
        // Replaces the whole layout, so every view looked up below belongs to the new layout.
        activity.setContentView(R.layout.home_activity_profiles);
        ViewGroup profilesViewGroup = activity.findViewById(R.id.profiles_window);
        scrollView = activity.findViewById(R.id.scroll_view);

        // The scan button appears only when PKI profiles exist under the current expiry setting.
        // An OATH-only list has no scan button.
        if (activity.hasPKIProfiles()) {
            // Set up the FloatingActionButton that exists on the right-hand bottom of the screen.
            FloatingActionButton fab = activity.findViewById(R.id.scan_qr_floating_action_button);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startScanQR();
                }
            });
            ApplyStyle.applyStyleToFAB(CurrentBranding.getFABStyle(activity), fab);
            fab.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.scan_qr_floating_action_button_padding).setVisibility(View.VISIBLE);
        }

        // Views and cards are cleared before setupProfiles so a repeated setupUI does not
        // duplicate them. Re-adding a profile replaces its entry in the mapper under the same key.
        profilesViewGroup.removeAllViews();

        EnableTransitionType.changing(profilesViewGroup);

        cards.clear();
        this.setupProfiles();

        // Restore the scroll position.
        restoreScrollViewPosition();
    }

    private void storeScrollViewPosition() {
        // Null before the first setupUI.
        if (scrollView != null) {
            // Store the previous ScrollView's scroll position, since the OS
            // usually recalculates the layout with the wrong position when
            // "changing" the layout of cards (add/remove card).
            // Important! This code should run *before* we recreate the layout.
            SharedPreferencesUtil.putInt(activity,
                                         SHARED_PREFERENCES_NAME, SCROLL_POS_Y,
                                         scrollView.getScrollY());
        }
    }

    /*
     * The OS usually recalculates the layout with the wrong scroll position
     * when "changing" the layout of cards (add/remove card). So this method
     * can be called after a layout, and we will add a listener and wait for
     * the new layout.
     */
    private void restoreScrollViewPosition() {
        // Reset so that each rebuild restores the position once more.
        hasUpdatedPosition = false;
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Pull the scroll position from the Shared Preferences.
                // Important! This code should run *after* we recreate the layout.
                if (bottom > 0 && !hasUpdatedPosition) {
                    hasUpdatedPosition = true;
                    // Defaults to 0, the top, when nothing has been stored yet.
                    int scrollPositionY = SharedPreferencesUtil.getInt(activity, SHARED_PREFERENCES_NAME, SCROLL_POS_Y, 0);
                    scrollView.setScrollY(scrollPositionY);
                }
            }
        });
    }

    /**
     * OATH-only profiles get a card with a null PKI profile. Only PKI cards are registered in the
     * mapper, so server status reaches PKI cards only. Profiles of any other type get no card.
     */
    private void setupProfiles() {
        ViewGroup profilesViewGroup = activity.findViewById(R.id.profiles_window);

        // Get the profiles, taking into account the expiration date.
        boolean showExpiredProfiles =
                new GlobalSettings(activity).getShowExpiredProfiles();
        List<Profile> profiles =
                ProfileUtil.getTopLevelProfiles(storage, showExpiredProfiles);

        for (Profile profile : profiles) {
            if (profile instanceof ProfileOATH) {
                ProfileOATH profileOATH = (ProfileOATH) profile;
                ProfileCard card = new ProfileCard(activity, null, profileOATH, this);
                card.setupUI(profilesViewGroup);
                cards.add(card);
            } else if (profile instanceof ProfilePKI) {
                ProfilePKI profilePKI = (ProfilePKI) profile;

                // Fetch the OATH profile for this PKI profile.
                ProfileOATH profileOATH =
                        ProfileUtil.getLinkedOATHProfile(
                                profilePKI, storage.getProfilesOATH());
                // Cached actions fill the buttons right away. pkiClientActions later replaces them
                // with fresh ones.
                Actions actions = actionsCache.getProfileActions(profilePKI);
                ProfileCard card = new ProfileCard(activity, profilePKI, profileOATH, this);
                card.setupUI(profilesViewGroup);
                card.actions(actions);
                profileUIMapper.addProfile(profilePKI, card);
                cards.add(card);
            }
        }
    }

    /*
     * Called by ProfileCard if the user clicks on one of the action buttons.
     * Scan QR actions start the scanner, other actions are performed, with
     * authentication if the action requires it.
     */
    @Override
    public void profileActionClicked(ProfilePKI profilePKI, Action action) {
        // A scan-QR action opens the scanner before any authentication check.
        if (action.isTypeScanQR()) {
            activity.startScanQR();
        } else if (action.requiresAuthentication()) {
            this.performActionWithAuthentication(profilePKI, action);
        } else {
            // Perform it without the user entering their password.
            new PerformAction(activity).perform(profilePKI, action);
        }
    }

    /*
     * Called by <code>profileActionClicked</code> for actions that require authentication.
     * <p>
     * If the profile is password protected, we should ask for the user's password.
     *
     * @param profilePKI -  The {@link ProfilePKI} entity.
     * @param action     -  The {@link Action} to be performed.
     */
    private void performActionWithAuthentication(
            final ProfilePKI profilePKI, final Action action) {

        // Fingerprint is used only when the device supports it, the user has enrolled, and a
        // fingerprint password is stored for the profile. Otherwise the password screen is shown.
        // An unprotected profile runs with a fixed literal password.
        if (storage.isPasswordProtected(profilePKI)) {
            // Check if a fingerprint password is stored for this profile.
            final boolean hasFingerprintPassword = storage.hasFingerprintPassword(profilePKI);

            if (BaseFingerprintActivity.checkHardwareAndEnrollment(activity) && hasFingerprintPassword) {
                ActionFingerprintActivity.navigateTo(activity, profilePKI, action);
            } else {
                ActionPasswordActivity.navigateTo(activity, profilePKI, action);
            }
        } else {
            // Perform it with the dummy password (profile is not protected anyway).
            new PerformAction(activity)
                    .withPassword("1234567890")
                    .perform(profilePKI, action);
        }
    }

    /**
     * Return command url and application id passed in the launch URL.
     */
    private static String applicationId;
    /**
     * Static, so they outlive the screen recreated on each resume. A return command set on a
     * stopped screen is still seen by the next one.
     */
    private static CommandUrl commandUrl;


    private static void setReturnCommandUrl(CommandUrl returnCommandUrl, String sourceApplicationId) {
        commandUrl = returnCommandUrl;
        applicationId = sourceApplicationId;
    }

    private static CommandUrl getReturnCommandUrl() {
        return commandUrl;
    }

    private static String getApplicationId() {
        return applicationId;
    }

    private static void clearReturnCommandUrl() {
        commandUrl = null;
        applicationId = null;
    }

    private void addReturnCommandToAssignment(Assignment asg) {
        CommandUrl returnCommandUrl = getReturnCommandUrl();
        // Only the first assignment from a poll is given the return target. It is set to open
        // return_url in the source application, which may be null.
        if (returnCommandUrl != null && returnCommandUrl.return_url != null) {
            asg.completed.type = "open";
            asg.completed.url = returnCommandUrl.return_url;
            asg.completed.android_application_id = getApplicationId();
        }

        // Cleared even when nothing was applied, so a stored return command affects at most one
        // assignment.
        clearReturnCommandUrl();
    }

    private void navigateToAssignment(final Assignment asg, final ProfilePKI profilePKI) {
        // Null once stop() has run; a late callback then opens nothing.
        final HomeActivity activity = this.activity;
        if (activity == null) {
            return;
        }
        // Assignment callbacks come from PKIClient, so navigation is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AssignmentActivity.navigateTo(activity, asg, profilePKI);
            }
        });
    }

    /**
     * Called by ProfileCard when the user clicks on the text title.
     *
     * @param profile the profile that was clicked. Simply pass this profile into ProfileActivity to show the profile view.
     */
    @Override
    public void profileSettingsClicked(Profile profile) {
        ProfileActivity.navigateTo(activity, profile);
    }

    /**
     * Called by ProfileCard when the user clicks on the small
     * keypad button to display one time codes.
     *
     * @param profilePKI The PKI profile-entity.
     * @param profileOATH The OATH profile-entity (token).
     */
    @Override
    public void profileOneTimePasswordClicked(
            ProfilePKI profilePKI,
            ProfileOATH profileOATH) {

        if (storage.isPasswordProtected(profileOATH)) {
            final boolean hasFingerprintPassword = storage.hasFingerprintPassword(profileOATH);

            // Unlike the action path, only the stored fingerprint password is checked here, not
            // the device hardware or enrollment.
            if (hasFingerprintPassword) {
                OTPFingerprintActivity.navigateTo(activity, profileOATH, profilePKI);
            }
            else {
                OTPPasswordActivity.navigateTo(activity, profileOATH, profilePKI);
            }
        }
        else { // password unprotected
            // The same fixed literal as the unprotected action path is passed as the password.
            OTPActivity.navigateTo(activity, profileOATH, profilePKI, "1234567890");
        }
    }

    /**
     * The purpose of this class is to let the Screen know which ProfileCard card it is for when
     * doing an update.
     */
    class ProfileUIMapper implements PKIClientListener {
        /**
         * Keyed by the profile's file name, so a different ProfilePKI instance for the same
         * profile still finds its card.
         */
        private final HashMap<String, ProfileCard> map = new HashMap<String, ProfileCard>();

        private String getProfileKey(ProfilePKI profilePKI) {
            return FileNames.getProfilePKIFileName(profilePKI);
        }

        void addProfile(ProfilePKI profilePKI, ProfileCard card) {
            map.put(this.getProfileKey(profilePKI), card);
        }

        private ProfileCard getCard(ProfilePKI profilePKI) {
            return map.get(this.getProfileKey(profilePKI));
        }

        @Override
        public void pkiClientProfileNotFound(ProfilePKI profilePKI) {
            // A missing profile is reported to the card as a failure with the error
            // "profile-not-found".
            this.pkiClientStatusFailed(profilePKI, "profile-not-found");
        }

        @Override
        public void pkiClientStatusOk(ProfilePKI profilePKI) {
            ProfileCard card = this.getCard(profilePKI);
            if (card != null) {
                card.statusOk();
            }
        }

        @Override
        public void pkiClientStatusWillExpire(ProfilePKI profilePKI, long millis) {
            ProfileCard card = this.getCard(profilePKI);
            if (card != null) {
                card.statusWillExpire(millis);
            }
        }

        @Override
        public void pkiClientStatusExpired(ProfilePKI profilePKI) {
            ProfileCard card = this.getCard(profilePKI);
            if (card != null) {
                card.statusExpired();
            }
        }

        /**
         * Gets called when an error in the communication occurs.
         *
         * @param profilePKI The Profile related
         * @param error The technical error
         */
        @Override
        public void pkiClientStatusFailed(ProfilePKI profilePKI, String error) {
            ProfileCard card = this.getCard(profilePKI);
            if (card != null) card.statusFailed(error);
        }

        @Override
        public void pkiClientAssignments(ProfilePKI profilePKI, AssignmentList list) {
            // Only the first assignment is opened per callback. An empty list does nothing.
            if (list.assignments.size() > 0) {
                Assignment asg = list.assignments.get(0);
                addReturnCommandToAssignment(asg);
                navigateToAssignment(asg, profilePKI);
            }
        }

        @Override
        public void pkiClientActions(ProfilePKI profilePKI, Actions actions) {
            // The cache is updated even when no card matches, so the next setupProfiles shows the
            // latest actions.
            actionsCache.putProfileActions(profilePKI, actions);
            ProfileCard card = this.getCard(profilePKI);
            if (card != null) {
                card.actions(actions);
            }
        }

        @Override
        public void pkiClientStatusExpiredNow(ProfilePKI profilePKI) {
            final HomeActivity activity = HomeActivityProfilesScreen.this.activity;
            if (activity == null) {
                return;
            }
            // Posted to the UI thread because the listener rebuilds the screen's views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.profileExpiredNow();
                    }
                }
            });
        }
    }


}

/*
 * Lets the user pick which stored PKI profile should answer a command URL. The URL, app id and
 * launch mode arrive as string extras and are parsed in onCreate. setupView then lists each
 * profile whose issuer matches the URL's issuer as a card. Tapping a card's button passes that
 * profile, with the same URL, app id and launch mode, to ConnectToAssignmentActivity and closes
 * this screen; when no profile matches, an error dialog closes it instead.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.enrollment.CommandUrl;
import com.fenletix.onetouch.pki.LaunchMode;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

import java.util.List;

public class ConnectToAssignmentSelectProfileActivity extends BaseActivity {
    private static final String EXTRA_LAUNCH_URL = "extra_launch_url";
    /**
     * These keys only have to match between this class's navigateTo and onCreate;
     * ConnectToAssignmentActivity uses its own keys.
     */
    private static final String EXTRA_APP_ID = "app_id";
    private static final String EXTRA_LAUNCH_MODE = "extra_launch_mode";
    private CommandUrl commandUrl;
    private String appId;
    private LaunchMode launchMode;

    public static void navigateTo(Activity activity, CommandUrl commandUrl, String appId, LaunchMode launchMode) {
        Intent intent = new Intent(activity, ConnectToAssignmentSelectProfileActivity.class);
        intent.putExtra(EXTRA_LAUNCH_URL, commandUrl.toString());
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_LAUNCH_MODE, launchMode.toString());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            commandUrl = new CommandUrl(getIntent().getStringExtra(EXTRA_LAUNCH_URL));
            appId = getIntent().getStringExtra(EXTRA_APP_ID);
            launchMode = LaunchMode.parse(getIntent().getStringExtra(EXTRA_LAUNCH_MODE));
            // Runs only after all three extras have parsed; if any parse throws, the error is only
            // printed and no content view is set.
            setupView();
        } catch (Exception e) {
            System.out.println("E: " + e);
        }
    }

    private void setupView() {
        // Created locally because it is needed only to read the profile list here.
        Storage storage = new StorageAndroid(this);

        setTitle(getString(R.string.select_profile));

        setContentView(R.layout.pkiassign_select_profile_activity);
        List<ProfilePKI> profilePKIs = ProfileUtil.toPKI(
                ProfileUtil.getProfilesUsingIssuer(storage.getProfilesPKI(), commandUrl.issuer));

        // Cards are added in the order the issuer filter returns the profiles.
        if (profilePKIs.size() > 0) {
            for (final ProfilePKI profile : profilePKIs) {
                setupProfileView(profile);
            }
        } else {
            // With nothing to choose, the dialog's OK button finishes the activity.
            Dialog.show(this, R.style.MyAlertDialogStyle, getString(R.string.error), getString(R.string.no_compatible_profiles), getString(R.string.ok),
                    new Dialog.Listener() {
                        @Override
                        public void buttonPressed() {
                            finish();
                        }
                    }
            );
        }
    }

    private void setupProfileView(final ProfilePKI profile) {
        ViewGroup window = findViewById(R.id.profiles_window);
        // Inflated with the container supplying layout params but not attached (false); addView
        // below attaches it.
        ViewGroup cardView = (ViewGroup) getLayoutInflater().inflate(R.layout.pkiassign_select_profile_card, window, false);
        TextView username = cardView.findViewById(R.id.username);
        username.setText(profile.username);
        TextView issuer = cardView.findViewById(R.id.issuer);
        issuer.setText(profile.issuer);
        // The profile is final and captured, so each card's listener connects with its own
        // profile.
        cardView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToProfile(profile);
            }
        });
        // Using the username as the content description lets accessibility services tell the
        // otherwise identical buttons apart.
        cardView.findViewById(R.id.button).setContentDescription(profile.username);
        window.addView(cardView);
    }

    private void navigateToProfile(ProfilePKI profile) {
        ConnectToAssignmentActivity.navigateTo(this, profile, commandUrl, appId, launchMode);
        // Finished so that going back from the connect screen does not return to this list.
        finish();
    }
}

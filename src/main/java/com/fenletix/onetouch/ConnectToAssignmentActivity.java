/*
 * Progress screen that connects a chosen PKI profile to a server command and fetches the
 * assignment that results. navigateTo packs the profile, command URL, calling app id and launch
 * mode into string extras, and onCreate parses them back. onResume starts a single
 * ConnectToAndGetAssignmentASync with the profile's stored PKI data. That request reports back
 * through the Listener methods: on success AssignmentActivity opens and this screen closes, and on
 * failure an error dialog is shown.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.CommandUrl;
import com.fenletix.onetouch.http.FixedHeadersConnectionFactory;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.ConnectToAndGetAssignmentASync;
import com.fenletix.onetouch.pki.ConnectToAssignmentException;
import com.fenletix.onetouch.pki.LaunchMode;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class ConnectToAssignmentActivity extends BaseProgressActivity implements ConnectToAndGetAssignmentASync.Listener {
    private static final String EXTRA_PROFILE = "extra_profile";
    private static final String EXTRA_COMMAND_URL = "extra_command_url";
    private static final String EXTRA_APP_ID = "extra_app_id";
    private static final String EXTRA_LAUNCH_MODE = "extra_launch_mode";

    private ProfilePKI profile;
    private Storage storage;
    private ChallengeStorage challengeStorage;
    private CommandUrl commandUrl;
    private LaunchMode launchMode;
    private String appId;
    /**
     * Set once in startPKIAssign; while it is non-null, no further request is started.
     */
    private ConnectToAndGetAssignmentASync pkiAssign;

    public static void navigateTo(Activity activity, ProfilePKI profile, CommandUrl commandUrl, String appId, LaunchMode launchMode) {
        Intent intent = new Intent(activity, ConnectToAssignmentActivity.class);
        intent.putExtra(EXTRA_PROFILE, profile.toJson());
        intent.putExtra(EXTRA_COMMAND_URL, commandUrl.toString());
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_LAUNCH_MODE, launchMode.toString());
        // Every extra is a string: the profile as JSON, and the URL and launch mode through
        // toString, which CommandUrl and LaunchMode.parse read back in onCreate.
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = new StorageAndroid(this);
        challengeStorage = new ChallengeStorageAndroid(this);
        setProgressText(getString(R.string.connecting));

        try {
            commandUrl = new CommandUrl(getIntent().getStringExtra(EXTRA_COMMAND_URL));
            appId = getIntent().getStringExtra(EXTRA_APP_ID);
            launchMode = LaunchMode.parse(getIntent().getStringExtra(EXTRA_LAUNCH_MODE));
            profile = ProfilePKI.parseJson(StringUtils.getBytes(getIntent().getStringExtra(EXTRA_PROFILE)));
        } catch (Exception e) {
            // When parsing fails, the fields after the failing one stay null, and the message is
            // shown through the error dialog helper.
            Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on each resume; coming back from another screen starts no second request because
        // pkiAssign is already set.
        startPKIAssign();
    }

    private void startPKIAssign() {
        if (pkiAssign == null) {
            // A new wrapper is built from the shared factory and the fixed headers that are
            // current at this moment.
            FixedHeadersConnectionFactory connectionFactory = ConnectionFactoryInstance.get();
            PKIData pkiData = storage.getPKIDataForAuthentication(profile);
            pkiAssign = new ConnectToAndGetAssignmentASync(connectionFactory, profile, pkiData, commandUrl.id, launchMode, challengeStorage, this);
            pkiAssign.start();
        }
    }

    @Override
    public void pkiAssignSuccess(Assignment assignment) {
        // When the command URL has a return URL, the assignment's completed action is overwritten
        // with type "open", that URL and the calling app id, replacing the values it came with.
        if (commandUrl != null && commandUrl.return_url != null) {
            assignment.completed.type = "open";
            assignment.completed.url = commandUrl.return_url;
            assignment.completed.android_application_id = appId;
        }
        AssignmentActivity.navigateTo(this, assignment, profile);
        // Finished so that going back from the assignment screen skips this progress screen.
        finish();
    }

    @Override
    public void pkiAssignFailed(ConnectToAssignmentException e) {
        // The exception becomes dialog text through string concatenation, which uses its toString.
        new ErrorDialog(this, e + "").showErrorDialog();
    }
}

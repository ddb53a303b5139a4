/*
 * Deletes a list of profiles on a progress screen, both locally and from the server. navigateTo
 * passes the profiles as JSON, onCreate parses them and starts the async deleter with this
 * activity as its listener, and the activity moves on to the done screen once local deletion
 * succeeds, without waiting for the server.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.pki.DeleteProfilesLocalAndFromServerASync;
import com.fenletix.onetouch.pki.ProfilePKIList;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.StorageAndroid;

import java.util.ArrayList;
import java.util.List;

public class ProfileDeleteActivity extends BaseProgressActivity implements DeleteProfilesLocalAndFromServerASync.Listener {

    private final static String PROFILES = "profiles";

    private DeleteProfilesLocalAndFromServerASync deleteProfilesLocalAndFromServer = null;

    public static void navigateTo(Activity context, ArrayList<Profile> profiles) {
        try {
            Intent intent = new Intent(context, ProfileDeleteActivity.class);
            // The list is wrapped in ProfilePKIList to turn it into JSON; any failure shows an
            // error dialog through showErrorAndFinnish.
            intent.putExtra(PROFILES, new ProfilePKIList(profiles).toJson());
            context.startActivity(intent);
        } catch (Exception e) {
            Dialog.showErrorAndFinnish(context, R.style.MyAlertDialogStyle, "ProfileDeleteProfilesActivity-1: " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setProgressText(getString(R.string.connecting));

        try {
            ProfilePKIList profiles = ProfilePKIList.parseJson(StringUtils.getBytes(getIntent().getStringExtra(PROFILES)));

            deleteProfiles(profiles.array);

        } catch (Exception e) {
            // Each error text carries its own prefix, so the two failure points can be told apart.
            Dialog.showErrorAndFinnish(this, R.style.MyAlertDialogStyle, "ProfileDeleteProfilesActivity-2: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (deleteProfilesLocalAndFromServer != null) {
            // Skipped when onCreate failed before the deleter was created.
            deleteProfilesLocalAndFromServer.stopListening();
        }
    }

    private void deleteProfiles(List<Profile> profiles) {
        this.deleteProfilesLocalAndFromServer = new DeleteProfilesLocalAndFromServerASync(ConnectionFactoryInstance.get(), new StorageAndroid(this), profiles, new ChallengeStorageAndroid(this), this);
        this.deleteProfilesLocalAndFromServer.start();
    }

    @Override
    public void deletedLocalSuccess() {
        // Posted to the UI thread, since the callback may arrive from the deleter's own thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProfileDeleteDoneActivity.navigateTo(ProfileDeleteActivity.this);
                finish();
            }
        });
    }

    /**
     * The screen has already moved on after local success, so the server result is not used here.
     */
    @Override
    public void deletedFromServerSuccess() {
        // Do nothing
    }

}

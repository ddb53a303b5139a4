/*
 * Deletes a set of PKI and OATH profiles on one background thread, first from local Storage and
 * then from the server. run collects the profiles, including the OATH profile linked to each PKI
 * profile. It removes them all from storage, reports deletedLocalSuccess, and then starts one
 * DeleteProfilePKIASync per PKI profile. This object is the listener of each of those tasks: every
 * success or failure bumps a shared counter, and when the counter reaches the number of PKI
 * profiles, deletedFromServerSuccess fires. OATH profiles are removed only locally.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.ChallengeStorage;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.util.ThreadSafeArrayList;

import java.util.List;

public class DeleteProfilesLocalAndFromServerASync implements Runnable, DeleteProfilePKIASync.Listener {

    /**
     * Counts server deletions that have finished, whether they succeeded or not. It is reset in
     * deleteFromServer and incremented only in the synchronized checkDeleteFromServerSuccess.
     */
    private int profilesDeletedFromServerCounter = 0;
    /**
     * Each PKI profile is paired with its authentication PKI data, captured in collectProfiles
     * before deleteLocal runs and later handed to that profile's server delete.
     */
    private final List<ProfileAndData> profilesToDeletePKI = new ThreadSafeArrayList<ProfileAndData>();
    private final List<ProfileOATH> profilesToDeleteOATH = new ThreadSafeArrayList<ProfileOATH>();
    private final ConnectionFactory connectionFactory;
    private final Storage storage;
    private final List<Profile> profiles;
    private final ChallengeStorage challengeStorage;
    private Listener listener;

    public DeleteProfilesLocalAndFromServerASync(ConnectionFactory connectionFactory, Storage storage, List<Profile> profiles, ChallengeStorage challengeStorage, Listener listener) {
        this.connectionFactory = connectionFactory;
        this.storage = storage;
        this.profiles = profiles;
        this.challengeStorage = challengeStorage;
        this.listener = listener;
    }

    public synchronized void stopListening() {
        listener = null;
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        // collectProfiles reads storage for the auth data and the linked OATH profiles, so it must
        // run before deleteLocal changes storage.
        collectProfiles();
        deleteLocal();
        deleteFromServer();
    }

    private void collectProfiles() {
        // A null list collects nothing; deleteLocal still reports local success, and
        // deleteFromServer reports server success at once.
        if (profiles != null) {
            for (Profile profile : profiles) {
                if (profile instanceof ProfilePKI) {
                    ProfilePKI profilePKI = (ProfilePKI) profile;
                    ProfileAndData profileAndData = new ProfileAndData(profilePKI, storage.getPKIDataForAuthentication(profilePKI));
                    profilesToDeletePKI.add(profileAndData);
                    collectLinkedProfile(profilePKI);
                } else if (profile instanceof ProfileOATH) {
                    ProfileOATH profileOATH = (ProfileOATH) profile;
                    profilesToDeleteOATH.add(profileOATH);
                }
            }
        }
    }

    private void collectLinkedProfile(ProfilePKI profilePKI) {
        // Any failure looking up the linked profile is ignored, so the PKI profile is still
        // deleted. If the linked OATH profile is also in the input list, it is added twice and
        // deleted twice.
        try {
            ProfileOATH linkedOATHProfile = ProfileUtil.getLinkedOATHProfile(profilePKI, storage.getProfilesOATH());
            if (linkedOATHProfile != null) {
                profilesToDeleteOATH.add(linkedOATHProfile);
            }
        } catch (Exception ignore) {}
    }

    private void deleteLocal() {
        for (ProfileAndData profileAndData : profilesToDeletePKI) {
            storage.deleteProfilePKI(profileAndData.getProfile());
        }
        for (ProfileOATH profileOATH : profilesToDeleteOATH) {
            storage.deleteProfileOATH(profileOATH);
        }
        deletedLocalSuccess();
    }

    private void deleteFromServer() {
        // Example: with 3 PKI profiles, three tasks run concurrently, and whichever callback
        // arrives third brings the counter to 3 and fires deletedFromServerSuccess.
        profilesDeletedFromServerCounter = 0;
        if (profilesToDeletePKI.size() > 0) {
            for (ProfileAndData profileAndData : profilesToDeletePKI) {
                DeleteProfilePKIASync deleteProfilePKIASync = new DeleteProfilePKIASync(connectionFactory, profileAndData.getProfile(), profileAndData.getPkiDataForAuth(), challengeStorage, this);
                deleteProfilePKIASync.start();
            }
        } else {
            // With no PKI profiles no task would ever call back, so server success is reported
            // directly.
            deletedFromServerSuccess();
        }
    }

    @Override
    public void deleteProfilePKISuccess() {
        checkDeleteFromServerSuccess();
    }

    @Override
    public void deleteProfilePKIFailed(String error) {
        // A failure counts the same as a success; the error text is dropped.
        checkDeleteFromServerSuccess();
    }

    private synchronized void checkDeleteFromServerSuccess() {
        profilesDeletedFromServerCounter++;
        // Equality rather than a >= test, so the event fires once when the last task reports.
        if (profilesDeletedFromServerCounter == profilesToDeletePKI.size()) {
            deletedFromServerSuccess();
        }
    }

    public synchronized void deletedLocalSuccess() {
        if (listener != null) {
            listener.deletedLocalSuccess();
        }
    }

    public synchronized void deletedFromServerSuccess() {
        if (listener != null) {
            listener.deletedFromServerSuccess();
        }
    }

    public static interface Listener {
        void deletedLocalSuccess();
        void deletedFromServerSuccess();
    }
}

/*
 * Changes quick mode on the server, then mirrors that choice in local storage. When enabling, it
 * stores the password for the profile; otherwise it deletes the stored password.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.util.TrueFalse;

public class EnableQuickModeAndStorePassword {

    private final Storage storage;
    private final ConnectionFactory connectionFactory;
    private final ProfilePKI profile;
    private final PKIData data;
    private final TrueFalse enable;
    private final String password;
    private final ChallengeStorage challengeStorage;

    public EnableQuickModeAndStorePassword(Storage storage, ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, TrueFalse enable, String password, ChallengeStorage challengeStorage) {
        this.storage = storage;
        this.connectionFactory = connectionFactory;
        this.profile = profile;
        this.data = data;
        this.enable = enable;
        this.password = password;
        this.challengeStorage = challengeStorage;
    }

    public void start() {
        // If this throws EnableQuickModeException, the storage step is skipped, so local state
        // changes only after the server accepted the change.
        new EnableQuickMode(connectionFactory, profile, data, enable, challengeStorage).start();

        // Any value other than TRUE, FALSE included, deletes the stored password.
        if (enable == TrueFalse.TRUE) {
            storage.putQuickModePassword(profile, password);
        } else {
            storage.deleteQuickModePassword(profile);
        }
    }
}
